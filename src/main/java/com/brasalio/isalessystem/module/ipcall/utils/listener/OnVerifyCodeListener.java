/*
 * Implementers get one callback per popup action; only the commit carries data, the entered code.
 */
package com.brasalio.isalessystem.module.ipcall.utils.listener;

/**
 * The SMS-code popup's actions.
 */
public interface OnVerifyCodeListener {
    void OnDisMissClick();

    void OnDisMissView();

    void OnReSentClick();

    void OnCommitClick(String code);
}
