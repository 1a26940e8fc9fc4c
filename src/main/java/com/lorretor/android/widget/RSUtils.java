package com.lorretor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSUtils {

	/**
	 * Create a BLURRED VERSION of the provided bitmap.
	 * 
	 * @param bmp
	 *            - the image to be blurred
	 * @param ds
	 *            - the factor to downsample the image before blurring which
	 *            makes the blur faster.
	 * @param blurRadius
	 *            - the blur radius
	 * @return - the blurred bitmap
	 */
	public static Bitmap blur(Context c, Bitmap bmp, float ds, float blurRadius) {

		/* scale down the bitmap based on the scale factor */
		Bitmap small_bitmap = Bitmap.createScaledBitmap(bmp,
				Math.round(bmp.getWidth() * ds),
				Math.round(bmp.getHeight() * ds), false);
		// A second bitmap is made as the blur target so the input allocation is not written over.
		Bitmap output_bitmap = Bitmap.createBitmap(small_bitmap);

		/*
		 * we setup the data to use RenderScript
		 */
		RenderScript rs = RenderScript.create(c);
		// U8_4 is the 8-bit RGBA element for ARGB_8888 bitmaps.
		ScriptIntrinsicBlur intrinsic_blur = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));

		/* Create the in/out Allocation data pointers for the bitmaps */
		Allocation input = Allocation.createFromBitmap(rs, small_bitmap);
		Allocation output = Allocation.createFromBitmap(rs, output_bitmap);

		/*
		 * Setup the radius and input/output buffers then perform the blur
		 * operation and send results to output buffer.
		 */
		intrinsic_blur.setRadius(blurRadius);
		intrinsic_blur.setInput(input);
		intrinsic_blur.forEach(output);

		/*
		 * Copy the allocated data (which is blurred) to memory referenced by
		 * output_bitmap, then clean up the RenderScript data.
		 */
		output.copyTo(output_bitmap);
		// Only the RenderScript context is destroyed; the allocations and script are not destroyed
		// here.
		rs.destroy();

		return output_bitmap;
	}

}
