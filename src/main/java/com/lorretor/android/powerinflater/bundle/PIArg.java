package com.lorretor.android.powerinflater.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field filled from the arguments Bundle by Bundler.loadBundle.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIArg {
    String argName() default "";

    /**
     * When set, the key must be present in the arguments Bundle.
     */
    boolean required() default false;

    /**
     * When set, the value found must not be null.
     */
    boolean nonNull() default false;
}
