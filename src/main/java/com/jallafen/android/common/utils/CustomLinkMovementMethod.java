/*
 * Intercepts taps on links in a TextView and routes each tapped URL through NavigationMediator
 * instead of the default link handling. On a finger-up event it maps the touch point to a
 * character offset in the text layout and looks for a URLSpan there. When one is found it
 * navigates, then notifies the optional listener with the URL. Every other touch falls through to
 * LinkMovementMethod.
 */
package com.jallafen.android.common.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static String TAG = "CustomLinkMovementMethod";
    private OnLinkClickListener mLinkListener;

    public void setLinkListener(OnLinkClickListener listener) {
        mLinkListener = listener;
    }

    public interface OnLinkClickListener {
        void onLinkDone();
        void onLinkClick(String link);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only the release of a tap is handled, so drags and presses keep the default movement
        // behaviour.
        if (action == MotionEvent.ACTION_UP) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // The touch point is in view coordinates: padding is removed and scroll is added so it
            // matches the Layout's text coordinates before the line and offset lookup.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at the tap offset returns any URLSpan covering that character; if
            // spans overlap, only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                // The cast assumes the TextView was created with a MainActivity as its context;
                // any other context throws ClassCastException here.
                NavigationMediator.navigate((MainActivity) widget.getContext(), url, true);
                if(mLinkListener != null) {
                    mLinkListener.onLinkClick(url);
                }
                return true;
            }
        }

        // Taps outside a link, and non-up actions, keep the standard link and selection handling.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Shared instance, so a listener set through getInstance applies to every TextView using it.
     */
    private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();

    public static CustomLinkMovementMethod getInstance() {
        return linkMovementMethod;
    }
}
