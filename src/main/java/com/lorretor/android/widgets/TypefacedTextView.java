package com.lorretor.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretor.android.fonts.FontManager;
import com.lorretor.android.typefaceviews.R;

/**
 * TextView whose typeface comes from the layout attributes or from the setters.
 */
public class TypefacedTextView extends TextView {

	/**
	 * Layout inflation uses this constructor, so the XML font attributes are applied here.
	 */
	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TypefacedTextView(Context context) {
		// Does not call init, so this constructor applies no font.
		super(context);
	}

	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Public, so it can also be called later, for example on a view made in code.
	 */
	public void init(Context c, AttributeSet attrs) {

		// Skipped in the layout editor so no font loading runs in the preview.
		if (isInEditMode())
			return;

		// Without attrs nothing is read, and the typeface stays as the TextView set it.
		if (attrs != null) {
			// A default style attribute and resource of 0 mean that no default style adds values
			// here.
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.TypefacedTextView, 0, 0);

			/* read the font attributes provided by the user */
			String typefaceIndex = a
					.getString(R.styleable.TypefacedTextView_typeface);

			// getString returns null for any attribute not set in the layout.
			String fontFamilyIndex = a
					.getString(R.styleable.TypefacedTextView_fontFamily);

			String fontVariantIndex = a
					.getString(R.styleable.TypefacedTextView_fontVariant);

			String fontFormatIndex = a
					.getString(R.styleable.TypefacedTextView_fontFormat);

			/* done with the attributes array, recycle it */
			a.recycle();

			/* see if we can apply a font */
			TypefacedUtils.applyAttributes(attrs, this, typefaceIndex,
					fontFamilyIndex, fontVariantIndex, fontFormatIndex);
		}
	}

	/**
	 * A null font resets the view to Typeface.DEFAULT; otherwise FontManager looks the name up,
	 * e.g. "Roboto-Bold.ttf".
	 */
	public void setFontName(String font) {
		if (font != null)
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(),
					font));
		else
			setTypeface(Typeface.DEFAULT);
	}

	public void setFont(String fontFamily, String fontVariant,
			String fontFormat) {
		if (fontFamily != null && fontVariant != null && fontFormat != null) {
			// e.g. "Roboto", "Bold", "ttf" gives "Roboto-Bold.ttf". Any null part falls back to
			// the default typeface.
			String fontName = fontFamily + "-" + fontVariant + "." + fontFormat;
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(),
					fontName));
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * This will provide the user another way to loading fonts from the app.
	 * 
	 * @param font
	 *            - name of the font file. fontFamily + "-" + fontVariant + "."
	 *            + fontFormat
	 * @param fontVariant
	 *            - italic, bold, black, etc
	 */
	public void setFontName(String font, int fontVariant) {
		// A null font ignores fontVariant and resets the view to Typeface.DEFAULT.
		if (font != null)
			setTypeface(FontManager.getSharedInstance().getTypeface(font,
					fontVariant));
		else
			setTypeface(Typeface.DEFAULT);
	}
}
