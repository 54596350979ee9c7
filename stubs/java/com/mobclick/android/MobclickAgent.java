package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics agent, which can't be had here: it records and sends nothing.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
