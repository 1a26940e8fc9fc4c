/*
 * Numeric score field for one form property, named by propName from the data map. Each edit is
 * stripped to digits and dots and parsed, and a number of at least 1 is sent to the message
 * delegate as updatedNumberValue. Focus changes are debounced. When focus finally leaves, the text
 * is rewritten in grouped form without being sent again.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.DSEditText;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class LogWorkoutScoreNumberView extends LogWorkoutScoreValueView implements View.OnFocusChangeListener, TextWatcher {

    private static final String TAG = LogWorkoutScoreNumberView.class.getSimpleName();

    /**
     * Must keep no initializer. setupUI runs from the superclass constructor, before this class's
     * field initializers, so an initializer would replace the inflated view.
     */
    @PIView
    private DSEditText fieldView;

    private String propName = "";

    /**
     * Created when the field initializers run, after setupUI, on the constructing thread; that
     * thread's looper runs the delayed focus callbacks.
     */
    private Handler debouncer = new Handler();

    public LogWorkoutScoreNumberView(Context context) {
        super(context);
    }

    public LogWorkoutScoreNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogWorkoutScoreNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_score_number);
    }

    @PIMethod
    private void setupFieldView(DSEditText fieldView) {
        fieldView.getInputEditText().addTextChangedListener(this);
        fieldView.getInputEditText().setOnFocusChangeListener(this);

        fieldView.setAsDecimal();
    }

    @Override
    protected void updateMainUi() {
        this.propName = (String) data.get("propName");

        // A null value leaves the field text as it is. The text watcher stays attached here, so
        // the text set here passes through onTextChanged.
        if (data.get("value") != null) {
            fieldView.setInputText(format((Double) data.get("value")));
        }

        fieldView.setLabel((String) data.get("type"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = (s != null) ? s.toString() : "";

        String patternStr = "[^\\d.]";
        // Everything but digits and dots is dropped, so "1,250" becomes "1250"; text that is still
        // no number, such as "." alone, gives no value.
        String valueStr = text.replaceAll(patternStr, "");

        Double newValue = null;
        try {
            newValue = new Double(valueStr);
        } catch (NumberFormatException e) { }

        // Values below 1 are not reported: "0.5" and "0" send nothing, while "12.5" sends 12.5.
        if (newValue != null && !(newValue < 1)) {

            // A final copy is needed because newValue is reassigned and the anonymous map reads
            // it.
            final Double reportedValue = newValue;
            notifyMessageDelegate("updatedNumberValue", new HashMap<String, Object>() {{
                put("propName", propName);
                put("newValue", reportedValue);
            }});

        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Each focus change cancels any pending one, so only the last change within 150 ms acts.
        // Losing and quickly regaining focus runs just the regain, which returns at once.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150);
    }

    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        Editable s = fieldView.getInputEditText().getText();
        String text = (s != null) ? s.toString() : "";

        String patternStr = "[^\\d.]";
        String valueStr = text.replaceAll(patternStr, "");

        Double newValue = null;
        try {
            newValue = new Double(valueStr);
        } catch (NumberFormatException e) { }

        if (newValue != null && !(newValue < 1)) {

            // The watcher is detached while the formatted text is written, so the rewrite does not
            // send updatedNumberValue again.
            this.fieldView.getInputEditText().removeTextChangedListener(this);
            this.fieldView.setInputText(format(newValue));
            this.fieldView.getInputEditText().addTextChangedListener(this);

        }
    }

    /**
     * Adds grouping and keeps up to five fraction digits, so 1234567.5 shows as "1,234,567.5" and
     * 10.0 as "10", in every locale, since the text is read back with a dot as the decimal point.
     */
    private String format(Double value) {
        String pattern = "#,###,###.#####";

        DecimalFormat formatter = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        return formatter.format(value);
    }

}
