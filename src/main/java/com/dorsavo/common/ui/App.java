/*
 * Application subclass that exposes itself through a static instance set in onCreate, writes
 * string preferences, and releases up to two sound resources when the system reports low memory.
 */
package com.dorsavo.common.ui;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.dorsavo.common.LogUtil;

public class App extends Application {
	/**
	 * Stays null until onCreate has run, so getInstance returns null before then.
	 */
	private static App instance;
	private final String logTag = "App";
	private SoundResource primarySound = null;
	private SoundResource secondarySound = null;
	private long timestamp=0;
	private String pendingKey=null;
	private Activity currentActivity=null;
	
	public static App getInstance() {
		return instance;
	}

	
	/**
	 * Writes into the preference file named "huibo".
	 */
	public void putHuiboString(String key, String value){
		putPreferenceString("huibo", key, value);		
	}
	

	/**
	 * Opens the named file in private mode on each call. commit writes synchronously before
	 * returning, and its boolean result is ignored.
	 */
	public void putPreferenceString(String preference, String key, String value){
		SharedPreferences setting = getSharedPreferences(preference, MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(key, value);
		editor.commit();				
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
		instance = this;

		LogUtil.e(logTag, "Develop by: http://www.devteam.example/");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Both sounds start as null, so each one is checked before it is released.
		if(null != primarySound)
			primarySound.release();
		if(null != secondarySound)
			secondarySound.release();
		LogUtil.e(logTag,"System is running low on memory"); 
	}
}
