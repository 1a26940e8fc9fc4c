/*
 * Collects settings for a text-entry dialog through chained setters, each of which stores one
 * value and returns the same options object. The stored values are turned into an
 * EditTextDialogBuilder only when the base class calls getBuilder. The validity checker and the
 * input listener are always passed on, even when null. Text and hint are applied only when
 * non-empty, and filters only when an array was set, so any value left unset keeps the builder's
 * own default.
 */
package com.lorretor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.views.EditTextDialogBuilder;

public class EditTextDialogOptions extends DialogOptions<EditTextDialogOptions> {
  private String hint;
  private String text;
  private EditTextDialogBuilder.ValidityChecker mValidityChecker;
  private EditTextDialogBuilder.InputCheckListener mInputCheckListener;
  private InputFilter[] mInputFilters;

  public EditTextDialogOptions() {
    super();
  }

  @Override
  protected AlertDialog.Builder getBuilder(Context context) {
    EditTextDialogBuilder builder = new EditTextDialogBuilder(context)
        .setValidityChecker(mValidityChecker)
        .setInputCheckListener(mInputCheckListener);
    if (StringUtils.stringNotNullOrEmpty(text)) builder.setText(text);
    if (StringUtils.stringNotNullOrEmpty(hint)) builder.setHint(hint);
    if (mInputFilters != null) {
      builder.setFilters(mInputFilters);
    }
    return builder;
  }

  public EditTextDialogOptions editText(String text) {
    this.text = text;
    return this;
  }

  public EditTextDialogOptions hint(String hint) {
    this.hint = hint;
    return this;
  }

  public EditTextDialogOptions inputFilters(InputFilter[] filters) {
    mInputFilters = filters;
    return this;
  }

  public EditTextDialogOptions singleInputFilter(InputFilter filter) {
    // Replaces any array given to inputFilters with a one-element array, so whichever of the two
    // calls runs last wins.
    mInputFilters = new InputFilter[] { filter };
    return this;
  }

  public EditTextDialogOptions validityChecker(EditTextDialogBuilder.ValidityChecker validityChecker) {
    this.mValidityChecker = validityChecker;
    return this;
  }

  public EditTextDialogOptions inputCheckListener(EditTextDialogBuilder.InputCheckListener listener) {
    mInputCheckListener = listener;
    return this;
  }
}
