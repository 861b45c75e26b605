/*
 * Immutable holder of one back flag, fixed at construction and read through isBack.
 */
package com.brasalio.isalessystem.common.bean;

public class MoreBackChange {
    private boolean back;

    public MoreBackChange(boolean back) {
        this.back = back ;
    }

    public boolean isBack() {
        return back;
    }
}
