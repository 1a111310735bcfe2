/*
 * Gives every screen a short toast helper, click throttling shared by all screens, and one
 * broadcast hook. onCreate registers a single receiver for the actions in actionFilter plus the
 * cache action, and routes each received intent to onBroadcastAction. onDestroy unregisters that
 * receiver. saveCache sends a broadcast limited to this app's package, so every live screen built
 * on this class gets the key and value through the same hook. Subclasses must add their own
 * actions before calling super.onCreate, because the filter is read when the receiver is
 * registered.
 */
package com.pelsano.framework.app;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面基类: 提示、广播动作的注册与分发、saveCache 的值的分发、点击防抖
 */
public class QJActivityBase extends ActivityGroup {

	/** saveCache 发出的广播, 每个界面都接收 */
	private static final String ACTION_SAVE_CACHE = "com.pelsano.framework.app.ACTION_SAVE_CACHE";
	private static final String EXTRA_CACHE_KEY = "cache_key";
	private static final String EXTRA_CACHE_VALUE = "cache_value";

	/** 不带时间窗口的防抖方法使用的窗口(毫秒) */
	private static final int DEFAULT_CLICK_INTERVAL = 1000;

	/** 每个防抖 key 上一次执行的时间 */
	private static final Map<String, Long> lastClickTimes = new HashMap<String, Long>();

	/**
	 * 要接收的广播动作, 在 super.onCreate 之前加入(直接加入或通过 registerActions)
	 */
	protected IntentFilter actionFilter = new IntentFilter();

	private BroadcastReceiver actionReceiver;

	/** 点击动作 */
	public interface ClickAction {
		void run();
	}

	/**
	 * 同一个 key 在 interval 毫秒内只执行一次 action
	 */
	public static void throttleClick(String key, int interval, ClickAction action) {
		// elapsedRealtime counts from boot and ignores wall-clock changes, so changing the clock
		// cannot block or unblock a click.
		long now = SystemClock.elapsedRealtime();
		synchronized (lastClickTimes) {
			Long last = lastClickTimes.get(key);
			// Example with interval 1000: a run at 5000 stores 5000. A click at 5600 is dropped
			// (600 < 1000) and leaves the stored time unchanged. A click at 6000 runs. The map is
			// static, so one key throttles across every screen.
			if (last != null && now - last.longValue() < interval) {
				return;
			}
			lastClickTimes.put(key, Long.valueOf(now));
		}
		// The action runs outside the lock, so a slow action does not hold up clicks on other
		// keys.
		action.run();
	}

	/** 同一个 key 在 DEFAULT_CLICK_INTERVAL 毫秒内只执行一次 action */
	protected void throttleClick(String key, ClickAction action) {
		throttleClick(key, DEFAULT_CLICK_INTERVAL, action);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** 注册要接收的广播动作(在 super.onCreate 之前调用) */
	protected void registerActions(String[] actions) {
		for (String action : actions) {
			actionFilter.addAction(action);
		}
	}

	/**
	 * 把 value 以 key 发给所有界面的广播钩子 onBroadcastAction
	 */
	public void saveCache(String key, String value) {
		Intent intent = new Intent(ACTION_SAVE_CACHE);
		// Setting the package keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CACHE_KEY, key);
		intent.putExtra(EXTRA_CACHE_VALUE, value);
		sendBroadcast(intent);
	}

	/**
	 * 广播钩子, 子类覆盖它并调用 super。data 是 saveCache 的值, 或广播的 extras。
	 */
	protected void onBroadcastAction(String action, Object data) {
	}

	/** ActivityGroup 把 onActivityResult 转给当前界面时调用 */
	public void onGroupActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionFilter.addAction(ACTION_SAVE_CACHE);
		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_SAVE_CACHE.equals(action)) {
					// For cache broadcasts the key goes in the action slot and the value as data,
					// so the hook handles them like an ordinary action.
					QJActivityBase.this.onBroadcastAction(intent.getStringExtra(EXTRA_CACHE_KEY),
							intent.getStringExtra(EXTRA_CACHE_VALUE));
				} else {
					QJActivityBase.this.onBroadcastAction(action, intent.getExtras());
				}
			}
		};
		registerReceiver(actionReceiver, actionFilter);
	}

	@Override
	protected void onDestroy() {
		// Clearing the field stops a repeated call from unregistering a receiver that is no longer
		// registered, which the platform rejects with an exception.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		super.onDestroy();
	}
}
