/*
 * Builds the SMS-code login screen in code as one vertical column: back text, phone field, code
 * field, get-code text and login button. The host adds getContentView() to its window and attaches
 * its own click handlers to the three views returned by the getters; the phone and code are read
 * back trimmed. The get-code text also shows the resend countdown: setCountTextShow overwrites it
 * with the seconds left, and changeHintTextShow puts the first label back.
 */
package com.yx.widget;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SMS-code login screen, built in code: back, phone number, code with its "get code" text
 * (which shows the resend countdown), and the login button.
 */
public class USDKLoginView {
    /**
     * The constructor and changeHintTextShow both use this constant, so the restored label always
     * matches the first one.
     */
    private static final String GET_CODE_TEXT = "获取验证码";
    private final LinearLayout contentView;
    private final TextView backBtn;
    private final EditText phoneEdit;
    private final EditText codeEdit;
    private final TextView notReceivedText;
    private final Button btnLogin;

    public USDKLoginView(Activity activity) {
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        backBtn = new TextView(activity);
        backBtn.setText("返回");
        phoneEdit = new EditText(activity);
        phoneEdit.setHint("手机号码");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = new EditText(activity);
        codeEdit.setHint("验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        notReceivedText = new TextView(activity);
        notReceivedText.setText(GET_CODE_TEXT);
        btnLogin = new Button(activity);
        btnLogin.setText("登录");
        // Children are added in display order, from top to bottom.
        contentView.addView(backBtn);
        contentView.addView(phoneEdit);
        contentView.addView(codeEdit);
        contentView.addView(notReceivedText);
        contentView.addView(btnLogin);
    }

    public View getContentView() {
        return contentView;
    }

    public View getBtnLogin() {
        return btnLogin;
    }

    public View getNotReceivedText() {
        return notReceivedText;
    }

    public View getBackBtn() {
        return backBtn;
    }

    public void setLoginPhoneNo(String phone) {
        phoneEdit.setText(phone);
    }

    public String getLoginPhoneNo() {
        // The value is trimmed, so spaces around the number are dropped; an empty field gives an
        // empty string.
        return phoneEdit.getText().toString().trim();
    }

    public String getLoginCheckPass() {
        return codeEdit.getText().toString().trim();
    }

    /**
     * Back to "get code" once the countdown is over.
     */
    public void changeHintTextShow() {
        notReceivedText.setText(GET_CODE_TEXT);
    }

    /**
     * The seconds left before a new code can be asked for.
     */
    public void setCountTextShow(String seconds) {
        // The caller passes only the number and the fixed suffix is appended here. The countdown
        // text stays on screen until changeHintTextShow is called.
        notReceivedText.setText(seconds + "秒后重新获取");
    }
}
