/*
 * Page-change listener that sits between a pager and a caller's listener. It forwards scroll and
 * selection events with positions turned into offsets from the component's start. On each
 * selection it also measures the step from the previously selected page and asks the fetcher for
 * the next or previous items.
 */
package com.lorretor.android.endlessviews;

import androidx.viewpager.widget.ViewPager;

public class IViewPageChangeListener implements ViewPager.OnPageChangeListener {

  private ViewPager.OnPageChangeListener mListener;
  private EndlessFetcher mFetcher;
  private IEndlessComponent mComponent;
  private int mCurrentPage = -1;
  private boolean direction = false;
  private int difference = 0;

  public IViewPageChangeListener(IEndlessComponent component) {
    this.mComponent = component;
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    mListener = listener;
  }

  public void setEndlessFetcher(EndlessFetcher fetcher) {
    mFetcher = fetcher;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (mListener != null) {
      // Only the position is converted; the offset fraction and pixels pass through unchanged.
      mListener.onPageScrolled(mComponent.getIndexFromStart(position), positionOffset,
          positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    if (mListener != null) {
      mListener.onPageSelected(mComponent.getIndexFromStart(position));
    }

    // The first selection seeds the last page, so its difference is 0; this counts as not forward
    // and calls fetchPrevious(0, pos).
    if (mCurrentPage == -1) mCurrentPage = position;

    difference = position - mCurrentPage;
    mCurrentPage = position;

    // For example, with start 500, moving from 500 to 502 gives difference 2 and calls
    // fetchNext(2, 2), while moving back to 499 gives difference -3 and calls fetchPrevious(3,
    // -1).
    direction = difference > 0;

    int pos = mComponent.getIndexFromStart(position);
    if (direction && mFetcher != null) {
      mFetcher.fetchNext(Math.abs(difference), pos);
    }
    else if (!direction && mFetcher != null) {
      mFetcher.fetchPrevious(Math.abs(difference), pos);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (mListener != null) {
      // State changes carry no position, so they are forwarded as they are.
      mListener.onPageScrollStateChanged(state);
    }
  }
}
