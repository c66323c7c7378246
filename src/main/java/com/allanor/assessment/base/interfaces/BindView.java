/*
 * Marks a Fragment field with a view id. Runtime retention lets code read the id by reflection.
 */
package com.allanor.assessment.base.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按id绑定控件，用在Fragment的字段上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value();
}
