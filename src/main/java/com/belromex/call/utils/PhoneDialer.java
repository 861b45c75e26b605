/*
 * Opens the system dialler with a number filled in.
 */
package com.belromex.call.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a number to the phone's own dialler.
 */
public class PhoneDialer {

    public static void call(Context context, String number) {
        dial(context, number);
    }

    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // ACTION_DIAL does not place the call; NEW_TASK lets a context that is not an activity
        // start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
