/*
 * Alert dialog builder with a single EditText as its view. The validity checker and input check
 * listener are only stored here, and both interfaces declare no methods.
 */
package com.lorretor.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Alert dialog builder whose content is one text field.
 */
public class EditTextDialogBuilder extends AlertDialog.Builder {
    private final EditText mEditText;
    private ValidityChecker mValidityChecker;
    private InputCheckListener mInputCheckListener;

    public interface ValidityChecker {
    }

    public interface InputCheckListener {
    }

    public EditTextDialogBuilder(Context context) {
        super(context);
        // The EditText uses the builder's context and becomes the whole content view of the
        // dialog.
        mEditText = new EditText(context);
        setView(mEditText);
    }

    /**
     * Returns this so calls can be chained; setText, setHint and setFilters return nothing and so
     * end a chain.
     */
    public EditTextDialogBuilder setValidityChecker(ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
        return this;
    }

    public EditTextDialogBuilder setInputCheckListener(InputCheckListener listener) {
        mInputCheckListener = listener;
        return this;
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }
}
