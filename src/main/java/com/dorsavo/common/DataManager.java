/*
 * Both references are final, so a DataManager stays tied to one Context and one DbHelper for its
 * whole life.
 */
package com.dorsavo.common;

import android.content.Context;

/**
 * Keeps the context and the DbHelper it was built with.
 */
public class DataManager {
	private final Context context;
	private final DbHelper helper;

	public DataManager(Context context, DbHelper helper) {
		this.context = context;
		this.helper = helper;
	}
}
