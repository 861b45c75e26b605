/*
 * Resolves resources by name at run time in the host's package, so the same code finds whatever
 * layouts, drawables, strings and ids the host app provides.
 */
package com.belromex.call.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks the SDK's resources up by name in the host package; 0 or null when absent.
 */
public class ResourceFinder {

    public static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int findResourceId(Context context, String name, String type) {
        return getIdentifier(context, name, type);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getResourceId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // Returns null for an unknown name instead of letting getString throw for id 0.
        return id == 0 ? null : context.getString(id);
    }

    public static View inflate(Activity activity, String layout) {
        return inflateLayout(activity, layout);
    }

    public static View inflateLayout(Context context, String layout) {
        // Inflating with a null parent means the layout's root is not attached and its layout
        // parameters are not applied.
        return LayoutInflater.from(context).inflate(getLayoutId(context, layout), null);
    }

    public static View findView(Context context, String idName, View parent) {
        int id = getIdentifier(context, idName, "id");
        // Null when the id name is unknown or there is no parent to search.
        return id == 0 || parent == null ? null : parent.findViewById(id);
    }
}
