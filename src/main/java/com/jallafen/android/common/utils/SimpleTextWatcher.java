/*
 * Turns every text change into a single call with the whole current text.
 */
package com.jallafen.android.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the new text.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    public abstract void onTextChanged(String newText);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the full text after the change, not the changed range.
        onTextChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
