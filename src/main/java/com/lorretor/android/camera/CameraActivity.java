package com.lorretor.android.camera;

import android.app.Activity;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Base activity for taking photos.
 */
public class CameraActivity extends Activity {

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for.
     */
    public static int getExifOrientation(String path) {
        try {
            // A missing tag counts as normal. Flipped or transposed orientations, and unreadable
            // files, give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
