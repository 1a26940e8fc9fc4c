package com.lorretor.android.endlessviews;

/**
 * A list or pager that starts in the middle of an endless adapter and counts indices from there.
 */
public interface IEndlessComponent {
  /**
   * Turns a position into an offset from the start page.
   */
  int getIndexFromStart(int index);

  void setStartPage(int startPage);

  EndlessAdapter getEndlessAdapter();

  int getCurrentItem();

  void setCurrentItem(int position, boolean smoothScroll);
}
