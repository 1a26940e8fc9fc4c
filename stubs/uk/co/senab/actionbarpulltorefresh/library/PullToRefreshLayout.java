// Stand-in for ActionBar-PullToRefresh's layout (uk.co.senab.actionbarpulltorefresh, not served by
// Maven Central): a FrameLayout that, once set up with pullable children, starts a refresh when its
// content is pulled down by a third of its height while no child can scroll further up. A bar at
// its top follows the pull and stays (indeterminate) until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private ProgressBar mHeader;
    private boolean mPullable;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mInitialY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mPullable = allChildrenArePullable;
        mListener = listener;
        if (mHeader == null) {
            // This header is a bare horizontal ProgressBar added as a child, whereas the real
            // library shows a text-and-progress header over the action bar.
            mHeader = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mHeader.setVisibility(View.GONE);
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /**
     * The header is hidden at once here, whereas the real library animates it out.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
            mPulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canPull()
                && event.getY() - mInitialY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - mInitialY;
                if (!mPulling && canPull() && distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mPulling = true;
                }
                if (mPulling) {
                    onPulled(distance);
                }
                return mPulling;
            default:
                if (mPulling && !mRefreshing) {
                    mHeader.setVisibility(View.GONE);
                }
                mPulling = false;
                return true;
        }
    }

    private void onPulled(float distance) {
        float refreshDistance = Math.max(getHeight() / 3f, ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2);
        if (distance < refreshDistance) {
            mHeader.setIndeterminate(false);
            mHeader.setMax(100);
            mHeader.setProgress((int) (100 * Math.max(distance, 0) / refreshDistance));
            mHeader.setVisibility(View.VISIBLE);
            return;
        }
        mPulling = false;
        mRefreshing = true;
        mHeader.setIndeterminate(true);
        mHeader.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onRefreshStarted(pulledView());
        }
    }

    // set up, not refreshing, and no child can scroll further up
    private boolean canPull() {
        if (!mPullable || mRefreshing) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader && getChildAt(i).canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    private View pulledView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader && getChildAt(i).getVisibility() == View.VISIBLE) {
                return getChildAt(i);
            }
        }
        return this;
    }
}
