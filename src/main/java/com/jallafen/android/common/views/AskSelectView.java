/*
 * Shows a selection row: an EditText that, when tapped, reports a "pressed" event to the selection
 * delegate, next to a caret image tinted with the accessory color. Both views come from the
 * view_ask_select layout, which setupUI inflates through PowerInflater; the annotated field and
 * setup methods take part in that inflation. setData fills the text from a data map, and getLabel
 * and getValue read back from the data map inherited from ItemView.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class AskSelectView extends ItemView {
    private static final String TAG = "AskSelectView";
    @PIView
    private EditText textView;

    public AskSelectView(Context context, ScreenDataSourceAdapter.SelectionDelegate delegate, MessageDelegate messageDelegate) {
        super(context, delegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_ask_select);
    }

    @PIMethod
    private void setupTextView(EditText textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field does not edit it here; it only passes the three fixed strings
                // to the inherited notifySelectionDelegate.
                notifySelectionDelegate("pressed", "button", "recipient");
            }
        });
    }

    @PIMethod
    private void setupCaretImageView(ImageView imageView) {
        imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        String label = (String) data.get("label");
        String value = (String) data.get("value");
        String hint = (String) data.get("hint");

        // The shown text is the label, not the value; the value only decides whether a choice
        // exists. Example: value "7" with label "Seven" shows Seven, while a null or empty value
        // clears the text so the hint appears.
        if (value != null && value.length() > 0) {
            textView.setText(label);
        }
        else {
            textView.setHint(hint);
            textView.setText("");
        }
    }

    public String getLabel() {
        return (String) data.get("label");
    }

    public String getValue() {
        return (String) data.get("value");
    }
}
