package com.lorretor.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * A path in the cache directory that is the same for the same url: the url's CRC-64 and its
     * last path segment, cut to maxNameLength characters.
     */
    public static String createFilePathWithCRC(Context context, String url, int maxNameLength) {
        // The CRC keeps urls with equal last segments apart; a url with no path gives "null" as
        // its segment.
        String name = Long.toHexString(StringUtils.Crc64Long(url)) + "-" + Uri.parse(url).getLastPathSegment();
        if (name.length() > maxNameLength) {
            // Cutting the end keeps the CRC, which comes first in the name.
            name = name.substring(0, maxNameLength);
        }
        return new File(context.getCacheDir(), name).getPath();
    }
}
