/*
 * Turns an ended call's IPCallBean into save-customer-mark requests sent through
 * ApiClient.saveCusMark. saveInfoProgress builds a "SALE_PROCESS" record from the bean's mark,
 * call state and progress. saveInfoResult builds a "DIAL_RESULT" record whose text spells out the
 * duration parsed from lastTime; in both, any lastTime other than "00:00" counts as answered "y".
 * These two send through saveMarkV2 with the caller's subscriber, while the "2" variants go
 * through saveMarkV2_2, which only logs the outcome. Both senders turn missing fields into "",
 * RSA-encrypt the two phone numbers with the bean's public key, prefix the remark and attach
 * HostUserUtil.TOKEN.
 */
package com.brasalio.isalessystem.module.ipcall.utils;

import android.text.TextUtils;

import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.IpCallSaveCusMark;
import com.brasalio.isalessystem.common.utils.RSAUtils;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallRequestBean;
import com.brasalio.isalessystem.module.ipcall.utils.listener.IIPCallControl;
import com.brasalio.isalessystem.user.HostUserUtil;

import rx.Subscriber;

public class IPCallModule implements IIPCallControl.IPCallModule {
    @Override
    public void saveInfoProgress(IPCallBean mIpCallBean, Subscriber<IpCallSaveCusMark> subscriber) {

        String answerState = "n";
        // Only the exact string "00:00" gives "n". Any other lastTime, including null, gives "y".
        if (!"00:00".equals(mIpCallBean.getLastTime())){//接听
            answerState = "y";
        }else {
            answerState = "n";
        }

        String markText = "";
        if (TextUtils.isEmpty(mIpCallBean.getMarkText())){
            markText = "";
        }else {
            markText = mIpCallBean.getMarkText();
        }
        String callState = "";
        if (TextUtils.isEmpty(mIpCallBean.getCallState())){
            callState = "";
        }else {
            callState = mIpCallBean.getCallState();
        }

        String progress = "";
        if (TextUtils.isEmpty(mIpCallBean.getProgress())){
            progress = "";
        }else {
            progress = mIpCallBean.getProgress();
        }

        IPCallRequestBean requestBean;
        // An empty mark sends empty text. A mark other than "已接听" becomes "添加标签:" plus the mark,
        // so "X" gives "添加标签:X". Exactly "已接听" also appends "," and the progress text.
        requestBean = TextUtils.isEmpty(markText)?
                        new IPCallRequestBean(mIpCallBean, ""+markText, callState, "SALE_PROCESS", answerState)
                        :
                  !"已接听".equals(markText)&&!TextUtils.isEmpty(markText)?
                          new IPCallRequestBean(mIpCallBean, "添加标签:"+markText, callState, "SALE_PROCESS", answerState):
                  new IPCallRequestBean(mIpCallBean, "添加标签:"+markText+","+progress, callState, "SALE_PROCESS", answerState);


        // The caller's subscriber receives the server result or the error.
        saveMarkV2(requestBean,0,subscriber);
    }
    @Override
    public void saveMarkV2_2(IPCallRequestBean bean, int requestOrigin) {
        // Returns silently when either the request or its inner call bean is null; no request is
        // made.
        if (bean == null){
            return;
        }
        IPCallBean ipCallBean = bean.getIpCallBean();
        if (ipCallBean == null){
            return;
        }

        String staffNumber = "";
        String customerId = "";
        String markText = "";
        String type = "";
        String isAnswerd = "";
        String callTime = "";
        String orgCode = "";
        String staffName = "";
        String cusName = "";
        String RSAMainPhone = "";
        String RSACusPhone = "";
        String callState = "";
        String startTime = "";
        String endTime = "";
        String lastTime = "";
        String notes = "";

        staffNumber = TextUtils.isEmpty(ipCallBean.getStaffNumber())?"":ipCallBean.getStaffNumber();
        customerId = TextUtils.isEmpty(ipCallBean.getCustomerId())?"":ipCallBean.getCustomerId();
        markText = TextUtils.isEmpty(bean.getMarkText())?"":bean.getMarkText();
        type = TextUtils.isEmpty(bean.getType())?"":bean.getType();
        isAnswerd = TextUtils.isEmpty(bean.getIsAnswer())?"":bean.getIsAnswer();
        callTime = TextUtils.isEmpty(ipCallBean.getCallTime())?"":ipCallBean.getCallTime();
        orgCode = TextUtils.isEmpty(ipCallBean.getOrgCode())?"":ipCallBean.getOrgCode();
        staffName = TextUtils.isEmpty(ipCallBean.getStaffName())?"":ipCallBean.getStaffName();
        cusName = TextUtils.isEmpty(ipCallBean.getCusName())?"":ipCallBean.getCusName();
        RSAMainPhone = TextUtils.isEmpty(ipCallBean.getMainPhone())?"":ipCallBean.getMainPhone();

        MyLog.wtf("IPCallModule", "RSAMainPhone : "+RSAMainPhone);

        // Each phone number is encrypted only when non-empty; an empty one is sent as "". The key
        // argument falls back to "" when the bean has none.
        if (!TextUtils.isEmpty(RSAMainPhone))
        {
            RSAMainPhone = RSAUtils.encryptData2String(RSAMainPhone, TextUtils.isEmpty(ipCallBean.getRsaPubKey())?"":ipCallBean.getRsaPubKey());
            MyLog.wtf("IPCallModule", "RSAMainPhone : "+RSAMainPhone);
        }
        RSACusPhone = TextUtils.isEmpty(ipCallBean.getCusPhone())?"":ipCallBean.getCusPhone();
        MyLog.wtf("IPCallModule", "RASCusPhone : "+RSACusPhone);

        if (!TextUtils.isEmpty(RSACusPhone))
        {
            RSACusPhone = RSAUtils.encryptData2String(RSACusPhone, TextUtils.isEmpty(ipCallBean.getRsaPubKey())?"":ipCallBean.getRsaPubKey());
            MyLog.wtf("IPCallModule", "RASCusPhone : "+RSACusPhone);
        }


        callState = TextUtils.isEmpty(bean.getCallState())?"":bean.getCallState();
        startTime = TextUtils.isEmpty(ipCallBean.getStartTime())?"":ipCallBean.getStartTime();
        endTime = TextUtils.isEmpty(ipCallBean.getEndTime())?"":ipCallBean.getEndTime();
        lastTime = TextUtils.isEmpty(ipCallBean.getLastTime())?"":ipCallBean.getLastTime();

        // Notes stay empty without a remark; otherwise the remark is sent with the "备注: " prefix.
        notes = TextUtils.isEmpty(ipCallBean.getRemark())?"":"备注: "+ipCallBean.getRemark();

        String tokens = TextUtils.isEmpty(HostUserUtil.TOKEN)?"":HostUserUtil.TOKEN;

        // The inline subscriber only logs the result or the error message, so callers of
        // saveMarkV2_2 get no callback.
        ApiClient.subscribe(ApiClient.getInstance().saveCusMark(staffNumber, customerId, markText, type, isAnswerd, callTime, orgCode, staffName, cusName,
                RSAMainPhone, RSACusPhone, callState, startTime, endTime, lastTime, notes,tokens),new Subscriber<IpCallSaveCusMark>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                MyLog.wtf("IPCallModule", "jdoe save result: ip break comming"+throwable.getMessage());
            }

            @Override
            public void onNext(IpCallSaveCusMark ipCallSaveCusMark) {
                MyLog.wtf("IPCallModule", "jdoe save result: ip break comming"+ipCallSaveCusMark.toString());
                MyLog.wtf("IPCallModule", ipCallSaveCusMark.toString());
            }
        });
    }

    @Override
    public void saveInfoResult(IPCallBean mIpCallBean, Subscriber<IpCallSaveCusMark> subscriber) {

        if (mIpCallBean == null){
            return;
        }
        String resultStatus = "";
        String answered = "";

        if (!"00:00".equals(mIpCallBean.getLastTime())){//接听
            answered = "y";
            String lastTime = TextUtils.isEmpty(mIpCallBean.getLastTime())?"":mIpCallBean.getLastTime();
            // The duration is read from lastTime's colon-separated parts. "00:42" gives
            // "...通话时长42秒", "01:05" gives "...01分05秒", and "1:02:03" uses the hours form. Any
            // other part count leaves resultStatus empty.
            String[] times = lastTime.split(":");
            if (times.length == 2){
                if ("00".equals(times[0])){
                    resultStatus = "外呼建立成功"+";通话时长"+times[1]+"秒";
                }else {
                    resultStatus = "外呼建立成功"+";通话时长"+times[0]+"分"+times[1]+"秒";
                }

            }
            if (times.length == 3){
                resultStatus = "外呼建立成功"+";通话时长"+times[0]+"小时"+times[1]+"分"+times[2]+"秒";
            }
        }else {
            answered = "n";
            // An unanswered call always reports a duration of 0 seconds.
            resultStatus ="外呼建立成功"+";通话时长"+"0秒";
        }

        String callStatus = "";
        // The call status text follows the answered flag: "n" gives "未接听", otherwise "已接听".
        if ("n".equals(answered)){
            callStatus = "未接听";
        }else {
            callStatus = "已接听";
        }

        // The request has type "DIAL_RESULT", the duration text as its mark and the answered flag.
        IPCallRequestBean requestBean = new IPCallRequestBean(mIpCallBean, ""+resultStatus, callStatus, "DIAL_RESULT", answered);

        saveMarkV2(requestBean,0,subscriber);
    }

    @Override
    public void saveMarkV2(IPCallRequestBean bean, int from, Subscriber<IpCallSaveCusMark> subscriber) {

        // The subscriber is never called when the request or its call bean is null.
        if (bean != null){
            IPCallBean ipCallBean = bean.getIpCallBean();
            if (ipCallBean != null)
            {

                String staffNumber = "";
                String customerId = "";
                String markText = "";
                String type = "";
                String isAnswerd = "";
                String callTime = "";
                String orgCode = "";
                String staffName = "";
                String cusName = "";
                String RSAMainPhone = "";
                String RSACusPhone = "";
                String callState = "";
                String startTime = "";
                String endTime = "";
                String lastTime = "";
                String notes = "";

                staffNumber = TextUtils.isEmpty(ipCallBean.getStaffNumber())?"":ipCallBean.getStaffNumber();
                customerId = TextUtils.isEmpty(ipCallBean.getCustomerId())?"":ipCallBean.getCustomerId();
                markText = TextUtils.isEmpty(bean.getMarkText())?"":bean.getMarkText();
                type = TextUtils.isEmpty(bean.getType())?"":bean.getType();
                isAnswerd = TextUtils.isEmpty(bean.getIsAnswer())?"":bean.getIsAnswer();
                callTime = TextUtils.isEmpty(ipCallBean.getCallTime())?"":ipCallBean.getCallTime();
                orgCode = TextUtils.isEmpty(ipCallBean.getOrgCode())?"":ipCallBean.getOrgCode();
                staffName = TextUtils.isEmpty(ipCallBean.getStaffName())?"":ipCallBean.getStaffName();
                cusName = TextUtils.isEmpty(ipCallBean.getCusName())?"":ipCallBean.getCusName();
                RSAMainPhone = TextUtils.isEmpty(ipCallBean.getMainPhone())?"":ipCallBean.getMainPhone();

                MyLog.wtf("IPCallModule", "RSAMainPhone : "+RSAMainPhone);

                if (!TextUtils.isEmpty(RSAMainPhone))
                    {
                        RSAMainPhone = RSAUtils.encryptData2String(RSAMainPhone, TextUtils.isEmpty(ipCallBean.getRsaPubKey())?"":ipCallBean.getRsaPubKey());
                        MyLog.wtf("IPCallModule", "RSAMainPhone : "+RSAMainPhone);
                    }
                RSACusPhone = TextUtils.isEmpty(ipCallBean.getCusPhone())?"":ipCallBean.getCusPhone();
                MyLog.wtf("IPCallModule", "RASCusPhone : "+RSACusPhone);

                if (!TextUtils.isEmpty(RSACusPhone))
                    {
                        RSACusPhone = RSAUtils.encryptData2String(RSACusPhone,TextUtils.isEmpty(ipCallBean.getRsaPubKey())?"":ipCallBean.getRsaPubKey());
                        MyLog.wtf("IPCallModule", "RASCusPhone : "+RSACusPhone);
                    }


                callState = TextUtils.isEmpty(bean.getCallState())?"":bean.getCallState();
                startTime = TextUtils.isEmpty(ipCallBean.getStartTime())?"":ipCallBean.getStartTime();
                endTime = TextUtils.isEmpty(ipCallBean.getEndTime())?"":ipCallBean.getEndTime();
                lastTime = TextUtils.isEmpty(ipCallBean.getLastTime())?"":ipCallBean.getLastTime();

                notes = TextUtils.isEmpty(ipCallBean.getRemark())?"":"备注: "+ipCallBean.getRemark();

                String tokens = TextUtils.isEmpty(HostUserUtil.TOKEN)?"":HostUserUtil.TOKEN;

                // Unlike saveMarkV2_2, the caller's subscriber is passed straight to
                // ApiClient.subscribe, so the caller sees the result and any error.
                ApiClient.subscribe(ApiClient.getInstance().saveCusMark(staffNumber, customerId, markText, type, isAnswerd, callTime, orgCode, staffName, cusName,
                        RSAMainPhone, RSACusPhone, callState, startTime, endTime, lastTime, notes,tokens),subscriber);


            }
        }

    }

    @Override
    public void saveInfoProgress2(IPCallBean mIpCallBean) {

        String answerState = "n";
        if (!"00:00".equals(mIpCallBean.getLastTime())){//接听
            answerState = "y";
        }else {
            answerState = "n";
        }

        String markText = "";
        if (TextUtils.isEmpty(mIpCallBean.getMarkText())){
            markText = "";
        }else {
            markText = mIpCallBean.getMarkText();
        }
        String callState = "";
        if (TextUtils.isEmpty(mIpCallBean.getCallState())){
            callState = "";
        }else {
            callState = mIpCallBean.getCallState();
        }

        String progress = "";
        if (TextUtils.isEmpty(mIpCallBean.getProgress())){
            progress = "";
        }else {
            progress = mIpCallBean.getProgress();
        }

        IPCallRequestBean requestBean;
        requestBean = TextUtils.isEmpty(markText)?
                        new IPCallRequestBean(mIpCallBean, ""+markText, callState, "SALE_PROCESS", answerState)
                        :
                        !"已接听".equals(markText)&&!TextUtils.isEmpty(markText)?
                                new IPCallRequestBean(mIpCallBean, ""+markText, callState, "SALE_PROCESS", answerState):
                                new IPCallRequestBean(mIpCallBean, "添加标签:"+markText+","+progress, callState, "SALE_PROCESS", answerState);


        saveMarkV2_2(requestBean,0);
    }

    @Override
    public void saveInfoResult2(IPCallBean mIpCallBean) {

        if (mIpCallBean == null){
            return;
        }
        String resultStatus = "";
        String answered = "";

        if (!"00:00".equals(mIpCallBean.getLastTime())){//接听
            answered = "y";
            String lastTime = TextUtils.isEmpty(mIpCallBean.getLastTime())?"":mIpCallBean.getLastTime();
            String[] times = lastTime.split(":");
            if (times.length == 2){
                if ("00".equals(times[0])){
                    resultStatus = "外呼建立成功"+";通话时长"+times[1]+"秒";
                }else {
                    resultStatus = "外呼建立成功"+";通话时长"+times[0]+"分"+times[1]+"秒";
                }

            }
            if (times.length == 3){
                resultStatus = "外呼建立成功"+";通话时长"+times[0]+"小时"+times[1]+"分"+times[2]+"秒";
            }
        }else {
            answered = "n";
            resultStatus ="外呼建立成功"+";通话时长"+"0秒";
        }

        String callStatus = "";
        if ("n".equals(answered)){
            callStatus = "未接听";
        }else {
            callStatus = "已接听";
        }

        IPCallRequestBean requestBean = new IPCallRequestBean(mIpCallBean, ""+resultStatus, callStatus, "DIAL_RESULT", answered);

        saveMarkV2_2(requestBean,0);
    }


}
