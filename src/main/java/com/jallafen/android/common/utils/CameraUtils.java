package com.jallafen.android.common.utils;

import android.graphics.BitmapFactory;

public class CameraUtils {
	
	/**
	 * Returns a power of two for BitmapFactory.Options.inSampleSize, and it is 1 when the image
	 * already fits. For example, 4000x3000 with a request of 1000x750 gives 2, and 4 would halve
	 * it to exactly 1000x750, which fails the strict greater-than test.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The loop only doubles while both halved sides stay above the request, so a very small
		// reqWidth or reqHeight can never push the decoded image below the requested size.
		if (height > reqHeight || width > reqWidth) {
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((height / 2)/inSampleSize > reqHeight && (width / 2)/inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
