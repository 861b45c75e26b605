/*
 * Binds the tv_build view of BuildingActivity. The constructor looks the view up, stores it in the
 * target's tvBuild field and routes its clicks through a debouncing listener to onViewClicked.
 */
package com.brasalio.isalessystem.module.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasalio.isalessystem.R;

public class BuildingActivity_ViewBinding<T extends BuildingActivity> implements Unbinder {
  protected T target;

  private View buildView;

  @UiThread
  public BuildingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_build, "field 'tvBuild' and method 'onViewClicked'");
    target.tvBuild = Utils.castView(view, R.id.tv_build, "field 'tvBuild'", TextView.class);
    buildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBuild = null;

    // Removing the listener and dropping the view reference leaves the binding holding no view or
    // activity once unbound.
    buildView.setOnClickListener(null);
    buildView = null;

    this.target = null;
  }
}
