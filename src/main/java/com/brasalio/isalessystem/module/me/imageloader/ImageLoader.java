package com.brasalio.isalessystem.module.me.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads a picture from a URL into an ImageView with Glide, with a placeholder and an error image. */
public class ImageLoader {

    /** mode is the caller's display mode; its one caller passes 1, and every mode loads alike. */
    public static void load(Context context, String url, int placeholderRes, int errorRes, ImageView view, int mode) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(view);
    }
}
