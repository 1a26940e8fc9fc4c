package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that the user pinches to zoom and drags to move. At zoom 1 the image just covers the
 * square, as wide as the view, centred in it (the part that AdjustPhotoActivity crops); zoom stays
 * between the min scale and the max zoom, and the image never leaves that square uncovered.
 */
public class AdjustableImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mMaxZoom = 3.0f;
    private float mMinScale = 1.0f;
    private float mZoom = 1.0f;
    private float mLastX, mLastY;

    public AdjustableImageView(Context context) {
        super(context);
        init(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped before scaling; e.g. zoom 2.5, max 3, factor 1.5 gives
                // 3, so the step is 3/2.5 = 1.2.
                float zoom = Math.max(mMinScale, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
                // Scaled about the pinch focus, so the point under the fingers stays put.
                mMatrix.postScale(zoom / mZoom, zoom / mZoom, detector.getFocusX(), detector.getFocusY());
                mZoom = zoom;
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
        // Refits at once, resetting zoom and position for the new minimum.
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image so its shorter side fills the view's width, times the min scale, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout (width 0) or without a sized image there is nothing to fit; onSizeChanged
        // and setImageBitmap call this again.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        mZoom = mMinScale;
        // E.g. a 1000-wide view and a 2000x1500 image at min scale 1: 1000/1500 = 0.667, giving
        // 1333x1000.
        float scale = getWidth() / (float) Math.min(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) * mZoom;
        mMatrix.setScale(scale, scale);
        // Centres the scaled image in the whole view.
        mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        applyMatrix();
    }

    /**
     * Moves the image back over the centred square where it has left part of it bare.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            float[] values = new float[9];
            mMatrix.getValues(values);
            float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            // The square is as tall as the view is wide, centred; e.g. a 1000x1600 view gives top
            // 300 and bottom 1300.
            float top = Math.max(0, (getHeight() - getWidth()) / 2f);
            float bottom = Math.min(getHeight(), top + getWidth());
            // The left edge stays between view width minus image width and 0, so the image spans
            // the full width.
            float dx = clamp(values[Matrix.MTRANS_X], getWidth() - width, 0);
            float dy = clamp(values[Matrix.MTRANS_Y], bottom - height, top);
            mMatrix.postTranslate(dx - values[Matrix.MTRANS_X], dy - values[Matrix.MTRANS_Y]);
        }
        setImageMatrix(mMatrix);
    }

    private static float clamp(float value, float min, float max) {
        // An image smaller than the range (min above max) is kept at max, its left or top edge
        return Math.min(max, Math.max(min, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so isInProgress below is current.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags with one finger and no pinch only; the last point is still updated so the
                // next drag starts without a jump.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }
}
