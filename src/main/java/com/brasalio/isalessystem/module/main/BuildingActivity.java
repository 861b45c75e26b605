/*
 * Screen with a back button, a title and a version label. onCreate binds the views, shows the
 * static title and writes the app's version name after a fixed prefix. Tapping the back view
 * closes the screen.
 */
package com.brasalio.isalessystem.module.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.utils.APKVersionCodeUtils;

public class BuildingActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.tv_build)
    TextView tvBuild;

    /**
     * Static and read only in onCreate, so it must be set before the screen starts; it keeps its
     * value for later openings until replaced.
     */
    public static String title;
    private TextView titleView;
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building);
        ButterKnife.bind(this);
        backView = findViewById(R.id.view_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title_text);
        titleView.setText(title);
        String verName = APKVersionCodeUtils.getVerName(App.getContext());
        tvBuild.setText("版本号"+verName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
        }
    }

    @OnClick(R.id.tv_build)
    public void onViewClicked() {

    }
}
