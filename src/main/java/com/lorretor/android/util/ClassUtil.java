package com.lorretor.android.util;

import java.lang.reflect.Constructor;

public class ClassUtil {

    /**
     * A new instance through the no-argument constructor, even a non-public one.
     */
    public static Object getPackageClassInstance(Class<?> cls) throws Exception {
        // Throws NoSuchMethodException when the class has no no-argument constructor.
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
