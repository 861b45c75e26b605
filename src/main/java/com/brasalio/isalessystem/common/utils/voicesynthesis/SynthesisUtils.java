/*
 * Sets up the speech SDK with the app id string resource, passing a parameter string of the form
 * "appid=<id>," to SpeechUtility.createUtility.
 */
package com.brasalio.isalessystem.common.utils.voicesynthesis;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.brasalio.isalessystem.R;

public class SynthesisUtils {

    //初始化语音
    public static void initEngine(Context context) {

        StringBuffer param = new StringBuffer();
        //应用appid
        param.append("appid=" + context.getString(R.string.xf_appid));
        //通用参数
        param.append(",");

        SpeechUtility.createUtility(context, param.toString());
    }
}
