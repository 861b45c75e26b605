/*
 * Shows a full-screen popup that asks for a verification code for the given phone number and
 * reports what the user does to an OnVerifyCodeListener. The constructor inflates the layout,
 * starts a 120-second countdown and wires the click and text handlers. A Timer thread decrements
 * the shared second counter once a second and posts messages to a Handler, which shows the
 * remaining time or re-enables the resend label at zero. Typed text is kept trimmed in codeStr and
 * handed over on commit, and dismiss stops the timer before closing.
 */
package com.brasalio.isalessystem.module.ipcall.utils.ppw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.utils.listener.OnVerifyCodeListener;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodePpw extends PopupWindow {
    private LinearLayout dismissTopLayout;
    private LinearLayout dismissBottomLayout;
    private LinearLayout commitLayout;
    private TextView msgTv;
    private EditText codeEdt;
    private TextView resentCodeTv;
    private OnVerifyCodeListener onVerifyCodeListener;
    private View view;
    private Context mContext;
    private String phone, codeStr;
    private Timer timer;
    private TimerTask task;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * popup. The timer thread sends it what 0 to show the remaining seconds with resend disabled,
     * and what 1 to enable resend with its label.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resentCodeTv.setEnabled(false);
                    // Pads single digits so the label keeps two digits: 9 shows as 09s, while 15
                    // shows as 15s.
                    if (second < 10) {
                        resentCodeTv.setText("0" + second + "s");
                    } else {
                        resentCodeTv.setText(second + "s");
                    }
                    break;
                case 1:
                    resentCodeTv.setEnabled(true);
                    resentCodeTv.setText("重新发送");
                    break;
            }
        }
    };
    /**
     * Remaining seconds, written by the timer thread and read by the handler; each newTask resets
     * it to 120.
     */
    private int second = 120;

    @SuppressLint("InflateParams")
    public VerifyCodePpw(Activity mContext, String phone) {
        super(mContext);
        this.mContext = mContext;
        this.phone = phone;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.verify_code_ppw, null);

        dismissTopLayout = view.findViewById(R.id.verify_code_ppw_dismiss_top_ll);
        dismissBottomLayout = view.findViewById(R.id.verify_code_ppw_dismiss_bottom_ll);
        msgTv = view.findViewById(R.id.verify_code_ppw_msg_tv);
        codeEdt = view.findViewById(R.id.verify_code_ppw_code_edt);
        resentCodeTv = view.findViewById(R.id.verify_code_ppw_resent_tv);
        commitLayout = view.findViewById(R.id.verify_code_ppw_commit_ll);

        // Stays disabled until the countdown reaches zero, since newTask below starts the
        // countdown at once.
        resentCodeTv.setEnabled(false);

        newTask();
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.QRCodeAnim);
        // The alpha byte is zero, so the background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x000000);
        setBackgroundDrawable(dw);
        createParamater();
    }

    public void setOnVerifyCodeListener(OnVerifyCodeListener onVerifyCodeListener) {
        this.onVerifyCodeListener = onVerifyCodeListener;
    }

    private void createParamater() {

        dismissTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes even with no listener; here a listener hears OnDisMissClick
                // before OnDisMissView, the reverse of the bottom area.
                if (onVerifyCodeListener != null) {
                    onVerifyCodeListener.OnDisMissClick();
                    onVerifyCodeListener.OnDisMissView();
                }
                dismiss();
            }
        });

        dismissBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onVerifyCodeListener != null) {
                    onVerifyCodeListener.OnDisMissView();
                    onVerifyCodeListener.OnDisMissClick();
                }
                dismiss();
            }
        });

        initSpannableText();

        codeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored trimmed so commit sees the code without surrounding spaces.
                codeStr = editable.toString().trim();
            }
        });

        resentCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, tapping resend does nothing, not even restart the
                // countdown.
                if (onVerifyCodeListener != null) {
                    newTask();
                    onVerifyCodeListener.OnReSentClick();
                }
            }
        });

        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or never-typed input is set to an empty string and never reaches the
                // listener.
                if (TextUtils.isEmpty(codeStr)) {
                    codeStr = "";
                } else if (onVerifyCodeListener != null) {
                    onVerifyCodeListener.OnCommitClick(codeStr);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initSpannableText() {
        // Requires a phone string of at least 10 characters. For an 11-character number it shows
        // characters 3 to 5, four asterisks, then the final character.
        String msg = "为了保证通话安全我们将向你的手机" + phone.substring(3, 6) + "****" + phone.substring(10, phone.length()) + "发送一条短信,请注意查收";
        SpannableString spannableString = new SpannableString(msg);
        // Colours phone.length() - 3 characters from the end of the prefix. For 11 characters that
        // is 8, exactly the 3 + 4 + 1 characters of the masked number.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5722")), ("为了保证通话安全我们将向你的手机").length(), ("为了保证通话安全我们将向你的手机").length() + phone.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTv.setText(spannableString);
    }


    /**
     * Restarts the countdown at 120. A timer is created only if none exists, so after dismiss a
     * new one is built, and any previous task is cancelled so only one task ticks. With zero delay
     * and a 1000 ms period, the first tick runs at once and shows 119s.
     */
    public void newTask() {
        second = 120;
        if (timer == null) {
            timer = new Timer();
        }
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                // Decrements before checking, so reaching 0 switches to the resend state; later
                // ticks keep sending 1 until the task is cancelled.
                second--;
                if (second <= 0) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    @Override
    public void dismiss() {
        // The countdown ends with the popup, so the timer no longer holds it and its activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }

    public void show(View parentView) {
        // Centred on the parent's window and shifted upward by the dimen_176dp size.
        showAtLocation(parentView, Gravity.CENTER, 0, -(int) mContext.getResources().getDimension(R.dimen.dimen_176dp));
    }

}
