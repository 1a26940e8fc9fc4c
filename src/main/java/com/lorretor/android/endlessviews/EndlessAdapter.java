package com.lorretor.android.endlessviews;

/**
 * Adapter of an endless component: a large count of positions around a starting index, over
 * data that grows as new pages are reached.
 */
public interface EndlessAdapter {
  /**
   * The data index of the component's start position.
   */
  int getStartingIndex();

  /**
   * Makes sure data exists for the index, adding it at either end if needed, and returns the
   * index to use.
   */
  int handleNewPage(int index);

  /**
   * The number of items actually held.
   */
  int getRealCount();

  /**
   * Positions offered to the component, as opposed to getRealCount.
   */
  int getCount();
}
