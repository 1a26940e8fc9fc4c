/*
 * Keeps a list lazily loaded from a private app file by Java serialization, and writes the whole
 * list back after each change unless a caller passes shouldSave false. getData loads or creates
 * the list, and every mutator goes through it before saving. Inserts skip elements already present
 * by equals, so the list acts as an ordered set. Public methods lock the instance, and save is
 * reentered from getData under that lock.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.UnhandledError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public abstract class MultiObjectCache<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS> {

    private LIST_CLASS mData;

    private String mFileName;
    private Class mListClass;

    public MultiObjectCache(String filename, Class listClass) {
        mFileName = filename;
        mListClass = listClass;
    }

    public synchronized LIST_CLASS getData() {
        if (mData == null) {
            try {
                //pull data from disk
                mData = (LIST_CLASS) new ObjectInputStream(Application.getInstance().openFileInput(mFileName)).readObject();
                // A file that holds a serialized null, as setData(null) writes, lands here and is
                // replaced by a fresh list that is written back.
                if (mData == null) {
                    mData = (LIST_CLASS) Class.forName(mListClass.getName()).newInstance();
                    save();
                }
            } catch (Throwable t) {
                // Any read failure, such as no file on first use or an incompatible stored class,
                // falls back to an empty list built by the list class's no-argument constructor
                // and saves it at once.
                try {
                    mData = (LIST_CLASS) Class.forName(mListClass.getName()).newInstance();
                } catch (Throwable t2) {
                    throw new RuntimeException("List Class of Type: " + mListClass.getName() + " does not have default constructor");
                }
                save();
            }
        }
        return mData;
    }

    public synchronized void save() {
        ObjectOutputStream objectOS = null;
        try {
            objectOS = new ObjectOutputStream(Application.getInstance().openFileOutput(mFileName, Context.MODE_PRIVATE));
            objectOS.writeObject(mData);
        } catch (Throwable t) {
            UnhandledError.throwRuntimeException("Cache of: " + mFileName + " failed to save");
        } finally {
            close(objectOS);
        }
    }

    private void close(ObjectOutputStream objectOS) {
        if (objectOS == null) {
            return;
        }
        try {
            objectOS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each element is inserted at index 0 in turn, so a batch ends up reversed: prepending [a, b,
     * c] to [x] gives [c, b, a, x]. Elements already cached, or repeated within the batch, are
     * skipped.
     */
    public synchronized void prependAll(LIST_CLASS data) {
        List<OBJECT_CLASS> cache = getData();
        for (OBJECT_CLASS object : data) {
            if (!cache.contains(object)) {
                cache.add(0, object);
            }
        }
        save();
    }


    public synchronized void prepend(OBJECT_CLASS object) {
        prepend(object, true);
    }

    public synchronized void prepend(OBJECT_CLASS object, boolean shouldSave) {
        List<OBJECT_CLASS> cache = getData();
        if (!cache.contains(object)) {
            cache.add(0, object);
        }
        if(shouldSave) {
            save();
        }
    }


    /**
     * Keeps batch order: appending [a, b, c] to [x] gives [x, a, b, c], with duplicates skipped as
     * in prependAll.
     */
    public synchronized void appendAll(LIST_CLASS data) {
        List<OBJECT_CLASS> cache = getData();
        for (OBJECT_CLASS object : data) {
            if (!cache.contains(object)) {
                cache.add(object);
            }
        }
        save();
    }


    public synchronized void append(OBJECT_CLASS object) {
        append(object, true);
    }
    public synchronized void append(OBJECT_CLASS object, boolean shouldSave) {
        List<OBJECT_CLASS> cache = getData();
        if (!cache.contains(object)) {
            cache.add(object);
        }
        if(shouldSave) {
            save();
        }
    }

    public synchronized OBJECT_CLASS getItem(int i) {
        return getData().get(i);
    }

    public synchronized OBJECT_CLASS remove(int pos, boolean shouldSave) {
        List<OBJECT_CLASS> cache = getData();
        OBJECT_CLASS o = cache.remove(pos);
        if(shouldSave) {
            save();
        }
        return o;
    }

    public synchronized void setData(LIST_CLASS data) {
        mData = data;
        save();
    }

    public synchronized boolean isEmpty() {
        return getData() == null || getData().isEmpty();
    }

    public synchronized int size() {
        return getData().size();
    }

    public synchronized void clear() {
        // Deletes the file rather than saving, so the next getData finds no file and recreates and
        // writes an empty list.
        mData = null;
        Application.getInstance().deleteFile(mFileName);
    }
}
