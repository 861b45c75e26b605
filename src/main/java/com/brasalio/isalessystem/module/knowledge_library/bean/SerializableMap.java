/*
 * Wraps a list of plan items in a Serializable object. The list itself serializes only if its List
 * implementation is Serializable.
 */
package com.brasalio.isalessystem.module.knowledge_library.bean;

import java.io.Serializable;
import java.util.List;

public class SerializableMap implements Serializable {

    private List<plan> list;

    public List<plan> getList() {
        return list;
    }

    public void setList(List<plan> list) {
        this.list = list;
    }
}
