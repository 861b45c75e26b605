/*
 * Builds an AlertDialog step by step: setters store the title, message, number and buttons, and
 * show joins the message and number into the dialog's text at that moment.
 */
package com.belromex.call.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Offers to place the call through the phone's own dialler: title, message and number, a cancel
 * and a call button.
 */
public class CallbackDialog {
    private final AlertDialog.Builder builder;
    /**
     * Empty defaults let show run even when setMessage or setPhoneNumber is never called.
     */
    private String message = "";
    private String phoneNumber = "";

    public CallbackDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Has the same effect as setNegativeButton, so a later call to either replaces the listener.
     */
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        setNegativeButton(listener);
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton("取消", listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public AlertDialog show() {
        // Setters called after show do not change the open dialog; a message "Call back?" and
        // number "123" show as two lines.
        builder.setMessage(phoneNumber.isEmpty() ? message : message + "\n" + phoneNumber);
        return builder.show();
    }
}
