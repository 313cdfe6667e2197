package com.evvorix.msis.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads the fonts in assets/fonts once and hands out the cached Typeface by name.
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context context, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
				cache.put(name, typeface);
			}
			return cache.get(name);
		}
	}
}
