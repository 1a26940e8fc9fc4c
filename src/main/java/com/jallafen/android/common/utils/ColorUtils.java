package com.jallafen.android.common.utils;

import android.graphics.Color;

/**
 * Utilities for manipulating color
 */
public class ColorUtils {
    /**
     * Lighten a color by a certain delta (0 - 255 values)
     * @param color
     * @param delta
     * @return
     */
    public static int lighterColorWithDelta(int color, float delta) {
        // Alpha passes through unchanged, and each RGB channel is rounded and then capped at 255.
        // For example, red 250 plus delta 10 gives 255.
        int red, green, blue;
        int alpha = Color.alpha(color);
        red = Math.round(Color.red(color) + delta);
        green = Math.round(Color.green(color) + delta);
        blue = Math.round(Color.blue(color) + delta);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Darken a color by a certain delta (0 - 255 values)
     * @param color
     * @param delta
     * @return
     */
    public static int darkerColorWithDelta(int color, float delta) {
        // Mirrors the lighter version, flooring each channel at 0. A negative delta lightens
        // instead, but only the floor is enforced, so channels can exceed 255.
        int red, green, blue;
        int alpha = Color.alpha(color);
        red = Math.round(Color.red(color) - delta);
        green = Math.round(Color.green(color) - delta);
        blue = Math.round(Color.blue(color) - delta);
        return Color.argb(alpha, Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
    }

}
