package com.brasalio.isalessystem.interacth5;

/**
 * The outcome of a native share, handed back to the web page as JSON: the share's result code and
 * its message.
 */
public class H5ShareResult {
    private String code;
    private String message;

    public H5ShareResult(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
