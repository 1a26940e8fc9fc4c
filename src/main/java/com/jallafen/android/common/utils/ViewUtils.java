/*
 * Shows the soft keyboard through the input method service.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is a toggle, so if the keyboard is already showing, the call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
