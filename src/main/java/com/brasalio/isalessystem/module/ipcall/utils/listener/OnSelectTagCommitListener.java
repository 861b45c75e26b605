package com.brasalio.isalessystem.module.ipcall.utils.listener;

/**
 * The tag popup's choice: the tag, the progress and the note, on commit or on dismiss.
 */
public interface OnSelectTagCommitListener {
    void OnselectTagCommit(String selectTag, String progress, String message);

    void OnDismissClick(String selectTag, String progress, String message);
}
