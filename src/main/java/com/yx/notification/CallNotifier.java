/*
 * Posts and removes two call notifications: an in-call one with a compact layout plus, from Jelly
 * Bean on, an expanded layout with answer and hang-up buttons, and a calling one that shows a
 * caller-supplied time string. A lazily created singleton keeps the NotificationManager in a
 * static field. That field is taken from the client's context at construction or from the first
 * context passed to a show method. The in-call layouts are cached between calls and dropped only
 * by the cancel methods, while showCalling builds a new layout every time.
 */
package com.yx.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.yx.receiver.USDKCommonNotificationReceiver;
import com.yx.ytx.call.client.USDKCallClient;
import com.belromex.call.utils.ResourceFinder;

import java.util.Date;

public class CallNotifier {
	/**
	 * Posting again with the same id replaces the notification. NotificationCanceller cancels by
	 * the same two values, so they must stay equal.
	 */
	private static final int IN_CALL_NOTIFY_ID = 0x3001;
	private static final int CALLING_NOTIFY_ID = 0x3002;

	private static CallNotifier instance = null;
	private static NotificationManager notificationManager = null;
	/**
	 * Kept across showInCallWithTips calls. Texts and images are set only when supplied, so a
	 * missing name or photo leaves the previous one visible until a cancel method clears these
	 * views.
	 */
	private RemoteViews smallView;
	private RemoteViews bigView;

	private CallNotifier() {
		// The client's context may still be null here. In that case notificationManager(Context)
		// fills the field on the first show.
		if (notificationManager == null && USDKCallClient.getInstance().getContext() != null) {
			notificationManager = (NotificationManager) USDKCallClient.getInstance().getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/** The manager, taken from the given context when the client had none at construction. */
	private static NotificationManager notificationManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public static CallNotifier getInstance() {
		if (instance == null) {
			instance = new CallNotifier();
		}
		return instance;
	}

	public void showInCall(Context context, String callerName,
			Bitmap callerBitmap, String activityClassName) {
		if (context == null) {
			return;
		}
		// Passes a fixed, non-empty tip, so the resource fallback in showInCallWithTips is never
		// reached from here.
		String msg = "正在通过畅联进行免费通话";

		showInCallWithTips(context, callerName, msg, callerBitmap,
				activityClassName);
	}

	@SuppressLint("NewApi")
	public void showInCallWithTips(Context context, String callerName,
			String tips, Bitmap callerBitmap, String activityClassName) {
		if (context == null) {
			return;
		}

		// 构建notify消息
		// 获取将要显示在notify所对应的viewgroup
		if (smallView == null) {
			smallView = new RemoteViews(context.getPackageName(),
					ResourceFinder.getLayoutId(context, "uxin_call_sdk_notify_call_small"));
		}
		if (!TextUtils.isEmpty(callerName)) {
			// 用户号码
			smallView.setTextViewText(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_name", "id"),
					callerName);
		}
		if (callerBitmap != null) {
			// 用户头像
			smallView.setImageViewBitmap(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_in_call_iv_head_default", "id"),
					callerBitmap);
		}
		if (TextUtils.isEmpty(tips)) {
			smallView.setTextViewText(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_tips", "id"),
					ResourceFinder.getString(context, "uxin_call_sdk_incall_tips"));
		} else {
			smallView.setTextViewText(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_tips", "id"),
					tips);
		}

		// 当前时间
		Date date = new Date();
		CharSequence timeStr;
		// The pattern follows the device's 24-hour setting. The time shown is when the
		// notification was built, not when the call began.
		if (DateFormat.is24HourFormat(context)) {
			timeStr = DateFormat.format("kk:mm", date.getTime());
		} else {
			timeStr = DateFormat.format("hh:mm", date.getTime());
		}
		smallView.setTextViewText(
				ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_time", "id"),
				timeStr);

		Intent notifyIntent = new Intent();
		notifyIntent.setClassName(context.getPackageName(),
				activityClassName);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with no extras; this is the tap target for the whole notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				activityClassName);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FROM_NOTIFICATION", false);
		// Request codes keep the PendingIntents apart. Intent matching ignores extras, so under
		// FLAG_UPDATE_CURRENT a shared code would let the answer button's FROM_NOTIFICATION=true
		// overwrite the false used here.
		PendingIntent pi = PendingIntent.getActivity(context, 10105, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		smallView.setOnClickPendingIntent(
				ResourceFinder.getIdentifier(context, "uxin_call_sdk_small_top_container", "id"),
				pi);
		// 设置notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker("畅联电话").setAutoCancel(true)
				.setSmallIcon(ResourceFinder.getDrawableId(context, "uxin_call_sdk_in_call_iv_head_default"))
				.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		// This assignment replaces every flag the builder set, leaving only FLAG_NO_CLEAR, so the
		// notification stays until its id is cancelled.
		notification.flags = Notification.FLAG_NO_CLEAR;

		// 仅在 JELLY_BEAN 及以上构建大视图
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Reached only from Jelly Bean on, where expanded layouts exist. On older devices
			// bigView stays null and only the small layout is attached.
			if (bigView == null) {
				bigView = new RemoteViews(context.getPackageName(),
						ResourceFinder.getLayoutId(context, "uxin_call_sdk_notify_call_big"));
			}

			if (!TextUtils.isEmpty(callerName)) {
				// 用户号码
				bigView.setTextViewText(
						ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_big_tv_name", "id"),
						callerName);
			}
			if (callerBitmap != null) {
				// 用户头像
				bigView.setImageViewBitmap(
						ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_big_iv_head", "id"),
						callerBitmap);
			}
			// 当前时间
			bigView.setTextViewText(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_big_tv_time", "id"),
					timeStr);

			Intent intent5 = new Intent();
			intent5.setClassName(context.getPackageName(),
					activityClassName);
			intent5.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent5.putExtra("FROM_NOTIFICATION", false);
			// Same request code and an identical intent as the small view's body tap, so both
			// resolve to one PendingIntent.
			PendingIntent pi2 = PendingIntent.getActivity(context, 10105,
					intent5, PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_big_top_container", "id"),
					pi2);
			Intent intent6 = new Intent();
			intent6.setClassName(context.getPackageName(),
					activityClassName);
			intent6.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent6.putExtra("FROM_NOTIFICATION", true);
			// Its own code, 10106, keeps this true-valued extra from being replaced by the false
			// one under 10105.
			PendingIntent pi3 = PendingIntent.getActivity(context, 10106,
					intent6, PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_big_layout_answer", "id"),
					pi3);// 接听

			try {
				// Hang-up goes to a broadcast receiver under its own action and code 10107, not to
				// the activity, so tapping it opens no screen.
				Intent intent7 = new Intent(context, USDKCommonNotificationReceiver.class);
				intent7.setAction(USDKCommonNotificationReceiver.HANGUP_CALL);
				PendingIntent pi4 = PendingIntent.getBroadcast(context, 10107,
						intent7, PendingIntent.FLAG_UPDATE_CURRENT);
				bigView.setOnClickPendingIntent(
						ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_big_layout_hangup", "id"),
						pi4);// 挂断
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Assigned after build(), these layouts replace whatever the builder would show; bigView
		// is null before Jelly Bean.
		notification.contentView = smallView;
		notification.bigContentView = bigView;
		notificationManager(context).notify(IN_CALL_NOTIFY_ID, notification);
	}

	public void showCalling(Context context, String callerName,
			Bitmap callerBitmap, String time, String activityClassName) {
		if (context == null) {
			return;
		}

		// 构建notify消息
		RemoteViews callingView = new RemoteViews(context.getPackageName(),
				ResourceFinder.getLayoutId(context, "uxin_call_sdk_notify_call_small"));
		if (!TextUtils.isEmpty(callerName)) {
			// 用户号码
			callingView.setTextViewText(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_name", "id"),
					callerName);
		}
		if (callerBitmap != null) {
			// 用户头像
			callingView.setImageViewBitmap(
					ResourceFinder.getIdentifier(context, "uxin_call_sdk_in_call_iv_head_default", "id"),
					callerBitmap);
		}

		// The tip always comes from the calling-tips resource, while the time is shown exactly as
		// the caller formatted it.
		callingView.setTextViewText(
				ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_tips", "id"),
				ResourceFinder.getString(context, "uxin_call_sdk_incall_calling_tips"));

		// 用户通话时间
		callingView.setTextViewText(
				ResourceFinder.getIdentifier(context, "uxin_call_sdk_notify_small_tv_time", "id"),
				time);

		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				activityClassName);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FROM_NOTIFICATION", false);
		PendingIntent pi = PendingIntent.getActivity(context, 10105, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		callingView.setOnClickPendingIntent(
				ResourceFinder.getIdentifier(context, "uxin_call_sdk_small_top_container", "id"),
				pi);
		Intent notifyIntent = new Intent();
		notifyIntent.setClassName(context.getPackageName(),
				activityClassName);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker("畅联电话").setAutoCancel(true)
				.setSmallIcon(ResourceFinder.getDrawableId(context, "uxin_call_sdk_in_call_iv_head_default"))
				.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;

		notification.contentView = callingView;
		notificationManager(context).notify(CALLING_NOTIFY_ID, notification);
	}

	public void cancelInCall() {
		// Dropping the cached views makes the next showInCallWithTips inflate fresh layouts, so an
		// old name or photo cannot reappear.
		if (bigView != null) {
			bigView = null;
		}
		if (smallView != null) {
			smallView = null;
		}
		// Null only when no show method has run, since each one sets the field before posting; in
		// that case there is nothing to cancel.
		if (notificationManager != null) {
			notificationManager.cancel(IN_CALL_NOTIFY_ID);
		}
	}

	public void cancelCalling() {
		// Also drops the in-call views, so an in-call notification shown later is rebuilt from
		// scratch.
		if (bigView != null) {
			bigView = null;
		}
		if (smallView != null) {
			smallView = null;
		}
		if (notificationManager != null) {
			notificationManager.cancel(CALLING_NOTIFY_ID);
		}
	}
}
