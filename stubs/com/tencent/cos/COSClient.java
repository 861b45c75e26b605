/*
 * Stand-in for the Tencent COS v4 SDK's client (not served): uploads a file on a thread of its own
 * to the object store named by the setting isales.cos.url (the object-store stand-in on this
 * machine), as POST files/v2/<appid>/<bucket><cosPath> with the sign as Authorization, and tells
 * the request's listener how it went.
 */
package com.tencent.cos;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class COSClient {

    private final String appid;

    /**
     * The context, the config and with it the region, and the persistence id are all ignored in
     * this stub, whereas the COS SDK builds its upload host from the config's region.
     */
    public COSClient(Context context, String appid, COSClientConfig config, String persistenceId) {
        this.appid = appid;
    }

    public void putObject(final PutObjectRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(request);
            }
        }, "COSClient").start();
    }

    private void upload(PutObjectRequest request) {
        String store = System.getProperty("isales.cos.url");
        File file = new File(request.getSrcPath());
        try {
            if (store == null) {
                throw new IllegalStateException("no object store set (isales.cos.url)");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(store + "files/v2/" + appid + "/"
                    + request.getBucket() + request.getCosPath()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", request.getSign());
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            request.getListener().onProgress(request, file.length(), file.length());
            int status = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                copy(in, body);
            }
            JsonObject answer = new Gson().fromJson(body.toString("UTF-8"), JsonObject.class);
            PutObjectResult result = new PutObjectResult();
            result.code = answer.get("code").getAsInt();
            result.msg = answer.get("message").getAsString();
            if (result.code != 0) {
                request.getListener().onFailed(request, result);
                return;
            }
            JsonObject data = answer.getAsJsonObject("data");
            result.access_url = data.get("access_url").getAsString();
            result.resource_path = data.get("resource_path").getAsString();
            result.source_url = data.get("source_url").getAsString();
            result.url = data.get("url").getAsString();
            request.getListener().onSuccess(request, result);
        } catch (Exception e) {
            COSResult result = new COSResult();
            result.code = -1;
            result.msg = String.valueOf(e);
            request.getListener().onFailed(request, result);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
