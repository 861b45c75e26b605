/*
 * Builds the login message for the call server. The constructor sets "enc" to 1, so the inherited
 * getEncryptedBytes encrypts the short JSON from getText under that setting. getLoginJson
 * assembles the fuller login record from session, device and SDK values. getEncodedBody then
 * strips backslashes from that record, encodes it through UGoManager and Base64-encodes the
 * buffer.
 */
package com.yx.call.login;

import android.content.Context;
import android.os.Build;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.call.datapack.DataPack;
import com.yx.common.crypto.Base64Util;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.DeviceInfoUtils;
import com.belromex.call.utils.NetworkUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录数据包
 */
public class LoginDataPack extends DataPack {
    private Context context;
    private String account;
    /**
     * Sent as "randcode" by getText; a caller must set it before getText is called, otherwise 0 is
     * sent.
     */
    public int randCode = 0;

    public LoginDataPack(Context context, String account) {
        this.context = context;
        this.account = account;
        params.put("enc", 1);
    }

    /**
     * These overrides only delegate to DataPack, so size and encryption behave as in the base
     * class.
     */
    @Override
    public byte[] getBytes() {
        return super.getBytes();
    }

    @Override
    public int getBytesLength() {
        return super.getBytesLength();
    }

    @Override
    public byte[] getEncryptedBytes() {
        return super.getEncryptedBytes();
    }

    @Override
    public int getEncryptedLength() {
        return super.getEncryptedLength();
    }

    /**
     * Maps the network type codes 1, 2, 3 and 4 to the bit values 1, 2, 4 and 8, and any other
     * code to 0; e.g. type 3 yields netmode 4.
     */
    private int getNetMode(Context context) {
        int mode = 0;
        int nt = NetworkUtils.getNetworkType2(this.context);
        switch (nt) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 4;
                break;
            case 4:
                mode = 8;
                break;
        }
        return mode;
    }


    /**
     * 消息正文需要的json
     */
    @Override
    public String getText() {
        int netMode = getNetMode(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("im_ssid", UserSession.getInstance().getSsid(context));
            jsonObject.put("version", USDKCallClient.UXIN_CALL_SDK_VERSION);
            jsonObject.put("netmode", netMode);
            jsonObject.put("randcode", randCode);
            jsonObject.put("pv", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getLoginJson() {
        String uid = USDKCallClient.getInstance().userManager().getUid(context);
        String phone = UserSession.getInstance().getCallerPhone(context);
        String call_version = USDKCallClient.UXIN_CALL_SDK_VERSION;
        int netmode = this.getNetMode(this.context);
        String imei = DeviceInfoUtils.getDeviceId2(context);
        int brand = UserSession.getBrandCode(context);
        String os_version = "";
        try {
            // If encoding fails, os_version stays the empty string and the login proceeds.
            os_version = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
        }
        String ssid = UserSession.getInstance().getSsid(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("pv", 4);
            jsonObject.put("phone", phone);
            jsonObject.put("version", call_version);
            jsonObject.put("netmode", netmode);
            jsonObject.put("imei", imei);
            jsonObject.put("brand", brand);
            jsonObject.put("os_version", os_version);
            // "extra" is always empty and "push" always 0 in this record.
            jsonObject.put("extra", "");
            jsonObject.put("ssid", ssid);
            jsonObject.put("push", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = jsonObject.toString();
        // Only lengths are logged, keeping the ssid and body contents out of the log.
        Logger.info("消息 ssid length = " + (ssid == null ? 0 : ssid.length()));
        Logger.info("消息 jsonStr length = " + text.length());
        return text;
    }

    /**
     * 消息体BodyStringP25
     */
    public byte[] getEncodedBody() {
        byte[] encodedBodyP25 = null;
        try {
            String text = getLoginJson();
            Logger.info("消息 BodyStringP25 before length = " + text.length());

            String target = "\\";
            String replacement = "";

            // Removes every backslash, so any escape backslash that JSONObject.toString wrote is
            // gone before the encoder sees the text.
            text = text.replace(target, replacement); // 残忍的去掉转义字符 "\"
            Logger.info("消息 BodyStringP25 replace length = " + text.length());

            UGoAPIParam.ImPbPara outParam = new UGoAPIParam.ImPbPara();
            // The encoder writes its output into outParam.pb_buf, which is what gets
            // Base64-encoded.
            UGoManager.getInstance().pub_UgoImBodyEncode(text, 2,
                    outParam);
            encodedBodyP25 = Base64Util.encode(outParam.pb_buf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encodedBodyP25;

    }
}
