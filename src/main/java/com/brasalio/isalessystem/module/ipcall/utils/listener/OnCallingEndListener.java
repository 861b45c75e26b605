package com.brasalio.isalessystem.module.ipcall.utils.listener;

/**
 * Told when a call ends; the "keep contacting" screen holds one.
 */
public interface OnCallingEndListener {
}
