package com.brasalio.isalessystem.wxapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.WeChatSignInServer;

/**
 * Starts the stand-in for WeChat's sign-in API where the app's URL leads: surefire maps
 * api.weixin.qq.com to 127.0.0.1 (src/test/resources/hosts), the server takes port 443 there, and
 * this JVM trusts the certificate made for it here (keytool, once per run).
 */
final class WeChatSignIn {

    private static final char[] PASSWORD = "changeit".toCharArray();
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
            File dir = Files.createTempDirectory("wechat-signin").toFile();
            File keys = new File(dir, "server.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit")
                    .redirectErrorStream(true).start();
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASSWORD);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("api", keyStore.getCertificate("api"));
            File trustFile = new File(dir, "trust.p12");
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trusted.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
        }
        return ssl;
    }
}
