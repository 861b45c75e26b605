package com.yx.ytx.call.dial;

/**
 * One call-state event for the host: type (4118 connecting, 4119 ring, 4120 talking, 4121 ended,
 * 4122 network quality), the engine's reason code and texts.
 */
public class USDKOnDialStateListenerParam {
    private final int eventType;
    private final int eventReason;
    private final String error;
    private final String message;

    public USDKOnDialStateListenerParam(int eventType, int eventReason, String error, String message) {
        this.eventType = eventType;
        this.eventReason = eventReason;
        this.error = error;
        this.message = message;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventReason() {
        return eventReason;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "USDKOnDialStateListenerParam{eventType=" + eventType + ", eventReason=" + eventReason
                + ", error=" + error + ", message=" + message + "}";
    }
}
