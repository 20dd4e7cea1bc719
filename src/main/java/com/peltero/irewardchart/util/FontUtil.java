/*
 * Loads the Roboto bold and regular typefaces from the app's assets, at most once each, and caches
 * them for reuse.
 */
package com.peltero.irewardchart.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
	private static Typeface mBoldFont;
	private static Typeface mRegularFont;
	
	/**
	 * The context is used only on the first call, when the asset is loaded.
	 */
	public static Typeface getRobotoBoldFont(Context ctx){
		if(mBoldFont == null){
			mBoldFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Bold.ttf");
		}
		return mBoldFont;
	}

	public static Typeface getRobotoRegularFont(Context ctx){
		if(mRegularFont == null){
			mRegularFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");
		}
		return mRegularFont;
	}

}
