/*
 * Callback for the item a user picked; SearchActivity passes the raw result object.
 */
package com.brasalio.isalessystem.module.main;

public interface SelectionCallback<T> {
    void onSelected(T t);
}
