package com.lorretor.android.endlessviews;

/**
 *  Static methods for classes that implement IEndlessComponent. After getting index call this method.
 */
public class EndlessAdapterUtils {

  /**
   * Maps a component index to an adapter position. For example index 12 with start 10 and starting
   * index 3 gives 5 before handleNewPage.
   */
  public static int getPosition(int index, IEndlessComponent component,
      EndlessAdapter adapter) {
    int fromStart = component.getIndexFromStart(index);
    fromStart += adapter.getStartingIndex();
    return adapter.handleNewPage(fromStart);
  }
}
