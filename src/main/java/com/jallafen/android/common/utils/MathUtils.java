package com.jallafen.android.common.utils;

public class MathUtils {

    public static boolean isPositiveNumber(Number number) {
        // Null and NaN give false.
        return number != null && number.doubleValue() > 0;
    }

    // e.g. 1 is the middle of 2 (and of 3)
    public static int getMiddleOfNumber(int number) {
        return number / 2;
    }

    // a mod n in 0..n-1, negative a included
    public static int getMod(int a, int n) {
        // e.g. getMod(-1, 3): -1 % 3 is -1, plus 3 is 2, mod 3 is 2. n = 0 throws
        // ArithmeticException.
        return ((a % n) + n) % n;
    }
}
