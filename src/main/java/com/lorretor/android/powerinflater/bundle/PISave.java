package com.lorretor.android.powerinflater.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field stored by Bundler.createBundle, under key or else the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PISave {
    /**
     * Two fields with the same key share one Bundle entry, so the last one written wins.
     */
    String key() default "";
}
