/*
 * Holder of one int, changeImage, given to the constructor and replaceable later through the
 * setter.
 */
package com.brasalio.isalessystem.common.bean;

public class SignChangeImage {
    private int changeImage;

    public SignChangeImage(int changeImage) {
        this.changeImage = changeImage;
    }

    public int getChangeImage() {
        return changeImage;
    }

    public void setChangeImage(int changeImage) {
        this.changeImage = changeImage;
    }
}
