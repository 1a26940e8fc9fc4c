/*
 * Wraps an EditText that is filled from a data map and reports each user edit to the selection
 * delegate. The view registers itself as the field's TextWatcher when the layout is inflated, and
 * afterTextChanged then sends a "changed" event. setData detaches that watcher while it writes the
 * value, so text set in code does not look like an edit. getValue reads the live text, not the
 * map.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class AskTextView extends ItemView implements TextWatcher {
    private final static String TAG = "AskTextView";
    @PIView
    private EditText textView;

    public AskTextView(Context context, ScreenDataSourceAdapter.SelectionDelegate delegate, MessageDelegate messageDelegate) {
        super(context, delegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_ask_text);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        String value = (String) data.get("value");
        String hint = (String) data.get("hint");
        // Each entry must be of the cast type or the cast throws; a missing key leaves the
        // matching property untouched.
        Integer lines = (Integer) data.get("lines");
        Integer minLines = (Integer) data.get("minLines");
        Integer maxLines = (Integer) data.get("maxLines");

        // Remove text change listener while we programmatically set the value.
        if (value != null) {
            // Without the detach, setText would fire afterTextChanged and notify the delegate of
            // an edit the user never made.
            textView.removeTextChangedListener(this);
            textView.setText(value);
            textView.addTextChangedListener(this);
        }

        if (hint != null) {
            textView.setHint(hint);
        }

        if (lines != null) {
            textView.setLines(lines);
        }

        if (minLines != null) {
            textView.setMinLines(minLines);
        }

        if (maxLines != null) {
            textView.setMaxLines(maxLines);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        notifySelectionDelegate("changed", "text", "");
    }

    @PIMethod
    private void setupTextView(EditText textView) {
        textView.addTextChangedListener(this);
    }

    public String getValue() {
        return textView.getText().toString();
    }
}
