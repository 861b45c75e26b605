/*
 * Lazily created singleton whose isConnectedServer reports FloatingViewService.isCall as the
 * string "1" when set and "0" otherwise.
 */
package com.brasalio.isalessystem.module.ipcall;

import com.brasalio.isalessystem.module.ipcall.service.FloatingViewService;

/**
 * 类描述：打电话验证拦截
 */

public class IPCalMainUtil {
    private static IPCalMainUtil instance;

    private IPCalMainUtil() {
    }

    public static IPCalMainUtil getInstance() {
        if (instance == null) {
            instance = new IPCalMainUtil();
        }
        return instance;
    }

    /**
     * 正在通话时返回"1"，否则返回"0"
     */
    public String isConnectedServer() {
        // Reads the static flag on every call, so the answer is never cached.
        if (FloatingViewService.isCall) {
            return "1";
        } else {
            return "0";
        }
    }
}
