/*
 * Serializable value holding three strings: a title, an id and a code. The constructor sets all
 * three, setters can replace each one, and the getters return the stored strings unchanged,
 * including null.
 */
package com.brasalio.isalessystem.module.knowledge_library.bean;

import java.io.Serializable;

public class plan implements Serializable{
    private String Titile;
    private String Id;

    private String RickCode;

    public plan(String titile, String id, String rickCode) {
        Titile = titile;
        Id = id;
        RickCode = rickCode;
    }

    public String getRickCode() {
        return RickCode;
    }

    public void setRickCode(String rickCode) {
        RickCode = rickCode;
    }

    public String getTitile() {
        return Titile;
    }

    public void setTitile(String titile) {
        Titile = titile;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
