package com.lorretor.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view with the given id, or, when id is 0, to the view whose id name is the
 * field name (or its snake_case form).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIView {
    /**
     * A non-zero id is used as is, with no name lookup at all.
     */
    int id() default 0;
}
