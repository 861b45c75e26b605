/*
 * Sets the start screen's image view from the inflated layout, and clears it again on unbind.
 */
package com.brasalio.isalessystem.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasalio.isalessystem.R;

/**
 * Binds ivStartImg for StartActivity; unbind clears it.
 */
public class StartActivity_ViewBinding<T extends StartActivity> implements Unbinder {
  protected T target;

  @UiThread
  public StartActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or it is not an ImageView.
    target.ivStartImg = Utils.findRequiredViewAsType(source, R.id.iv_startImg, "field 'ivStartImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivStartImg = null;

    // Dropping the reference lets the activity be collected once unbound.
    this.target = null;
  }
}
