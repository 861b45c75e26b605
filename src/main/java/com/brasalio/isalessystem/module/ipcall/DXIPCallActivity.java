/*
 * Shows a confirmation dialog asking whether to keep contacting a customer and, on confirmation,
 * hands the call data to FloatingViewService. Call data arrives either as a serialized IPCallBean
 * extra or as separate string extras, which getIntentData assembles into one bean. The cancel
 * button saves the bean's progress through IPCallModule.saveInfoProgress2 with its mark text
 * cleared. The continue button starts the service and then does the same save, unless
 * FloatingViewService.isCall is already set, in which case it only closes. Every exit goes through
 * the overridden finish, which adds a fade animation.
 */
package com.brasalio.isalessystem.module.ipcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.service.FloatingViewService;
import com.brasalio.isalessystem.module.ipcall.utils.IPCallModule;
import com.brasalio.isalessystem.module.ipcall.utils.listener.OnCallingEndListener;

/**
 * 类描述：电销电话Activity
 */

public class DXIPCallActivity extends Activity implements View.OnClickListener {
    private TextView title, message;
    private Button yes, no;
    private OnCallingEndListener onCallingEndListener;
    private String mainPhone;
    private String cusPhone;
    private String channel;
    private String orgCode;
    private String staffNumber;
    private String customerId;
    private String salecom;
    private String staffNumberOnly;
    private String gender;
    private String cusName;
    private String staffName;
    /**
     * Set only in getIntentData and read by onClick; once getIntentData has run it always holds a
     * bean, because the else branch builds one when no serialized bean was sent.
     */
    private IPCallBean ipCallBean;
    private String markText;
    private String callState;
    private boolean isAnswer = false;
    private String progress;
    private String rsaPubKey;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dx_ipcall);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // dismiss the screen.
        setFinishOnTouchOutside(false);
        getIntentData();
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);
        no.setText("取消");
        yes.setText("继续");
        no.setOnClickListener(this);
        yes.setOnClickListener(this);
        message.setText("是否继续联系此客户");
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A serialized bean takes priority; when one is present, none of the individual string
        // extras are read.
        IPCallBean bean = (IPCallBean) intent.getSerializableExtra("IPCallBean");
        if (bean != null) {
            ipCallBean = bean;
        } else {
            mainPhone = intent.getStringExtra("MAINPHONE");
            cusPhone = intent.getStringExtra("CUSPHONE");
            channel = intent.getStringExtra("CHANNEL");
            orgCode = intent.getStringExtra("ORGCODE");
            staffNumber = intent.getStringExtra("STAFFNUMBER");
            customerId = intent.getStringExtra("CUSTOMERID");
            salecom = intent.getStringExtra("SALECOM");
            staffNumberOnly = intent.getStringExtra("STAFFNUMBERONLY");
            gender = intent.getStringExtra("GENDER");
            cusName = intent.getStringExtra("CUSNAME");
            staffName = intent.getStringExtra("STAFFNAME");
            markText = intent.getStringExtra("MARKTEXT");
            callState = intent.getStringExtra("CALLSTATE");
            progress = intent.getStringExtra("PROGRESS");
            rsaPubKey = intent.getStringExtra("RSAPUBKEY");
            remark = intent.getStringExtra("REMARK");

            // url holds a mipmap resource id chosen from gender: "1" gives boy, "0" gives girl,
            // and anything else, including a missing extra (null), keeps nosex. Comparing against
            // the literal first keeps a null gender from throwing.
            int url = R.mipmap.nosex;
            if ("1".equals(gender)) {
                url = R.mipmap.boy;
            } else if ("0".equals(gender)) {
                url = R.mipmap.girl;
            }
            // Arguments follow the constructor's order, where staffNumberOnly comes before
            // customerId. Start, end and last times begin as "0" and isAnswer as false. The key
            // and gender are set afterwards because the constructor has no parameters for them.
            ipCallBean = new IPCallBean(mainPhone, cusPhone, channel, orgCode, staffNumber,
                    staffNumberOnly, customerId, salecom, staffName, cusName, "0",
                    "0", url, "0", false);
            ipCallBean.setRsaPubKey(rsaPubKey);
            ipCallBean.setGender(gender);
        }
    }

    /**
     * Left empty so the back key cannot close the dialog without going through a button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel still persists progress before closing.
            case R.id.no:
                if (ipCallBean != null) {
                    //修改拨号状态
                    ipCallBean.setMarkText("");
                    new IPCallModule().saveInfoProgress2(ipCallBean);
                }
                finish();
                break;
            case R.id.yes:
                if (ipCallBean != null) {
                    // When the service's static call flag is already set, the dialog closes
                    // without starting a service or saving progress.
                    if (FloatingViewService.isCall) {
                        finish();
                    } else {
                        // A fresh bean copies the identity fields and resets the times to "0" and
                        // isAnswer to false. rsaPubKey and gender are copied by setter because the
                        // constructor does not take them. markText, callState, progress, remark
                        // and callTime are left unset on the copy.
                        IPCallBean bean = new IPCallBean(ipCallBean.getMainPhone(), ipCallBean.getCusPhone(),
                                ipCallBean.getChannel(), ipCallBean.getOrgCode(),
                                ipCallBean.getStaffNumber(), ipCallBean.getStaffNumberOnly(),
                                ipCallBean.getCustomerId(),
                                ipCallBean.getSalecom(),
                                ipCallBean.getStaffName(), ipCallBean.getCusName(), "0",
                                "0", ipCallBean.getUrl(), "0", false);
                        bean.setRsaPubKey(ipCallBean.getRsaPubKey());
                        bean.setGender(ipCallBean.getGender());
                        Intent intent = new Intent(DXIPCallActivity.this, FloatingViewService.class);
                        intent.putExtra("IPCallBean", bean);
                        DXIPCallActivity.this.startService(intent);
                        //修改拨号状态
                        ipCallBean.setMarkText("");
                        // The original bean is the one saved here, not the copy sent to the
                        // service.
                        new IPCallModule().saveInfoProgress2(ipCallBean);
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭时使用淡入淡出动画
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() directly to affect this exit, and every
        // close path in onClick ends here.
        overridePendingTransition(R.anim.ip_fade_in, R.anim.ip_fade_out);
    }
}
