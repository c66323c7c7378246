/*
 * Marks a Fragment list field with several view ids. Runtime retention keeps the array readable by
 * reflection.
 */
package com.allanor.assessment.base.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按一组id绑定控件列表，用在Fragment的List<View>字段上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindViews {
    int[] value();
}
