/*
 * Horizontal ViewPager that requires an EndlessAdapter and opens on its middle page, so paging
 * works in both directions. A single IViewPageChangeListener is attached when the view is built.
 * Caller listeners and a fetcher are routed through it, so they see indices counted from the start
 * page, negative before it and positive after it.
 */
package com.lorretor.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class EndlessViewPager extends ViewPager implements IEndlessComponent {

  private int mStartPage = 1;
  private IViewPageChangeListener mPageListener = new IViewPageChangeListener(this);

  public EndlessViewPager(Context context) {
    super(context);
    // Uses super's setter, since the override below would only store the listener rather than
    // attach it.
    super.setOnPageChangeListener(mPageListener);
  }

  public EndlessViewPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    super.setOnPageChangeListener(mPageListener);
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    if (!(adapter instanceof EndlessAdapter)) {
      throw new IllegalStateException("The adapter must be of type endless to work properly");
    }

    super.setAdapter(adapter);
    // For example, 40 pages give a start of 20, and setCurrentItem jumps there without animation.
    mStartPage = adapter.getCount() / 2;

    setCurrentItem(mStartPage, false);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    // Stored in the wrapper, which forwards events with offset positions; the wrapper itself stays
    // attached.
    mPageListener.setOnPageChangeListener(listener);
  }

  public void setFetchListener(EndlessFetcher fetcher) {
    mPageListener.setEndlessFetcher(fetcher);
  }

  @Override
  public void setStartPage(int startPage) {
    mStartPage = startPage;
  }

  @Override
  public int getIndexFromStart(int index) {
    return index - mStartPage;
  }

  @Override
  public EndlessAdapter getEndlessAdapter() {
    return (EndlessAdapter) getAdapter();
  }
}
