/*
 * Receives the outcome of a PermissionRequester request as a single granted flag.
 */
package com.brasalio.isalessystem.common.permission;

public interface PermissionCallback {
    /**
     * 权限请求回调
     */
    void onResult(boolean granted);
}
