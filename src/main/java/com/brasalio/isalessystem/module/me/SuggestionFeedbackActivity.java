package com.brasalio.isalessystem.module.me;

import android.os.Bundle;

import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;

/**
 * The feedback screen that web pages open by class name (extra entrance_type): its title alone.
 */
public class SuggestionFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
    }
}
