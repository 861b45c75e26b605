package com.brasalio.isalessystem.module.knowledge_library;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.d.d.b.b_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g.e;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;

/**
 * Full-screen viewer for the single image whose address arrives in the "imgUrl" extra. Tapping the
 * image closes the screen.
 */
public class BigPhotoBrowseActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_big_photo_browse);
    // A missing extra gives a null url, which is passed on to the load chain as is.
    String url = getIntent().getStringExtra("imgUrl");
    PhotoView photoView = (PhotoView) findViewById(R.id.photoview);
    final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_loading);
    photoView.a();
    Glide.with(this).a(url)
        .b(R.mipmap.default_iv)
        .a(com.bumptech.glide.d.b.b_2.NONE).a(new e<String, b_2>() {
      // Both callbacks hide the loading bar, so it goes away whether the load fails or succeeds.
      @Override
      public boolean a(Exception e, String model, j<b_2> target,
          boolean isFirstResource) {
        pb.setVisibility(View.GONE);
        return false;
      }

      @Override
      public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache,
          boolean isFirstResource) {
        pb.setVisibility(View.GONE);
        return false;
      }
    }).a(photoView);
    photoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }
}
