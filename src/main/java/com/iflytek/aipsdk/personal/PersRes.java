/*
 * Wraps the personalized-resource calls of an mt_scylla instance: login, upload and download. Each
 * public method starts a new thread, times the native call with Logs.perf, logs the params when
 * they are not null and logs the return code. It then reports the outcome to the IPersResListener
 * on that worker thread, so callbacks do not return to the caller's thread. All three methods
 * share the one mt_scylla created in the constructor, and the class imposes no order between them.
 */
package com.iflytek.aipsdk.personal;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

/**
 *  <p>
 *  仅对外提供个性化资源操作接口
 *  </p>
 */

public class PersRes {
    private final String TAG = PersRes.class.getSimpleName();

    private mt_scylla mtScylla;

    public PersRes() {
        mtScylla = new mt_scylla();
        init();
    }

    private int init() {
        return 0;
    }

    /**
     * Login reports only the native return code. The message argument of onLoginResult is always
     * an empty string.
     */
    public void login(final String params, final byte[] extend, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                int result = mtScylla.SCYMTPersLogin(params, extend);
                Logs.perf(time, "SCYMTPersLogin");

                if (null != params) {
                    Logs.d(TAG, "SCYMTPersLogin param:" + params);
                }
                Logs.d(TAG, "SCYMTPersLogin result:" + result);

                listener.onLoginResult("", result);
            }
        }).start();
    }

    public void upload(final String params, final byte[] data, final byte[] extend,
                       final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time;
                int ret;
                String msg = "";

                // Null data skips the native call and reports -1 with "Data null". Otherwise
                // data.length is passed as the size, so the whole array is uploaded and the
                // message stays empty.
                if (null != data) {
                    time = System.currentTimeMillis();
                    ret = mtScylla.SCYMTUploadData(params, data, data.length, extend);
                    Logs.perf(time, "SCYMTUploadData");

                    if (null != params) {
                        Logs.d(TAG, "SCYMTUploadData param:" + params);
                    }
                    Logs.d(TAG, "SCYMTUploadData result:" + ret);
                } else {
                    msg = "Data null";
                    ret = -1;
                }

                listener.onUploadResult(msg, ret);
            }
        }).start();
    }

    public void download(final String params, final byte[] extend,
                         final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // These one-element arrays are out-parameters that SCYMTDownloadData can fill.
                // Only ret[0] is forwarded with the returned bytes; the size in dataSize[0] is not
                // passed to the listener.
                int[] dataSize = new int[1];
                int[] ret = new int[1];
                byte[] data = mtScylla.SCYMTDownloadData(params, dataSize, ret, extend);
                Logs.perf(time, "SCYMTDownloadData");

                if (null != params) {
                    Logs.d(TAG, "SCYMTDownloadData param:" + params);
                }
                Logs.d(TAG, "SCYMTDownloadData result:" + ret[0]);

                listener.onDownloadResult(data, ret[0]);
            }
        }).start();
    }
}
