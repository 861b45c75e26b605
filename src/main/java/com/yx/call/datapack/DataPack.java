/*
 * Base for outgoing message packs, each holding a PackParams with a JSON object. The create
 * factory builds the concrete pack and stamps it with a sequence number, type and op. The pack's
 * getText output is encrypted under its "enc" param to form the wire body.
 */
package com.yx.call.datapack;

import android.content.Context;
import android.text.TextUtils;

import com.yx.call.login.LoginDataPack;
import com.yx.common.crypto.CryptoUtil;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public abstract class DataPack {
    private static final String TAG = "USDKDataPack";
    public PackParams params = null;
    public boolean ready = false;

    protected DataPack() {
        this.params = new PackParams();
        this.params.json = new JSONObject();
    }

    /**
     * Only type 0 with op 1 is recognised, giving a LoginDataPack; any other pair returns null,
     * e.g. create(ctx, 0, 2, acc) yields null.
     */
    public static DataPack create(Context context, int aMsgType, int aMsgOp, String aMsgParam) {
        DataPack dataPack = null;
        switch (aMsgType) {
            case 0:
                switch (aMsgOp) {
                    case 1:
                        Logger.infoWithTag(TAG, "create--login--data--pack");
                        dataPack = new LoginDataPack(context, aMsgParam);
                        break;
                }
        }

        // The sn, type and op headers are added only when a pack was built, so a null result
        // consumes no sequence number.
        if (dataPack != null) {
            int sn = nextSn();
            dataPack.params.put("sn", sn);
            dataPack.params.put("type", aMsgType);
            dataPack.params.put("op", aMsgOp);
        }

        return dataPack;
    }

    abstract public String getText();

    public byte[] getBytes() {
        return params.toBytes();
    }

    public byte[] getEncryptedBytes() {
        String text = getText();
        // Empty or null text gives null, which getEncryptedLength reports as 0.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return CryptoUtil.encrypt(params.get("enc"), text);
    }

    public int getBytesLength() {
        return getBytes() == null ? 0 : getBytes().length;
    }

    public int getEncryptedLength() {
        return getEncryptedBytes() == null ? 0 : getEncryptedBytes().length;
    }

    // 序号超过 20000 后从 0 重新开始
    public static int nextSn() {
        // The check runs before the post-increment, so returned values span 0..20000: with SN at
        // 20000 the call returns 20000 and leaves 20001, and the next call resets to 0, returns 0
        // and leaves 1.
        if (USDKCallClient.SN > 20000) {
            USDKCallClient.SN = 0;
        }
        return USDKCallClient.SN++;
    }
}
