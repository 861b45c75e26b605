package com.brasalio.isalessystem.module.faceidentify;

import android.os.Bundle;
import android.widget.TextView;

import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;

/**
 * The liveness check screen, opened from the face menu: shows the ID card number and name it is sent.
 */
public class FaceLivenessExpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.main_item_face_live) + "\n" + getIntent().getStringExtra("IDCard") + "\n" + getIntent().getStringExtra("Name"));
        setContentView(text);
    }
}
