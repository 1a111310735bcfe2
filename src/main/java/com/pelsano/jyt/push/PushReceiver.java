/*
 * Receives JPush broadcasts and, only while UserSession.hasChildren() is true, branches on the
 * intent action; each branch logs, and a custom message is passed to handlePushMessage. That
 * method reads MsgType from the extras JSON, sends an in-app broadcast for types 0 and 1, and
 * stores a PushReceiverModel back into the bundle. It then posts a single status-bar notification
 * whose tap opens MainActivityGroup carrying all the bundle's extras. The notification ID comes
 * from the tail of the JPush message ID.
 */
package com.pelsano.jyt.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.jpush.android.api.JPushInterface;

import com.pelsano.jyt.R;
import com.pelsano.jyt.activity.MainActivityGroup;
import com.pelsano.jyt.model.PushReceiverModel;

import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.UserSession;

/**
 * 接收 JPush 推送广播，并把自定义消息显示为通知栏通知
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtil.debug("JPush", "接收到推送广播 - " + intent.getAction() + ", extras: "
				+ bundleToString(bundle));

		// Every action, including registration, is ignored when this is false; only the debug log
		// above still runs.
		if (UserSession.hasChildren()) {
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				LogUtil.debug("JPush", "接收到推送注册广播Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				LogUtil.debug("JPush", "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

				// Only custom messages produce a notification here; JPush-built notifications
				// arrive as ACTION_NOTIFICATION_RECEIVED and are only logged.
				handlePushMessage(context, bundle);

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				LogUtil.debug("JPush", "接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				LogUtil.debug("JPush", "用户点击打开了通知");

				// 上报通知已被打开
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				LogUtil.debug("JPush", "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else {
				LogUtil.debug("JPush", "未注册的推送action - " + intent.getAction());
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID is stored as an int, so getString would not return it; every
			// other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handlePushMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extrasInfo = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtil.debug("JPush", "message:" + message);
		LogUtil.debug("JPush", "extras:" + extrasInfo);
		try {
			JSONObject jsonObject = new JSONObject(extrasInfo);
			if (jsonObject != null) {
				PushReceiverModel model = new PushReceiverModel();
				// getInt throws if MsgType is absent or not numeric; the catch below then skips
				// the model, but the notification is still posted.
				int msgType = jsonObject.getInt("MsgType");
				model.setMsgType(msgType);

				if (msgType == 0) {// 教师消息推送
					LogUtil.debug("JPush", "教师消息推送，发送广播");
					context.sendBroadcast(new Intent(
							"KEY_PUSH_MSG_ACTION"));
				} else if (1 == msgType) {// 打卡推送
					LogUtil.debug("JPush", "打卡推送，发送广播");
					context.sendBroadcast(new Intent(
							"KEY_PUSH_SIGN_ACTION"));
				} else if (3 == msgType) {
					// Only type 3 carries a MsgId, so other types leave the model's MsgId unset.
					int msgId = jsonObject.getInt("MsgId");
					model.setMsgId(msgId);
				}
				model.setMsgContent(message);
				// Must happen before the bundle is copied into the launch intent, so the opened
				// activity can read the model under KEY_PUSH_MSG_MODEL.
				bundle.putSerializable("KEY_PUSH_MSG_MODEL", model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		// Keeps at most the last 8 characters so the value fits an int: a 12-character ID keeps
		// characters 4 to 11, while a 9-character ID is kept whole.
		if (msgId.length() > 9) {
			msgId = msgId.substring(msgId.length() - 8);
		}

		// 自定义通知栏通知
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				message, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Android reads this as alternating off/on times in milliseconds: wait 0, vibrate 100,
		// pause 200, vibrate 300.
		notification.vibrate = new long[] { 0, 100, 200, 300 };

		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");

		Intent intent = new Intent();
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		// Copies every JPush extra plus the attached model into the activity intent.
		intent.putExtras(bundle);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, MainActivityGroup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new message replaces the extras of the
		// existing PendingIntent instead of creating a separate one.
		PendingIntent launch = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder keeps the icon, ticker, flags, vibration and sound set above, and adds
		// the title, text and tap action.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("通知").setContentText("信息:" + message).setContentIntent(launch).build();
		// Clears earlier notifications so only the newest message is shown.
		notificationManager.cancelAll();

		// 以消息ID的末尾数字作为通知ID
		notificationManager.notify(Integer.valueOf(msgId).intValue(), notification);
	}
}
