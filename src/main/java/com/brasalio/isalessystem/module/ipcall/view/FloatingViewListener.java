/*
 * Callback through which a floating view reports that it has finished.
 */
package com.brasalio.isalessystem.module.ipcall.view;

public interface FloatingViewListener {

    public void onFinishFloatingView();
}
