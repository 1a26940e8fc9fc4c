/*
 * Sticky-header list that accepts only an EndlessAdapter, selects the middle row when the adapter
 * is set, and reports positions as offsets from that row. The current item is the first visible
 * position. For example, with 200 rows the start is 100, so row 95 maps to -5.
 */
package com.lorretor.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EndlessStickyListView extends StickyListHeadersListView implements IEndlessComponent {

  private int mStartPosition = 1;

  public EndlessStickyListView(Context context) {
    super(context);
  }

  public EndlessStickyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EndlessStickyListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setAdapter(StickyListHeadersAdapter adapter) {
    // A null adapter also fails this check and throws IllegalStateException.
    if (!(adapter instanceof EndlessAdapter)) {
      throw new IllegalStateException("The adapter must be of type endless to work properly");
    }

    super.setAdapter(adapter);
    // Integer division, so an odd count rounds down: 7 rows give a start of 3.
    mStartPosition = adapter.getCount() / 2;

    setSelection(mStartPosition);
  }

  @Override
  public int getIndexFromStart(int position) {
    return position - mStartPosition;
  }

  @Override
  public EndlessAdapter getEndlessAdapter() {
    return (EndlessAdapter) getAdapter();
  }

  @Override
  public int getCurrentItem() {
    return getFirstVisiblePosition();
  }

  @Override
  public void setCurrentItem(int position, boolean smoothScroll) {
    setSelection(position);
  }

  @Override
  public void setStartPage(int startPosition) {
    mStartPosition = startPosition;
  }
}
