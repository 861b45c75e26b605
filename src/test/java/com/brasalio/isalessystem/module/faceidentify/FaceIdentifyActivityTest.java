/*
 * Drives the face-identification menu through its RecyclerView items. Item 0 checks the ID and
 * name fields, fills App.livenessTypes with the liveness actions and opens the liveness screen.
 * Item 1 opens detection, and the settings text opens settings. After the click, the shared list
 * is checked to match the face SDK's config, and the liveness screen is built from the started
 * intent to show the entered values.
 */
package com.brasalio.isalessystem.module.faceidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceIdentifyActivityTest {

    /** The menu sets the liveness actions and opens the liveness, detect and settings screens. */
    @Test
    public void menuOpensTheScreensWithTheLivenessSetUp() {
        // setup runs the lifecycle through resume, so the list and its adapter exist before item
        // looks them up.
        FaceIdentifyActivity activity = Robolectric.buildActivity(FaceIdentifyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_face_id)).setText("110101199001011234");
        ((EditText) activity.findViewById(R.id.edt_face_name)).setText("张三");

        item(activity, 0).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(Arrays.asList(LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown,
                LivenessTypeEnum.HeadLeft, LivenessTypeEnum.HeadRight), App.livenessTypes);
        // The face SDK's config holds the same list that the click set in App.
        assertEquals(App.livenessTypes, FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList());
        // Built from the very intent that was started, so the extras taken from the two fields
        // reach the screen.
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, live).setup().get();
        android.view.ViewGroup content = liveness.findViewById(android.R.id.content);
        // The first content child shows a title line, then the ID and the name entered, one per
        // line.
        assertEquals("活体检测\n110101199001011234\n张三", ((TextView) content.getChildAt(0)).getText().toString());

        item(activity, 1).performClick();
        assertEquals(FaceDetectExpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The liveness screen needs an ID card number or a name. */
    @Test
    public void livenessNeedsIdOrName() {
        FaceIdentifyActivity activity = Robolectric.buildActivity(FaceIdentifyActivity.class).setup().get();
        // With both fields left empty, the click starts no activity.
        item(activity, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static TextView item(FaceIdentifyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.tv_recycler_view);
        // findViewHolderForAdapterPosition returns null for a list that was never laid out, so
        // measure and layout must run first; 1080 by 1920 leaves room for the positions the tests
        // use.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Returns the item's text view, which is the view the tests click.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_main_text);
    }
}
