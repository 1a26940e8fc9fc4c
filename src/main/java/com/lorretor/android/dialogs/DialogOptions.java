package com.lorretor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Options that build a dialog of one kind.
 */
public abstract class DialogOptions<T extends DialogOptions<T>> {

    public DialogOptions() {
    }

    /**
     * T is the subclass's own type.
     */
    protected abstract AlertDialog.Builder getBuilder(Context context);
}
