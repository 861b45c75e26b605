package com.brasalio.isalessystem.module.ipcall;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.user.HostUserUtil;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.yx.SdkHarness;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import javax.crypto.Cipher;

import standin.BackendServer;

/**
 * The calling SDK on its stand-in server, the backend stand-in with a signed-in staff member, and
 * the RSA key pair whose public half a call carries for the phones.
 */
class IpCallHarness extends SdkHarness {
    final BackendServer backend = new BackendServer();
    final KeyPair keys;

    IpCallHarness() throws Exception {
        System.setProperty("isales.api.url", backend.url());
        backend.sessions.put("tok-1", "1_org1_S001");
        TXXUserSPManager.getInstance(app).putToken("tok-1");
        HostUserUtil.initUserInfo();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** A call from staff S001 (main phone 13800000001) to customer C1 on 13900000002. */
    IPCallBean bean(String lastTime) {
        IPCallBean bean = new IPCallBean("13800000001", "13900000002", "1", "org1", "S001", "S001-7", "C1",
                "sale1", "Wang", "Zhao", "2026:01:01 10:00:00", "2026:01:01 10:03:15", 0, lastTime, false);
        bean.setRsaPubKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        return bean;
    }

    String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** Waits for the backend to hold this many call records and returns the last. */
    Map<String, String> awaitRecord(int count) throws Exception {
        await(count + " call records", () -> backend.cusMarks.size() >= count);
        assertTrue("more records than expected: " + backend.cusMarks, backend.cusMarks.size() == count);
        return backend.cusMarks.get(count - 1);
    }

    @Override
    public void close() {
        super.close();
        backend.close();
        System.clearProperty("isales.api.url");
    }
}
