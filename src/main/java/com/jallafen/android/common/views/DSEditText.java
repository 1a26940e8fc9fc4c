/*
 * Builds a numeric input row in code: a bold, right-aligned EditText with no background that takes
 * all spare width, followed by a label sized to its text. The container intercepts every touch, so
 * the inner field never gets taps directly. A touch listener on the container tells a tap from a
 * horizontal swipe and, on a tap, shows the keyboard, focuses the field and clears its text.
 * Callers read and write the field through getInputText, setInputText and the text-watcher
 * methods.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewConfigurationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.SimpleTextWatcher;
import com.jallafen.android.common.utils.ViewUtils;
import com.jallafen.android.common.views.log.ClearFocusEditText;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;

public class DSEditText extends LinearLayout {

    @PIView
    protected ClearFocusEditText input;
    @PIView
    protected TypefacedTextView label;

    public DSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupUI(context);
    }

    public DSEditText(Context context) {
        super(context);

        setupUI(context);
    }

    public DSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {

        setOrientation(HORIZONTAL);

        // Input
        input = new ClearFocusEditText(context);
        input.setTypeface(null, Typeface.BOLD);
        input.setBackgroundResource(0);
        input.setTextColor(context.getResources().getColor(R.color.input_edit_text));
        input.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 lets the input fill whatever width the label leaves.
        LayoutParams inputLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        input.setLayoutParams(inputLayoutParams);

        addView(input);

        // Label
        label = new TypefacedTextView(context);
        label.setTextColor(context.getResources().getColor(R.color.input_edit_text_label));
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LayoutParams labelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        labelLayoutParams.leftMargin = DeviceInfo.dp(10);
        labelLayoutParams.rightMargin = DeviceInfo.dp(5);
        label.setLayoutParams(labelLayoutParams);

        addView(label);

        // In the layout editor the two views are built but no touch handling is set.
        if(isInEditMode())
            return;

        // Set through super so the listener sits on the container itself, which is why casting v
        // to DSEditText below holds.
        super.setOnTouchListener(new OnTouchListener() {

            private float mPreviousX;
            private boolean wasFromMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN matches none of the checks below and falls through to return true;
                // consuming it is what lets the MOVE and UP events of the same gesture reach this
                // listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreviousX = event.getX();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A gesture counts as a tap unless some MOVE drifted past the paging touch
                    // slop; after a swipe the field is left as it was, and the flag is reset on
                    // every UP for the next gesture.
                    if (!wasFromMove) {
                        ViewUtils.showKeyboard(v.getContext());

                        ((DSEditText) v).getInputEditText().requestFocus();
                        ((DSEditText) v).getInputEditText().setText("");
                    }

                    wasFromMove = false;
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A DOWN exactly at x = 0 leaves mPreviousX at 0, and then no MOVE of that
                    // gesture is checked.
                    if(mPreviousX != 0) {
                        float difference = Math.abs(event.getX() - mPreviousX);

                        if(difference > ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext())))
                            wasFromMove = true;
                    }

                    return false;
                }

                return true;
            }
        });

        getInputEditText().setFocusable(true);
    }

    public void setLabel(String text) {
        label.setText(text);

        // INVISIBLE rather than GONE, so an empty label keeps its place and margins in the row.
        if (StringUtils.stringNullOrEmpty(text))
            label.setVisibility(View.INVISIBLE);
        else
            label.setVisibility(View.VISIBLE);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public TypefacedTextView getLabel() {
        return this.label;
    }

    public ClearFocusEditText getInputEditText() {
        return this.input;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String input) {
        this.input.setText(input);
    }

    public void setSimpleTextWatcher(SimpleTextWatcher textWatcher) {
        this.input.addTextChangedListener(textWatcher);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        this.input.addTextChangedListener(watcher);
    }

    /**
     * Returning true sends each gesture to this container's touch listener instead of the inner
     * EditText or label.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        super.onInterceptTouchEvent(ev);

        return true;
    }

    /**
     * Allows a decimal point as well as digits; setupUI sets digits only.
     */
    public void setAsDecimal() {
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
