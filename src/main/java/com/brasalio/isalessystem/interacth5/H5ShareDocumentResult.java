package com.brasalio.isalessystem.interacth5;

/**
 * Posted on EventBus when a web page asks for a document to be shared natively; the tag names the
 * page (its address) that asked.
 */
public class H5ShareDocumentResult {
    private String tag;

    public H5ShareDocumentResult(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
