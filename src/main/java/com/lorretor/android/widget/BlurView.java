/*
 * Draws its children into an offscreen bitmap, hands that bitmap with a scale and a radius to
 * RSUtils.blur, and draws the returned bitmap in place of the children. XML attributes or the
 * setters choose whether blurring runs, the scale, the radius and whether touches reach the
 * children; the drawing setters request a redraw. The bitmap is kept between frames and dropped
 * when layout changes or blurring is turned off.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorretor.android.blurview.R;

/**
 * A blur view with scaleable blurring
 *
 */
public class BlurView extends FrameLayout {

    /**
     * These field values are the fallbacks for every attribute read in setupUI.
     */
    private boolean enabled = true;
    private boolean touchEnabled = false;
    private Bitmap mBitmap;
    private float mBitmapScale = 1.0f;
    private float mBlurRadius = 15;


    public BlurView(Context context) {
        super(context);
        setupUI(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context, attrs);
    }

    protected void setupUI(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurView);
            if (a != null) {
                enabled = a.getBoolean(R.styleable.BlurView_enabled, enabled);
                touchEnabled = a.getBoolean(R.styleable.BlurView_touchEnabled, touchEnabled);
                mBitmapScale = a.getFloat(R.styleable.BlurView_bitmapScale, mBitmapScale);
                mBlurRadius = a.getFloat(R.styleable.BlurView_blurRadius, mBlurRadius);
                // The TypedArray is recycled here, so it must not be read after this point.
                a.recycle();
            }
        }
    }

    /**
     * Enable and disable the blurring
     *
     * @param enabled whether or not to enable blurring
     */
    public void setBlurEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    /**
     * Set the bitmap scale.
     * @param mBitmapScale the new scale
     */
    public void setBitmapScale(float mBitmapScale) {
        this.mBitmapScale = mBitmapScale;
        invalidate();
    }

    /**
     * Set the blur radius
     * @param mBlurRadius the blur radius
     */
    public void setBlurRadius(float mBlurRadius) {
        this.mBlurRadius = mBlurRadius;
        invalidate();
    }

    /**
     * Touch events pass through this blur view unless touchEnabled is set
     *
     * @param touchEnabled whether or not to enable touch events
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (enabled) {
            if (getWidth() > 0 && getHeight() > 0) {
                if (mBitmap == null) {
                    // Built only when missing; onLayout clears it on a layout change, so the next
                    // frame allocates one that matches the new width and height.
                    mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                }

                Canvas newCanvas = new Canvas(mBitmap);
                // CLEAR wipes the previous frame's pixels, which would otherwise show through
                // wherever children draw translucently or not at all.
                newCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                super.dispatchDraw(newCanvas);
                // The result replaces mBitmap, so the next frame draws into whatever bitmap
                // RSUtils.blur returned.
                mBitmap = RSUtils.blur(getContext(), mBitmap, mBitmapScale, mBlurRadius);
                canvas.drawBitmap(mBitmap, 0, 0, null);
            } else {
                // With zero width or height no bitmap can be allocated, so the children draw
                // unblurred.
                super.dispatchDraw(canvas);
            }
        } else {
            // Turning blurring off frees the pixel memory, and a later enable allocates a new
            // bitmap.
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = null;
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            mBitmap = null;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false marks the event unhandled without passing it to children, so with
            // the default of false touches do not reach this view's children.
            return false;
        }

        return super.dispatchTouchEvent(event);
    }
}
