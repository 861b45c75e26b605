/*
 * Lays five 40 × 10 children in a FlowLayout 100 pixels wide, limited to two lines, and checks the
 * height, the wrapping and the hidden overflow child.
 */
package com.brasalio.isalessystem.third.flowlayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsIntoLinesAndHidesThosePastTheMaximum() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            flow.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.LayoutParams(40, 10));
        }
        flow.setMaxLines(2);
        // Exact width of 100 with unspecified height, so the measured height comes only from the
        // lines kept.
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // two to a line of 100: the third and fourth make line 2, the fifth would start line 3
        assertEquals(20, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(3).getLeft());
        assertEquals(10, flow.getChildAt(3).getTop());
        // The fifth child, past the two-line limit, is laid out with zero width.
        assertEquals(0, flow.getChildAt(4).getWidth());
    }
}
