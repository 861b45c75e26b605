/*
 * Shows one image, whose URL comes from the "imgUrl" intent extra, in a PhotoView with a loading
 * spinner, and closes the screen when the image is tapped. Glide fetches the URL without disk
 * caching and shows default_iv if the load fails. Its listener hides the progress bar on either
 * outcome.
 */
package com.brasalio.isalessystem.module.knowledge_library;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;

public class BigPhotoBrowseActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_big_photo_browse);
    String url = getIntent().getStringExtra("imgUrl");
    PhotoView photoView = (PhotoView) findViewById(R.id.photoview);
    final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_loading);
    photoView.enable();
    Glide.with(this).load(url)
        .error(R.mipmap.default_iv)
        .diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
      @Override
      public boolean onException(Exception e, String model, Target<GlideDrawable> target,
          boolean isFirstResource) {
        // The bar is hidden on failure too, so the spinner does not stay over the fallback image.
        // Returning false lets Glide go on and show the error drawable itself.
        pb.setVisibility(View.GONE);
        return false;
      }

      @Override
      public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
          boolean isFirstResource) {
        // Returning false leaves Glide to set the loaded drawable on the PhotoView.
        pb.setVisibility(View.GONE);
        return false;
      }
    }).into(photoView);
    // A tap anywhere on the image closes the screen.
    photoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }
}
