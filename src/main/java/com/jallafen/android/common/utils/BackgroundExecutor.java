/*
 * Runs every submitted task on one shared worker thread, in submission order, so background work
 * never runs concurrently with other work sent through this class.
 */
package com.jallafen.android.common.utils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
  /**
   * The single-thread executor is what serializes tasks; Guava's listening decorator lets callers
   * attach callbacks to the returned future.
   */
  private static ListeningExecutorService responseExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
  public static void processOnBackground (Runnable runnable) {
    responseExecutor.execute(runnable);
  }
  /**
   * Same queue as processOnBackground, so both calls share the single thread and its ordering.
   */
  public static void processOnSingleThreadBackground (Runnable runnable){
    processOnBackground(runnable);
  }
  public static <T> ListenableFuture<T> processOnBackground (Callable<T> callable) {
    return responseExecutor.submit(callable);
  }

}
