/*
 * Stand-in for the JPush push service, which cannot run here: the registration id is made once at
 * random for this install and kept in SharedPreferences; onResume and onPause do nothing (the real
 * ones only count sessions).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {
	private static final String PREFS = "jpush_stand_in";
	private static final String KEY = "registration_id";

	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = Long.toHexString(new SecureRandom().nextLong());
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
