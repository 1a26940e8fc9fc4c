package com.jallafen.android.common.providers;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.activeandroid.content.ContentProvider;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressWarnings("unused")
public class PDFProvider extends ContentProvider
{
    public static String getURIString(final String fileLocation)
    {
        return "content://" + Application.getInstance().getPackageName()+ "/" + fileLocation;
    }

    public static Uri getURI(final String fileLocation)
    {
        return Uri.parse(getURIString(fileLocation));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        String fileLocation = uri.toString().replace("content://" + Application.getInstance().getPackageName()+ "/", "");
        if (fileLocation == null)
            throw new IllegalArgumentException("Not a Path");

        File file = new File(fileLocation);
        int m = 0;
        // Only "r", "rw" and "rwt" are accepted; any other mode, such as "w", throws.
        if ("r".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("rw".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_WRITE;
        } else if ("rwt".equals(mode)) {
            m = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Invalid mode");
        }
        return ParcelFileDescriptor.open(file, m);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        AssetFileDescriptor fd = null;
        String fileLocation = uri.toString().replace("content://" + Application.getInstance().getPackageName()+ "/", "");
        if (fileLocation.startsWith("http")) {
            fileLocation = FileUtils.createFilePathWithCRC(getContext(), fileLocation, 128);
        }
        try {
            File pdfFile = new File(fileLocation);
            // Offset 0 with UNKNOWN_LENGTH exposes the whole file from its start.
            fd = new AssetFileDescriptor(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (Throwable e1)
        {
            try {
                // The second attempt treats the same path as an asset name; if it also fails, fd
                // stays null and null is returned.
                fd = Application.getInstance().getAssets().openFd(fileLocation);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            e1.printStackTrace();
        }
        return fd;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }
}
