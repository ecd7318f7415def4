/*
 * Stand-in for the OpenUDID library, which no registry serves: one random id per install, kept
 * in the app's SharedPreferences so that every later start gives the same one.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
