/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry here
 * serves: the update check logs that it ran and always answers that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "update only on wifi " + onlyWifi);
	}

	public static void update(Context context) {
		Log.i(TAG, "update check: no update");
	}
}
