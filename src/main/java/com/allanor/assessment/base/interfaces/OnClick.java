/*
 * Binds a Fragment method to clicks on the view with the given id. The annotation stays readable
 * by reflection.
 */
package com.allanor.assessment.base.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按id绑定点击方法，用在Fragment的方法上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value();
}
