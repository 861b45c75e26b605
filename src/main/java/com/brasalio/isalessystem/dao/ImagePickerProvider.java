/*
 * Subclasses FileProvider without adding any members, so all behavior comes from FileProvider
 * itself.
 */
package com.brasalio.isalessystem.dao;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
