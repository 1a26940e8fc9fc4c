package com.lorretor.android.widgets;

import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretor.android.fonts.FontManager;

public class TypefacedUtils {

	/**
	 * Applies the typeface attribute if set, else the font "family-variant.format" when all three
	 * parts are set; otherwise the view keeps its typeface.
	 */
	public static void applyAttributes(AttributeSet attrs, TextView view, String typeface,
			String fontFamily, String fontVariant, String fontFormat) {
		String fontName = null;
		if (typeface != null) {
			fontName = typeface;
		} else if (fontFamily != null && fontVariant != null && fontFormat != null) {
			// Example: family "Sans", variant "Bold" and format "ttf" give "Sans-Bold.ttf". A
			// typeface argument wins even when all three parts are set.
			fontName = fontFamily + "-" + fontVariant + "." + fontFormat;
		}

		if (fontName != null) {
			view.setTypeface(FontManager.getSharedInstance().getTypeface(view.getContext(), fontName));
		}
	}
}
