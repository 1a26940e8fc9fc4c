package com.lorretor.android.endlessviews;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter base whose pages fill the full width and height by default.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
  /**
   * A convenience class to subclass that handles dimensions.
   * Returns a default width and height of one meaning it will fill.
   */

  @Override
  public float getPageWidth(int position) {
    return (float) 1.0;
  }

  public float getPageHeight(int position) {
    return (float) 1.0;
  }
}
