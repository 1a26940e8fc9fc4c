package com.lorretor.android.powerinflater.utils;

import java.util.Arrays;
import java.util.List;

public class PowerUtils {
    /**
     * Names as Class.getName gives them; arrays and other number types such as BigDecimal are not
     * data.
     */
    private static final List<String> DATA_TYPES = Arrays.asList("boolean", "byte", "char", "short", "int", "long",
            "float", "double", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
            "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.String");

    /**
     * True for primitives, their boxed types and String.
     */
    public static boolean isData(String typeName) {
        return DATA_TYPES.contains(typeName);
    }

    /**
     * The method name without the prefix, first letter lower-cased unless capitalized is set:
     * "onMenuItemClickTakePhoto" gives "takePhoto".
     */
    public static String getFieldFromMethod(Class<?> cls, String methodName, boolean capitalized, String prefix) {
        // Only the prefix's length is used, so methodName must start with it or the result is
        // wrong.
        String name = methodName.substring(prefix.length());
        // An empty remainder is returned as is, because charAt(0) would throw on it.
        if (capitalized || name.length() == 0) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
