/*
 * The key and certificate the HTTPS stand-ins serve with: read from the key store that the run or
 * test trusts (javax.net.ssl.trustStore, javax.net.ssl.trustStorePassword), which holds their one
 * key pair; the certificate names each stand-in's host (planbook.example, api.weixin.qq.com).
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinTls {

    private StandinTls() {
    }

    public static SSLContext context() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }
}
