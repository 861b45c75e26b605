/*
 * Business-level exception carrying an integer code; it adds no state of its own and passes every
 * constructor's arguments straight to DownloadException.
 */
package com.brasalio.isalessystem.version.core.exception;

public class BizException extends DownloadException {

    public BizException(int code) {
        super(code);
    }

    public BizException(int code, String message) {
        super(code, message);
    }

    public BizException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public BizException(int code, Throwable cause) {
        super(code, cause);
    }
}
