package com.yx.widget;

/**
 * The buttons of a call screen.
 */
public interface InCallUICallBack {
    void speaker(boolean on);

    void mute(boolean on);

    void hangup();

    void answer();
}
