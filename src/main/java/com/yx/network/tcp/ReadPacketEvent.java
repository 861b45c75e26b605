package com.yx.network.tcp;

/**
 * Why the reader thread stopped: 100 read timeout, 199 socket error.
 */
public class ReadPacketEvent {
    private final int code;

    public ReadPacketEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
