// Stand-in for the old support library's ViewDragHelper (com.android.support, not served), which
// swipelayout 1.2.0 was built against: every call goes to androidx's ViewDragHelper.
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * This stub exposes only create, continueSettling, getMinVelocity, processTouchEvent and
 * smoothSlideViewTo, each passed on to androidx. The support library's class also has others, such
 * as shouldInterceptTouchEvent and abort, which are absent here.
 */
public class ViewDragHelper {

    /**
     * This Callback lacks the public class's edge callbacks and getOrderedChildIndex, so the
     * adapter built in create leaves those to androidx's defaults.
     */
    public abstract static class Callback {
        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private final androidx.customview.widget.ViewDragHelper helper;

    private ViewDragHelper(androidx.customview.widget.ViewDragHelper helper) {
        this.helper = helper;
    }

    public static ViewDragHelper create(ViewGroup forParent, final Callback cb) {
        return new ViewDragHelper(androidx.customview.widget.ViewDragHelper.create(forParent, new androidx.customview.widget.ViewDragHelper.Callback() {
            @Override
            public void onViewDragStateChanged(int state) {
                cb.onViewDragStateChanged(state);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                cb.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                cb.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                cb.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return cb.tryCaptureView(child, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return cb.getViewHorizontalDragRange(child);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return cb.getViewVerticalDragRange(child);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return cb.clampViewPositionHorizontal(child, left, dx);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return cb.clampViewPositionVertical(child, top, dy);
            }
        }));
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public float getMinVelocity() {
        return helper.getMinVelocity();
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return helper.smoothSlideViewTo(child, finalLeft, finalTop);
    }
}
