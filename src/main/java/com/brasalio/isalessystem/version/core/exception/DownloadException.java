package com.brasalio.isalessystem.version.core.exception;

/** Why a download failed: the server's HTTP status, or ERROR_IO for a broken transfer. */
public class DownloadException extends Exception {

    public static final int ERROR_IO = -1;

    private final int code;

    public DownloadException(int code) {
        this.code = code;
    }

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
