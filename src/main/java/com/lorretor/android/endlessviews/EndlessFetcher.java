package com.lorretor.android.endlessviews;

/**
 * Told when an endless pager moves, with the pages moved and the new index from the start.
 */
public interface EndlessFetcher {
  void fetchNext(int pagesMoved, int relativeIndex);

  void fetchPrevious(int pagesMoved, int relativeIndex);
}
