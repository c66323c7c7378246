/*
 * Gives an Activity or Fragment class its layout resource id, readable at runtime. The default of
 * -1 means no id was given.
 */
package com.allanor.assessment.base.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图布局资源id，用在Activity和Fragment的类上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value() default -1;
}
