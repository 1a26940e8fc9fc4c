/*
 * ListView that accepts only an EndlessAdapter and starts at that adapter's middle item, so the
 * list can scroll both ways from it. Positions are reported as offsets from that start. For
 * example, with 1000 items the start is 500, getIndexFromStart(503) returns 3 and
 * getIndexFromStart(497) returns -3.
 */
package com.lorretor.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EndlessListView extends ListView implements IEndlessComponent {

  private int mStartPosition = 1;

  public EndlessListView(Context context) {
    super(context);
  }

  public EndlessListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // A null adapter fails this check too and throws.
    if (!(adapter instanceof EndlessAdapter)) {
      throw new IllegalStateException("The adapter must be of type endless to work properly");
    }

    super.setAdapter(adapter);
    // Read after super.setAdapter; a later setStartPage changes only the offset base, not the
    // selection.
    mStartPosition = adapter.getCount() / 2;

    setSelection(mStartPosition);
  }

  @Override
  public int getIndexFromStart(int position) {
    return position - mStartPosition;
  }

  @Override
  public void setStartPage(int startPosition) {
    mStartPosition = startPosition;
  }

  @Override
  public EndlessAdapter getEndlessAdapter() {
    return (EndlessAdapter) getAdapter();
  }

  /**
   * Uses the first visible position, as the sticky list does: a list scrolled by touch has no
   * selected item.
   */
  @Override
  public int getCurrentItem() {
    return getFirstVisiblePosition();
  }

  @Override
  public void setCurrentItem(int position, boolean smoothScroll) {
    setSelection(position);
  }
}
