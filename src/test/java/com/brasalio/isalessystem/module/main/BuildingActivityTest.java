/*
 * Checks that the placeholder screen shows the static title set before launch and the version
 * text, and that the back view finishes it.
 */
package com.brasalio.isalessystem.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildingActivityTest {

    @Test
    public void showsTitleAndVersionAndBackCloses() {
        // The title is a static field, so it is set before the activity is built and read as the
        // screen is created.
        BuildingActivity.title = "客户管理";
        BuildingActivity activity = Robolectric.buildActivity(BuildingActivity.class).setup().get();

        assertEquals("客户管理", ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("版本号1.0", ((TextView) activity.findViewById(R.id.tv_build)).getText().toString());
        activity.findViewById(R.id.view_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
