/*
 * Each test alarm adds one to the static counter, logs it, and re-arms the one-shot alarm, so it
 * repeats every ping interval.
 */
package com.yx.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.ytx.call.log.Logger;

public class USDKTestReceiver extends BroadcastReceiver {
	public static long COUNT = 0l;
	@Override
	public void onReceive(Context context, Intent intent) {
		COUNT++;
		Logger.infoWithTag("TAG_TEST", "USDKTestReceiver COUNT="+COUNT);
		USDKTest.startTestBrocast(context);
	}

}
