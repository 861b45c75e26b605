/*
 * Cancels the two call notifications by id without posting anything. The ids must match
 * CallNotifier's, and the manager comes from the client's context when the singleton is first
 * created.
 */
package com.yx.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.yx.ytx.call.client.USDKCallClient;

public class NotificationCanceller {
	private static final int IN_CALL_NOTIFY_ID = 0x3001;
	private static final int CALLING_NOTIFY_ID = 0x3002;

	private static NotificationCanceller instance = null;
	private static NotificationManager notificationManager = null;

	private NotificationCanceller() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) USDKCallClient.getInstance().getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public static NotificationCanceller getInstance() {
		if (instance == null) {
			instance = new NotificationCanceller();
		}
		return instance;
	}

	/**
	 * 取消来电通知
	 */
	public void cancelInCall() {
		notificationManager.cancel(IN_CALL_NOTIFY_ID);
	}

	/**
	 * 取消正在通话中通知
	 */
	public void cancelCalling() {
		notificationManager.cancel(CALLING_NOTIFY_ID);
	}

}
