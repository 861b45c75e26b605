package com.brasalio.isalessystem.common.utils.voicesynthesis;

/** The result of an utterance as a plugin's callback receives it (JSON): code 0 when it played. */
public class SpeechResultBean {
    private int code;
    private String msg;

    public SpeechResultBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
