/*
 * ViewPager that pages vertically. The page transformer undoes each page's horizontal slide and
 * moves it vertically by the same fraction. Touch coordinates are swapped and rescaled so a
 * vertical drag reaches the pager as a horizontal one.
 */
package com.lorretor.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages vertically: each page is moved from the horizontal slot to the vertical
 * one, and touch events have their axes swapped.
 */
public class VerticalViewPager extends ViewPager {

  public VerticalViewPager(Context context) {
    super(context);
    init();
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setOverScrollMode(OVER_SCROLL_NEVER);
    setPageTransformer(true, new PageTransformer() {
      @Override
      public void transformPage(View page, float position) {
        // For a page at position 1, the X shift cancels the pager's own offset of one width, and
        // the Y shift places the page one height below the current one.
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
      }
    });
  }

  public void setAdapter(VerticalPagerAdapter adapter) {
    super.setAdapter(adapter);
  }

  private MotionEvent swapXY(MotionEvent event) {
    // Each coordinate is rescaled to the other axis's range before swapping; on a 1080 by 1920
    // view, y 480 becomes x 270.
    float x = event.getX() / getWidth() * getHeight();
    float y = event.getY() / getHeight() * getWidth();
    event.setLocation(y, x);
    return event;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // swapXY changes the event in place, and applying it twice restores the original point; so the
    // event is swapped back in case children receive it afterwards.
    boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
    swapXY(event);
    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Not swapped back, since the pager handles the event itself here.
    return super.onTouchEvent(swapXY(event));
  }
}
