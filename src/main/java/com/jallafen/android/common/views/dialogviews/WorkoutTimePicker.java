/*
 * Holds one shared NumberPicker formatter that pads each value to at least two digits.
 */
package com.jallafen.android.common.views.dialogviews;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Formatting for the workout time pickers.
 */
public class WorkoutTimePicker {

    private static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Locale.US keeps the digits ASCII on any device locale; 7 shows as "07", and 125
            // prints in full as "125".
            return String.format(Locale.US, "%02d", value);
        }
    };

    /**
     * Shows 0..59 as "00".."59".
     */
    public static NumberPicker.Formatter getTwoDigitFormatter() {
        return TWO_DIGIT_FORMATTER;
    }
}
