package com.yx.ytx.call.dial;

/**
 * One call-state event for the host: type (4118 connecting, 4119 ring, 4120 talking, 4121 ended,
 * 4122 network quality), the engine's reason code, the text that tells it (what a call screen
 * shows) and the engine's param (JSON, may be null).
 */
public class USDKOnDialStateListenerParam {
    private final int eventType;
    private final int eventReason;
    private final String message;
    private final String param;

    public USDKOnDialStateListenerParam(int eventType, int eventReason, String message, String param) {
        this.eventType = eventType;
        this.eventReason = eventReason;
        this.message = message;
        this.param = param;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventReason() {
        return eventReason;
    }

    public String getMessage() {
        return message;
    }

    public String getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "USDKOnDialStateListenerParam{eventType=" + eventType + ", eventReason=" + eventReason
                + ", message=" + message + ", param=" + param + "}";
    }
}
