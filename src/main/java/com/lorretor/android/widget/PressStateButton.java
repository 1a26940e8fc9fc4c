/*
 * A typefaced button that switches between a normal and a press text color and draws the shared
 * PressState overlay on top of its own content. Text colors come from XML attributes or color
 * resources, and setTextColor records the normal color so that setPressed can restore it. The
 * button is its own PressStateChangeListener: a highlight switches the text to the press color and
 * forwards to an optional highlight listener, while the press and release callbacks do nothing.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widgets.TypefacedButton;

public class PressStateButton extends TypefacedButton implements PressState.PressStateChangeListener {

    /**
     * This color is applied while pressed or highlighted; mOriginalTextColor is the one restored
     * on release.
     */
    private int mPressTextColor;
    private int mOriginalTextColor = Color.WHITE;

    private PressState mPressState;

    private PressState.PressStateListener mHighlightListener;

    public PressStateButton(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    protected void setupUI(Context context, AttributeSet attrs) {
        // A fresh PressState here replaces any one made lazily earlier; padding is copied again on
        // every draw, so padding stored in an earlier instance is not lost.
        mPressState = new PressState(this, this);
        int defaultTextColorPress = getResources().getColor(R.color.press_state_button_press_text_color);
        int defaultTextColorNormal = getResources().getColor(R.color.press_state_button_normal_text_color);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateButton);
            if (a != null) {
                // Both colors must be read before applyAttributes, which recycles the array.
                mPressTextColor = a.getColor(R.styleable.PressStateButton_pressTextColor, defaultTextColorPress);
                mOriginalTextColor = a.getColor(R.styleable.PressStateButton_normalTextColor, defaultTextColorNormal);

                mPressState.applyAttributes(a,
                        R.styleable.PressStateButton_ignorePadding,
                        R.styleable.PressStateButton_highlighted,
                        R.styleable.PressStateButton_transparentColor);
            }
        } else {
            mOriginalTextColor = defaultTextColorNormal;
            mPressTextColor = defaultTextColorPress;
        }

        // This goes through the override, so the initial color also becomes the one restored after
        // a press.
        setTextColor(mOriginalTextColor);
    }

    public void setTransparentPressColorResource(int colorResource) {
        getPressState().setTransparentColor(getResources().getColor(colorResource));
        invalidate();
    }

    public void setTransparentPressColor(int color) {
        getPressState().setTransparentColor(color);
        invalidate();
    }

    public void setPressTextColorResource(int colorResource) {
        mPressTextColor = getResources().getColor(colorResource);
        invalidate();
    }

    public void setPressTextColor(int color) {
        mPressTextColor = color;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        getPressState().setHighlighted(highlighted);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Calling super here keeps the override from overwriting mOriginalTextColor.
            super.setTextColor(mPressTextColor);
        } else {
            super.setTextColor(mOriginalTextColor);
        }
        getPressState().setPressed(pressed);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is copied on every draw, so the overlay clip follows padding changes made by any
        // route.
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    @Override
    public void setTextColor(int color) {
        // Every external color change becomes the normal color restored after a press.
        super.setTextColor(color);
        mOriginalTextColor = color;
    }

    public void setHighlightListener(PressState.PressStateListener listener) {
        mHighlightListener = listener;
    }

    @Override
    public void onHighlight() {
        if (mHighlightListener != null) {
            mHighlightListener.onHighlight();
        }
        // super, as in setPressed, so mOriginalTextColor keeps the normal color.
        super.setTextColor(mPressTextColor);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right ,bottom);
    }

    public void setIgnoresPadding(boolean ignoresPadding) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }

    @Override
    public void onPress() {

    }

    @Override
    public void onUp() {

    }

    public void setPressStateDisabled(boolean disabled) {
        if (disabled) {
            getPressState().disablePressState();
        } else {
            getPressState().enablePressState();
        }
    }

    /**
     * Lazy creation covers overridden methods such as setPadding or setPressed when they are
     * called before setupUI has run.
     */
    private PressState getPressState() {
        if (mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}
