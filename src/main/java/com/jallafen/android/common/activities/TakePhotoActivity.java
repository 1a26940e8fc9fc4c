package com.jallafen.android.common.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jallafen.android.common.BuildConfig;
import com.jallafen.android.common.caches.TakePhotoCache;
import com.lorretor.android.camera.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the device's camera app into a file of the app cache, then lets the user crop
 * it in AdjustPhotoActivity. Ends with RESULT_OK and the cropped photo in TakePhotoCache, or with
 * RESULT_CANCELED when the camera or the crop is cancelled.
 */
public class TakePhotoActivity extends CameraActivity {

    private static final int CAPTURE_REQUEST = 1;
    private static final int ADJUST_REQUEST = 2;

    private File mPhotoFile;

    public static Intent getCameraIntent(Context context) {
        return new Intent(context, TakePhotoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always the same file in the cache dir, so it is found again after recreation.
        mPhotoFile = new File(getCacheDir(), "camera.jpg");
        if (savedInstanceState == null) {
            // Only on first creation a stale photo is removed, so the length check after capture
            // passes only for a new one; after recreation the file may hold the photo being
            // returned.
            mPhotoFile.delete();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match the FileProvider declared in the manifest; the write grant
            // lets the camera app write to the content URI.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", mPhotoFile));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(capture, CAPTURE_REQUEST);
            } catch (ActivityNotFoundException e) {
                // With no camera app the activity ends as cancelled.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK) {
            // A camera app that ignores EXTRA_OUTPUT returns a small bitmap instead
            if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                try {
                    FileOutputStream out = new FileOutputStream(mPhotoFile);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // File.length is 0 for a missing file, so this passes only when the camera or the
            // bitmap fallback wrote something.
            if (mPhotoFile.length() > 0) {
                // The file name is reused, so the bitmap of an earlier photo must not be taken
                TakePhotoCache.getSharedInstance().setBitMap(null);
                Intent adjust = new Intent(this, AdjustPhotoActivity.class);
                adjust.putExtra("photo", mPhotoFile.getPath());
                startActivityForResult(adjust, ADJUST_REQUEST);
                return;
            }
        }
        // The crop's result is passed through; a cancelled or empty capture ends as cancelled.
        setResult(requestCode == ADJUST_REQUEST ? resultCode : RESULT_CANCELED);
        finish();
    }
}
