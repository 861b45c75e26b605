package com.yx.network.tcp;

/**
 * A TCP connection event: 100 read timeout, 199 socket error, 200 closed by this side.
 */
public class TcpErrorEvent {
    private final int errorCode;

    public TcpErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "TcpErrorEvent{errorCode=" + errorCode + "}";
    }
}
