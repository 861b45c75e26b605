/*
 * Connects FaceIdentifyActivity's back button and two text fields to views found in the given
 * source, and the back button calls onViewClicked through a debounced listener. unbind undoes this
 * and may run only once for each binding.
 */
package com.brasalio.isalessystem.module.faceidentify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasalio.isalessystem.R;

public class FaceIdentifyActivity_ViewBinding<T extends FaceIdentifyActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View viewIvBack;

  @UiThread
  public FaceIdentifyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the layout has no view with this id; the description names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.edtFaceId = Utils.findRequiredViewAsType(source, R.id.edt_face_id, "field 'edtFaceId'", EditText.class);
    target.edtFaceName = Utils.findRequiredViewAsType(source, R.id.edt_face_name, "field 'edtFaceName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.edtFaceId = null;
    target.edtFaceName = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;

    this.target = null;
  }
}
