/*
 * Shows AlertDialogs on the module's context. One-button dialogs label their button with the
 * platform's OK string. Every question overload ends in the six-argument makeQuestion. The
 * overloads that take one listener pass it for both buttons.
 */
package com.lorretor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorretor.android.module.FuzzModule;

/**
 * Module that shows alert dialogs on its activity. A listener may be null; a question's single
 * listener gets both buttons, told apart by which.
 */
public class DialogModule extends FuzzModule {

    /**
     * Static, so any context able to show a dialog can call it without a module; a null title
     * shows no title.
     */
    public static void makeDialog(Context context, String message, String title, String button,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                .setPositiveButton(button, listener).show();
    }

    public void makeDialog(String message, DialogInterface.OnClickListener listener) {
        makeDialog(message, null, listener);
    }

    public void makeDialog(String message, String title, DialogInterface.OnClickListener listener) {
        // getContext() must be able to show a dialog, such as the activity; a null listener means
        // the button only dismisses.
        makeDialog(getContext(), message, title, getContext().getString(android.R.string.ok), listener);
    }

    public void makeQuestion(String message, String yes, String no, DialogInterface.OnClickListener listener) {
        // The same listener gets both buttons and must tell them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        makeQuestion(message, null, yes, no, listener, listener);
    }

    public void makeQuestion(String message, String yes, String no, DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener) {
        makeQuestion(message, null, yes, no, yesListener, noListener);
    }

    public void makeQuestion(String message, String title, String yes, String no,
            DialogInterface.OnClickListener listener) {
        makeQuestion(message, title, yes, no, listener, listener);
    }

    public void makeQuestion(String message, String title, String yes, String no,
            DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Yes is the positive button and no the negative; either listener may be null, and that
        // button then just dismisses.
        new AlertDialog.Builder(getContext()).setMessage(message).setTitle(title)
                .setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).show();
    }
}
