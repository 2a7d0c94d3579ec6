/*
 * Holds a unit conversion: dips2Px scales by display density, so 3 dips at density 1.5 give 4.5,
 * rounded to 5 pixels.
 */
package com.zalravio.wilda.utils;

import android.content.Context;

public class Utils {
	private static final String TAG = "WildAUtils";

	/**
	 * Density-independent pixels to the screen's pixels, rounded.
	 */
	public static int dips2Px(int dips, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dips * density);
	}
}
