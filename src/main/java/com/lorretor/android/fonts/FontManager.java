/*
 * Hands out Typefaces from one process-wide instance and caches each one after its first lookup.
 * Lookups that fail return Typeface.DEFAULT without caching it, so they are tried again on the
 * next call.
 */
package com.lorretor.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    private static FontManager mSharedInstance;
    HashMap<String, Typeface> mFontMap = new HashMap<>();

    /**
     * The instance is created on first use.
     */
    public static FontManager getSharedInstance() {
        if (mSharedInstance == null)
            mSharedInstance = new FontManager();

        return mSharedInstance;
    }

    /**
     * The name is tried first as an asset path, then as a system font family in the NORMAL style.
     */
    public Typeface getTypeface(final Context context, final String name) {
        // Both getTypeface overloads share one cache; the second overload adds the style to the
        // key.
        if (mFontMap.containsKey(name)) {
            return mFontMap.get(name);
        } else {
            try {
                Typeface font = Typeface.createFromAsset(context.getAssets(), name);
                mFontMap.put(name, font);
                return font;
            } catch (Throwable t) {
                try {
                    Typeface font = Typeface.create(name, Typeface.NORMAL);
                    mFontMap.put(name, font);
                    return font;
                } catch (Throwable t2) {
                }
            }


        }

        // This is reached only when both attempts throw; the default is not cached, so the next
        // call retries the lookup.
        return Typeface.DEFAULT;
    }

    /**
     * Unlike the Context overload, this one never looks in the assets; the name is used only as a
     * family name.
     */
    public Typeface getTypeface(final String name, int type) {
        // Each style of a family is cached under its own key.
        String key = name + "#" + type;
        if (mFontMap.containsKey(key)) {
            return mFontMap.get(key);
        } else {
            try {
                Typeface font = Typeface.create(name, type);
                mFontMap.put(key, font);
                return font;
            } catch (Throwable t) {

            }
        }

        return Typeface.DEFAULT;
    }
}
