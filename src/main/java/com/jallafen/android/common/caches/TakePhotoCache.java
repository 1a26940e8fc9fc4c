/*
 * Holds one decoded photo bitmap and the path it came from, shared through a lazily created
 * instance. getBitMap returns the held bitmap when the path matches. Otherwise it decodes the file
 * at the new path, sampled down toward the screen width, and keeps that result.
 */
package com.jallafen.android.common.caches;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.CameraUtils;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;

public class TakePhotoCache {

    private static TakePhotoCache cache;
    private String photoPath;
    private Bitmap mBitMap;

    public static TakePhotoCache getSharedInstance() {
        if (cache == null) {
            cache = new TakePhotoCache();
        }
        return cache;
    }

    public TakePhotoCache() {
    }

    public void setBitMap(Bitmap bitmap) {
        this.mBitMap = bitmap;
    }

    public Bitmap getBitMap(String photoPath) {
        // A bitmap set through setBitMap while no path is stored is returned for any path asked
        // for.
        if (mBitMap != null && (this.photoPath == null || this.photoPath.equals(photoPath))) {
            return mBitMap;
        }
        this.photoPath = photoPath;

        int sampleSize = 1;
        Resources res = Application.getInstance().getResources();

        // Decode image size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Setting all three densities to the device density means BitmapFactory applies no density
        // scaling.
        opt.inDensity = res.getDisplayMetrics().densityDpi;
        opt.inScreenDensity = res.getDisplayMetrics().densityDpi;
        opt.inTargetDensity = res.getDisplayMetrics().densityDpi;
        opt.inPurgeable = true;

        //get file descriptor for path
        FileDescriptor fd= null;
        try {
            fd = new RandomAccessFile(photoPath, "r").getFD();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mBitMap = BitmapFactory.decodeFileDescriptor(fd, null, opt);
        // The screen width is passed for both required dimensions, and opt carries the size found
        // by the first decode.
        sampleSize = CameraUtils.calculateInSampleSize(opt, res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().widthPixels);

        // Decode with inSampleSize
        opt.inSampleSize = sampleSize;
        mBitMap = BitmapFactory.decodeFileDescriptor(fd, null, opt);

        return mBitMap;
    }

    public Bitmap getBitMap(){
        return mBitMap;
    }

    public String getPhotoPath(){
        return photoPath;
    }
}
