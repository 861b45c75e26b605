/*
 * Sends a licence request as a JSON-RPC 2.0 "deal_request" call and hands the listener one integer
 * code. The server address comes from the product parameters or, failing that, from the engine
 * set-up. With neither, the listener gets 10106 at once and no request is made. Replies and
 * network failures are turned into codes by the inherited handleErrorCode and handleException.
 */
package com.iflytek.aipsdk.authorize;

import android.text.TextUtils;

import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.httpsmt.networker.NetWorker;
import com.iflytek.aipsdk.httpsmt.networker.NetWorkerCallback;
import com.iflytek.aipsdk.param.HashMapParam;

/**
 * The SDK's licence check: asks the licence server (setting "auth_url", from the product
 * parameters or the engine set-up) whether this product may use the engine, and passes its code
 * on.
 */
public class Authorize extends NetWorker {

    public void login(String productParams, byte[] extend, final IAuthorizeLoginListener listener) {
        HashMapParam params = new HashMapParam();
        params.putParam("cmd", "auth");
        // Product "k=v" pairs are added after cmd, so a "cmd" pair among them replaces "auth".
        params.putMultiParam(productParams);
        String url = params.getString("auth_url");
        if (TextUtils.isEmpty(url) && SpeechUtility.getUtility() != null) {
            url = SpeechUtility.getUtility().getParameter("auth_url");
        }
        if (TextUtils.isEmpty(url)) {
            listener.onLoginResult(10106);
            return;
        }
        // The address is taken out so that it is not sent inside the request body.
        params.remove("auth_url");
        HashMapParam root = new HashMapParam();
        root.putParam("id", 1);
        root.putParam("jsonrpc", "2.0");
        root.putParam("method", "deal_request");
        // A HashMapParam value is written by toJsonString as a nested JSON object, not as a quoted
        // string.
        root.putParam("params", params);
        // An address without "://" gets the inherited transferProtocol put in front, e.g.
        // "host/auth" becomes transferProtocol + "host/auth"; an address with a scheme is used as
        // given.
        executeAsyncRequest(url.contains("://") ? url : transferProtocol + url, 0, root.toJsonString(),
                new NetWorkerCallback() {
                    @Override
                    public void onResult(String result) {
                        listener.onLoginResult(handleErrorCode(result));
                    }

                    @Override
                    public void onFailed(Exception e) {
                        listener.onLoginResult(handleException(e, null));
                    }
                });
    }
}
