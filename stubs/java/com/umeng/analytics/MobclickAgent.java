/*
 * Stand-in for the analytics SDK's entry point (com.umeng.analytics.MobclickAgent), which no
 * package registry serves. It declares only the calls the app makes and accepts them; nothing is
 * collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
