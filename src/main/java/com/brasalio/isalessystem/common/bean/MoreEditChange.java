/*
 * Immutable holder of one edit flag, fixed at construction and read through isEdit.
 */
package com.brasalio.isalessystem.common.bean;

public class MoreEditChange {
    private boolean edit;

    public MoreEditChange(boolean edit) {
        this.edit = edit;
    }

    public boolean isEdit() {
        return edit;
    }
}
