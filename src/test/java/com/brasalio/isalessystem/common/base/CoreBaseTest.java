/*
 * Checks the base activity and fragment wiring with minimal subclasses. The activity must create
 * its presenter before initView, attach itself as the presenter's view, initialize the presenter
 * once and detach it on destroy. The fragment must attach its presenter when added but load data
 * only once, when it first becomes visible.
 */
package com.brasalio.isalessystem.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoreBaseTest {

    public static class Model implements BaseContract.Model {
    }

    /**
     * Counts initialize calls so the test can assert it ran exactly once.
     */
    public static class Presenter extends BasePresenter<Model, BaseContract.View> {
        int initialized;

        @Override
        public void initialize() {
            initialized++;
        }
    }

    public static class Screen extends CoreBaseActivity<Presenter> {
        Presenter seenInInitView;

        @Override
        public void initView(Bundle savedInstanceState) {
            // Keeps the presenter as seen inside initView, which shows it exists before initView
            // runs.
            seenInInitView = presenter;
        }

        @Override
        public int getLayoutId() {
            // Any existing layout serves here; tool_bar is used for both screens.
            return R.layout.tool_bar;
        }
    }

    public static class Page extends CoreBaseFragment<Presenter> {
        /**
         * Counts loadData calls so the test can check when and how often loading happens.
         */
        int loads;

        @Override
        public void initView(View view, Bundle savedInstanceState) {
        }

        @Override
        public int getLayoutId() {
            return R.layout.tool_bar;
        }

        @Override
        public void loadData() {
            loads++;
        }
    }

    @Test
    public void activityMakesAttachesAndDetachesItsPresenter() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        Presenter presenter = screen.presenter;
        assertSame(presenter, screen.seenInInitView);
        assertSame(screen, presenter.view);
        assertEquals(1, presenter.initialized);
        controller.destroy();
        assertNull(presenter.view);
    }

    @Test
    public void fragmentLoadsOnceWhenFirstVisible() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // Hidden before it is added, so adding it must not load.
        page.setUserVisibleHint(false);
        // commitNow attaches the fragment synchronously, so its presenter is already set on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertSame(page, page.presenter.view);
        assertEquals(0, page.loads);
        page.setUserVisibleHint(true);
        // A second visible hint must not load again.
        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);
    }
}
