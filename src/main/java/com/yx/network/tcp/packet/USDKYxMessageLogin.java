package com.yx.network.tcp.packet;

import android.content.Context;

import com.yx.call.datapack.DataPack;
import com.yx.call.login.LoginDataPack;
import com.yx.network.tcp.USDKYxMessage;
import com.yx.ytx.call.client.USDKCallClient;

/**
 * The login frame queued first on every new connection: a type 0 / op 1 head and the login JSON
 * (uid, phone, ssid and device data) encoded by the engine and sent as Base64 (enc 1).
 */
public class USDKYxMessageLogin extends USDKYxMessage {

    public USDKYxMessageLogin() {
        packType = 1;
    }

    @Override
    public byte[] getPacketByte() {
        Context context = USDKCallClient.getInstance().getContext();
        LoginDataPack pack = (LoginDataPack) DataPack.create(context, 0, 1, "");
        byte[] head = pack.getBytes();
        byte[] body = pack.getEncodedBody();
        int bodyLength = body == null ? 0 : body.length;
        byte[] frame = new byte[4 + head.length + bodyLength];
        frame[0] = (byte) (head.length >> 8 & 0xFF);
        frame[1] = (byte) (head.length & 0xFF);
        frame[2] = (byte) (bodyLength >> 8 & 0xFF);
        frame[3] = (byte) (bodyLength & 0xFF);
        System.arraycopy(head, 0, frame, 4, head.length);
        if (body != null) {
            System.arraycopy(body, 0, frame, 4 + head.length, bodyLength);
        }
        return frame;
    }
}
