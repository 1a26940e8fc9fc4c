/*
 * A LinearLayout whose dispatchDraw paints the PressState overlay after its children, so a pressed
 * layout tints everything inside it. Pressed state, padding and highlight flow from the layout's
 * overrides into that PressState, and XML attributes are read through the PressStateFrameLayout
 * styleable indexes.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorretor.android.pressstateviews.R;

public class PressStateLinearLayout extends LinearLayout implements PressState.PressStateListener {

    private PressState mPressState;

    private PressState.PressStateListener mHighlightListener;

    public PressStateLinearLayout(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    protected void setupUI(Context context, AttributeSet attrs) {
        // This supersedes any PressState built lazily before this point; padding is copied again
        // on each draw.
        mPressState = new PressState(this, this);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateFrameLayout);
            if (a != null) {
                mPressState.applyAttributes(a,
                        R.styleable.PressStateFrameLayout_ignorePadding,
                        R.styleable.PressStateFrameLayout_highlighted,
                        R.styleable.PressStateFrameLayout_transparentColor);
            }
        }
    }

    public void setTransparentPressColorResource(int colorResource) {
        // No invalidate is requested here, so the new color applies from the next draw.
        getPressState().setTransparentColor(getResources().getColor(colorResource));
    }

    public void setTransparentPressColor(int color) {
        getPressState().setTransparentColor(color);
    }

    public void setHighlighted(boolean highlighted) {
        getPressState().setHighlighted(highlighted);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // PressState stores the flag and invalidates, so the overlay appears on the next frame.
        getPressState().setPressed(pressed);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, and the overlay then covers them.
        super.dispatchDraw(canvas);
        // Padding is copied each frame, so the clip follows padding changed by any route.
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    public void setHighlightListener(PressState.PressStateListener listener) {
        mHighlightListener = listener;
    }

    @Override
    public void onHighlight() {
        // Reached from PressState on every draw while highlighted.
        if (mHighlightListener != null) {
            mHighlightListener.onHighlight();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // PressState's copy is overwritten again on the next draw from the view's current padding.
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right ,bottom);
    }

    public void setIgnoresPadding(boolean ignoresPadding) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }

    public void setPressStateDisabled(boolean disabled) {
        // The disabled state suppresses the overlay even while pressed; PressState invalidates
        // either way.
        if (disabled) {
            getPressState().disablePressState();
        } else {
            getPressState().enablePressState();
        }
    }

    private PressState getPressState() {
        // Lazy creation serves overridden setters, such as setPadding, that run before setupUI.
        if (mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}
