/*
 * Loads a native library by absolute path: the app's native library directory joined to the
 * platform-mapped file name, so "game" becomes libgame.so on Android.
 */
package com.jaldetix.update;

import android.content.Context;

import java.io.File;

public class SharedLibraryLoader {

	//从应用自己的动态库目录加载lib<name>.so
	public static void loadLibrary(String name, Context ctx) {
		System.load(ctx.getApplicationInfo().nativeLibraryDir + File.separator + System.mapLibraryName(name));
	}
}
