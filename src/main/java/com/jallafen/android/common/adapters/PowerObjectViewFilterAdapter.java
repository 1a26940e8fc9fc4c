/*
 * Adds keyword filtering to a list adapter, with each item deciding for itself whether it matches
 * the keyword. filter does its work on a shared single-thread executor: it builds the list of
 * matching items, has the subclass sort that list, then posts it to the main thread. On the main
 * thread the posted list replaces mFilterObjects and the views are refreshed. getCount and getItem
 * read mFilterObjects under the same lock, while getDataCount gives the parent's unfiltered count.
 * FilterModel's filtering flag is set when a filter starts and cleared when its results are
 * published.
 */
package com.jallafen.android.common.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class PowerObjectViewFilterAdapter<LIST_CLASS extends ArrayList<OBJECT_CLASS>, OBJECT_CLASS extends PowerObjectViewFilterAdapter.Filterable, VIEW_CLASS extends View> extends PowerObjectViewAdapter<LIST_CLASS, OBJECT_CLASS, VIEW_CLASS> {

    public interface Filterable {
        boolean filter(String keyword);
    }

    /**
     * This executor is static, so every instance shares one worker thread. Runs happen one at a
     * time in the order they were submitted, so their results are posted in that order too.
     */
    protected static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * cancel(false) only drops this task if it has not started yet; a run already in progress
     * finishes and publishes its results.
     */
    private Future previousTask;
    protected String mPreviousKeyword;
    /**
     * This is the list that is shown, and it starts empty, so getCount is 0 until setObjects runs
     * or a filter result arrives.
     */
    protected LIST_CLASS mFilterObjects = (LIST_CLASS) new ArrayList<OBJECT_CLASS>();
    /**
     * This lock guards mFilterObjects, which the worker thread copies and the main thread
     * replaces.
     */
    private final Object FILTERED_OBJECTS = new Object();

    protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public PowerObjectViewFilterAdapter(Class<VIEW_CLASS> viewClass) {
        super(viewClass);
    }

    public PowerObjectViewFilterAdapter(Class<VIEW_CLASS> viewClazz, LIST_CLASS objects) {
        super(viewClazz, objects);
    }

    @Override
    public void setObjects(LIST_CLASS objects) {
        super.setObjects(objects);
        // A new data set is shown in full and unfiltered, because mFilterObjects is pointed at the
        // list passed in.
        this.mFilterObjects = objects;
    }

    public void filter(final String keyword) {
        FilterModel.instance.setFiltering(true);
        if (previousTask != null) {
            previousTask.cancel(false);
        }
        previousTask = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The keyword is stored in this same normalized form at the end of the run, so the
                // prefix test below compares like with like.
                String lcKeyword = StringUtils.stringSanitize(keyword).trim().toLowerCase();
                // An empty keyword or list is filtered too, so the full list comes back and the flag clears
                if (mObjects != null) {
                    //Check if it can be searched on the current list, or need to traverse main list
                    boolean search_mObjects = true;
                    ArrayList<OBJECT_CLASS> lcSearchList = null;
                    if (StringUtils.stringNotNullOrEmpty(mPreviousKeyword)) {
                        //we can perform the search on prev results
                        if (lcKeyword.startsWith(mPreviousKeyword)) {
                            synchronized (FILTERED_OBJECTS) {
                                // The copy is taken under the lock, so the main thread can replace
                                // mFilterObjects while this list is being scanned.
                                lcSearchList = new ArrayList<OBJECT_CLASS>(mFilterObjects);
                            }
                            search_mObjects = false;
                        }
                    }

                    if (search_mObjects) {
                        lcSearchList = new ArrayList<OBJECT_CLASS>(mObjects);
                    }

                    ArrayList<OBJECT_CLASS> filteredList = new ArrayList<>();
                    if (StringUtils.stringNotNullOrEmpty(lcKeyword)) {
                        for (OBJECT_CLASS obj : lcSearchList) {
                            boolean filter = obj.filter(lcKeyword);
                            if (filter) {
                                filteredList.add(obj);
                            }
                        }
                    } else {
                        // An empty keyword never passes the prefix test against a non-empty
                        // previous keyword, so here the list is a full copy of mObjects.
                        filteredList = lcSearchList;
                    }

                    // The subclass sort runs on the executor thread, not on the main thread.
                    sort((LIST_CLASS) filteredList, lcKeyword);

                    final ArrayList<OBJECT_CLASS> finalFilteredList = filteredList;
                    // Replacing the list and notifying the adapter happen on the main thread,
                    // where the list view reads the adapter.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FILTERED_OBJECTS) {
                                mFilterObjects = (LIST_CLASS) finalFilteredList;
                            }
                            FilterModel.instance.setFiltering(false);
                            notifyDataSetChanged();
                        }
                    });

                }
                mPreviousKeyword = lcKeyword;
            }
        });
    }

    public abstract void sort(LIST_CLASS object, String keyword);

    /**
     * Returns the parent's count, bypassing the filtered getCount override below.
     */
    public int getDataCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        synchronized (FILTERED_OBJECTS) {
            return mFilterObjects.size();
        }
    }

    @Override
    public OBJECT_CLASS getItem(int position) {
        synchronized (FILTERED_OBJECTS) {
            return mFilterObjects.get(position);
        }
    }

    public String getPreviousKeyword() {
        return mPreviousKeyword;
    }
}
