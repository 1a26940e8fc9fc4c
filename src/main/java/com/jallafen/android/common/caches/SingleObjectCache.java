/*
 * Caches one serializable object in memory, backed by a private app file read at construction and
 * rewritten by setData or save. A failed load only logs and leaves the object null, and getData
 * retries the load on each call while it stays null. Setting null deletes the file instead of
 * writing it. Loading goes through a stream that rewrites stored class names to current ones.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.FZLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class SingleObjectCache<OBJECT_CLASS extends Serializable> {

    /**
     * Package-visible so subclasses in this package can put a value here before getData runs.
     */
    OBJECT_CLASS mObject;
    protected String mFile;

    public SingleObjectCache(String fileName) {
        mFile = fileName;
        fetchData();
    }

    protected OBJECT_CLASS fetchData() {
        if (mObject == null) {
            try {
                //pull data from disk
                ObjectInputStream is= new CachedObjectInputStream(Application.getInstance().openFileInput(mFile));
                mObject = (OBJECT_CLASS) is.readObject();
            } catch (Throwable t) {
                // Errors, including a missing file on first use, are only logged, and the caller
                // sees null.
                FZLog.d("SingleObjectCache", getClass() + " :" + t.getMessage());
            }
        }
        return mObject;
    }

    public OBJECT_CLASS getData() {
        return mObject == null ? fetchData() : mObject;
    }

    public void setData(OBJECT_CLASS object) {
        mObject = object;
        if (mObject == null) {
            erase();
        } else {
            save();
        }
    }

    public void erase() {
        mObject = null;
        Application.getInstance().deleteFile(mFile);
    }


    public void save() {
        try {
            ObjectOutputStream objectOS = new ObjectOutputStream(Application.getInstance().openFileOutput(mFile, Context.MODE_PRIVATE));
            objectOS.writeObject(mObject);
            objectOS.close();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Checks only the in-memory object, not whether the file exists.
     */
    public boolean hasData() {
        return mObject != null;
    }


    /**
     * Maps class names of older cached objects to their current classes.
     */
    private class CachedObjectInputStream extends ObjectInputStream {
        public CachedObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass resultClassDescriptor = super.readClassDescriptor(); // initially streams descriptor

            String className = resultClassDescriptor.getName();
            // Names containing weighttraining are mapped to the common package, and .WTObject to
            // .AppObject, before the local class is looked up.
            if(className.contains("weighttraining")) {
                className = className.replace("weighttraining", "common");
            }

            if(className.contains(".WT")){
                className = className.replace(".WTObject", ".AppObject");
            }
            Class localClass = Class.forName(className); // the class in the local JVM that this descriptor represents.
            // Returns the descriptor of the resolved local class in place of the streamed one.
            resultClassDescriptor = ObjectStreamClass.lookup(localClass);

            return resultClassDescriptor;
        }
    }

}
