package com.brasalio.isalessystem.wxapi;

import java.net.BindException;

import javax.net.ssl.SSLContext;

import standin.StandinTls;
import standin.WeChatSignInServer;

/**
 * Starts the stand-in for WeChat's sign-in API where the app's URL leads: surefire maps
 * api.weixin.qq.com to 127.0.0.1 (src/test/resources/hosts), the server takes port 443 there, and
 * this JVM trusts the certificate it serves with (StandinTls; the build makes it with keytool).
 */
final class WeChatSignIn {

    private static SSLContext ssl;

    private WeChatSignIn() {
    }

    static WeChatSignInServer start() throws Exception {
        SSLContext context = ssl();
        for (int attempt = 0; ; attempt++) {
            try {
                return new WeChatSignInServer(context, 443);
            } catch (BindException busy) {
                // another run on this machine holds the port for a moment
                if (attempt == 100) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    private static synchronized SSLContext ssl() throws Exception {
        if (ssl == null) {
            ssl = StandinTls.context();
        }
        return ssl;
    }
}
