/*
 * Vertical pager that accepts only an EndlessAdapter and opens on its middle page, with page
 * indices reported relative to that page. Its own IViewPageChangeListener is installed at
 * construction. Listeners and fetchers passed in later are stored inside that listener, which then
 * gives them start-relative indices and fetch requests as pages change.
 */
package com.lorretor.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EndlessVerticalViewPager extends VerticalViewPager implements IEndlessComponent {

  private int mStartPage = 1;
  private IViewPageChangeListener mPageListener = new IViewPageChangeListener(this);

  public EndlessVerticalViewPager(Context context) {
    super(context);

    // Calls the superclass setter directly, because this class's override only stores the listener
    // inside mPageListener.
    super.setOnPageChangeListener(mPageListener);
  }

  public EndlessVerticalViewPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    super.setOnPageChangeListener(mPageListener);
  }

  @Override
  public void setAdapter(VerticalPagerAdapter adapter) {
    if (!(adapter instanceof EndlessAdapter)) {
      throw new IllegalStateException("The adapter must be of type endless to work properly");
    }

    super.setAdapter(adapter);
    // With 100 pages the start is 50, and getIndexFromStart(52) then returns 2.
    mStartPage = adapter.getCount() / 2;

    setCurrentItem(mStartPage, false);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    // The caller's listener is wrapped, not installed, so the endless tracking keeps receiving
    // every page event.
    mPageListener.setOnPageChangeListener(listener);
  }

  public void setFetchListener(EndlessFetcher fetchListener) {
    mPageListener.setEndlessFetcher(fetchListener);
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
