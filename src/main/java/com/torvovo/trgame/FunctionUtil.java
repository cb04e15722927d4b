/*
 * Holds one eagerly built shared instance whose PackageName stays null until getkey is handed a
 * Context, after which it holds that context's package name.
 */
package com.torvovo.trgame;

import android.content.Context;

/** Keeps the game's package name, which the pay verification sends. */
public class FunctionUtil {
	private static final FunctionUtil instance = new FunctionUtil();
	public String PackageName;

	public static FunctionUtil getInstance() {
		return instance;
	}

	public void getkey(Context context) {
		PackageName = context.getPackageName();
	}
}
