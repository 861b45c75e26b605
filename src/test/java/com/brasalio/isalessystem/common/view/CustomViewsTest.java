/*
 * Checks three custom views inside a Robolectric activity. The toolbar's visibility and texts
 * follow its attributes, the web view caps its measured height at a maximum, and the grid view
 * measures every row rather than one screen's worth. Each test measures with explicit
 * MeasureSpecs, so the results do not depend on a window.
 */
package com.brasalio.isalessystem.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void toolBarShowsWhatItsAttributesAsk() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showTitle, "true")
                .addAttribute(R.attr.titleText, "Plans")
                .addAttribute(R.attr.showRightText, "true")
                .addAttribute(R.attr.rightText, "Done")
                .build();
        // The attributes set no left button or left text, so both are expected GONE.
        CustomToolBar bar = new CustomToolBar(activity, attrs);
        TextView title = bar.findViewById(R.id.toolbar_title_tv);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Plans", title.getText().toString());
        assertEquals("Done", ((TextView) bar.findViewById(R.id.toolbar_right_tv)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.toolbar_left_btn).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.toolbar_left_tv).getVisibility());
    }

    @Test
    public void webViewKeepsToItsMaxHeight() {
        MyWebView web = new MyWebView(activity);
        // The minimum of 500 exceeds the maximum of 120, and the EXACTLY spec offers 800, yet the
        // measured height must still come out as 120.
        web.setMinimumHeight(500);
        web.setMaxHeight(120);
        web.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        assertEquals(120, web.getMeasuredHeight());
        assertEquals(300, web.getMeasuredWidth());
    }

    @Test
    public void gridViewMeasuresAllRowsUnderAScrollingParent() {
        MyGridView grid = new MyGridView(activity);
        grid.setNumColumns(1);
        String[] items = new String[30];
        java.util.Arrays.fill(items, "row");
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        // An UNSPECIFIED height stands for a scrolling parent. With one column, the 30 items
        // should stack as 30 rows.
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measures a single row on its own at the same width, to get the height one row should
        // take.
        View row = grid.getAdapter().getView(0, null, grid);
        row.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // List padding is taken off so only the rows are compared; for example, rows of 48 px
        // would need 1440 px.
        assertEquals(30 * row.getMeasuredHeight(), grid.getMeasuredHeight() - grid.getListPaddingTop() - grid.getListPaddingBottom());
    }
}
