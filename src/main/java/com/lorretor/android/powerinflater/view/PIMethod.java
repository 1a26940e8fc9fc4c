package com.lorretor.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setupX, onClickX, onCheckedChangedX or onItemSelectedX method for view x, or for the
 * view with the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMethod {
    /**
     * A non-zero id takes precedence over the field and id-name lookups.
     */
    int id() default 0;
}
