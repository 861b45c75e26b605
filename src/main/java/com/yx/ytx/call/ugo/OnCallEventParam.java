package com.yx.ytx.call.ugo;

/**
 * An engine event as the SDK passes it on: type, event code, reason text and the engine's param.
 */
public class OnCallEventParam {
    private final int type;
    private final int event;
    private final String message;
    private final String param;

    public OnCallEventParam(int type, int event, String message, String param) {
        this.type = type;
        this.event = event;
        this.message = message;
        this.param = param;
    }

    public int getType() {
        return type;
    }

    public int getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public String getParam() {
        return param;
    }
}
