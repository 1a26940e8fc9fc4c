/*
 * Holds the press, highlight and disable flags for a host view and, when the host calls onDraw,
 * paints a translucent overlay while pressed. Hosts feed it padding and pressed state from their
 * own overrides, and it invalidates through the view passed in; an optional touch listener sets
 * the pressed flag from raw events. Press and release callbacks go only to listeners that also
 * implement PressStateChangeListener, while onHighlight goes to any listener.
 */
package com.lorretor.android.widget;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class PressState {

    /**
     * Alpha 51 of 255 gives a black overlay at 20 percent opacity.
     */
    public static int TRANSPARENT_COLOR = Color.argb(51, 0, 0, 0);
    private PressStateListener mPressListener;
    private View mView;

    private boolean isPressed = false;
    private boolean isHighlighted = false;
    private boolean isDisabled = false;
    private int mTransparentColor = TRANSPARENT_COLOR;
    private int mLeftPad = 0;
    private int mTopPad = 0;
    private int mRightPad = 0;
    private int mBottomPad = 0;
    private boolean mIgnorePadding = false;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isPressed = true;
                mView.invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                isPressed = false;
                mView.invalidate();
            }
            // Returning false lets the view's own touch handling still receive every event after
            // the flag is updated.
            return false;
        }
    };

    public PressState(PressStateListener listener, View view) {
        mPressListener = listener;
        mView = view;
    }

    public void applyAttributes(TypedArray a, int ignoresPaddingLayoutAttr, int highlightedLayoutAttr, int transparentColorLayoutAttr) {
        setIgnoresPadding(a.getBoolean(ignoresPaddingLayoutAttr, false));
        setHighlighted(a.getBoolean(highlightedLayoutAttr, false));
        setTransparentColor(a.getColor(transparentColorLayoutAttr,
                TRANSPARENT_COLOR));
        // The array is recycled here, so callers must read any other attributes from it before
        // this call.
        a.recycle();
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
        mView.invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
        mView.invalidate();
    }

    public void disablePressState() {
        isDisabled = true;
        mView.invalidate();
    }

    public void enablePressState() {
        isDisabled = false;
        mView.invalidate();
    }

    public void setTransparentColor(int color) {
        mTransparentColor = color;
    }

    public void onDraw(Canvas canvas) {
        if (isPressed && !isDisabled) {
            canvas.save();
            if (!mIgnorePadding) {
                // Example: a 200 by 100 canvas with padding 10 on each side is clipped to the
                // rectangle from (10, 10) to (190, 90).
                canvas.clipRect(mLeftPad, mTopPad,
                        canvas.getWidth() - mRightPad,
                        canvas.getHeight() - mBottomPad);
            }
            canvas.drawColor(mTransparentColor);
            // This pairs with save so that the clip does not outlive this method.
            canvas.restore();
            if (mPressListener instanceof PressStateChangeListener) {
                ((PressStateChangeListener) mPressListener).onPress();
            }
        } else {
            // Runs on every draw while not pressed or while disabled, not only at the moment of
            // release.
            if (mPressListener instanceof PressStateChangeListener) {
                ((PressStateChangeListener) mPressListener).onUp();
            }
        }

        if (isHighlighted) {
            // Called on every draw while highlighted, so it must tolerate repeated calls, and
            // mPressListener must not be null here.
            mPressListener.onHighlight();
        }
    }

    public View.OnTouchListener getOnTouchListener() {
        return mOnTouchListener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mLeftPad = left;
        mTopPad = top;
        mRightPad = right;
        mBottomPad = bottom;
    }

    public void setIgnoresPadding(boolean ignoresPadding) { mIgnorePadding = ignoresPadding; }

    public interface PressStateListener {
        public void onHighlight();
    }

    public interface PressStateChangeListener extends PressStateListener {
        public void onPress();
        public void onUp();
    }
}
