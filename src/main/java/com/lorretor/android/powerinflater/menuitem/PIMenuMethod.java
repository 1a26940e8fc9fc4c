package com.lorretor.android.powerinflater.menuitem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An onMenuItemClickX handler; menuId 0 takes the item id from the name, overridden skips it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMenuMethod {
    /**
     * Any non-zero value is used as the item id directly, without name lookup.
     */
    int menuId() default 0;

    boolean overridden() default false;
}
