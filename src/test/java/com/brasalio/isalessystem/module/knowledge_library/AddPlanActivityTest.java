/*
 * Tests the plan picker screen. A channel user is signed in, and AddPlanActivity is opened with
 * its starting picks passed as a SerializableMap extra. The test then drives the left type list,
 * the right product list and the picked list. The result is read from the PlanEvent the screen
 * posts on the default EventBus, which onPlans collects. Channel "4" lists the hot products held
 * in PlanBookCalls, and channel "1" lists the types and books of the local plan-book server.
 * Building PlanBookStandins clears the static PlanBookCalls collections, so lists from one test do
 * not carry over into the next.
 */
package com.brasalio.isalessystem.module.knowledge_library;

import static com.brasalio.isalessystem.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.knowledge_library.bean.PlanEvent;
import com.brasalio.isalessystem.module.knowledge_library.bean.SerializableMap;
import com.brasalio.isalessystem.module.knowledge_library.bean.plan;
import com.brasalio.isalessystem.module.main.PlanBookStandins;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;
import com.brasalio.isalessystem.user.HostUserUtil;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlanBookCalls;
import standin.PlanBookServer;

@RunWith(RobolectricTestRunner.class)
public class AddPlanActivityTest {

    private PlanBookStandins standins;
    private final List<PlanEvent> events = new ArrayList<>();

    /**
     * Called by EventBus for each PlanEvent while this instance is registered.
     */
    @Subscribe
    public void onPlans(PlanEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // The servers are started first, so the backend URL property is set before any screen is
        // opened.
        standins = new PlanBookStandins();
        EventBus.getDefault().register(this);
    }

    /** Signs a channel's user in as the start screen leaves it: token, user key and user in the SDK's cache. */
    private void signIn(String channel) {
        // The key is the channel, org code and staff number joined by underscores. It is also the
        // session the backend maps the "t1" token to, so both must agree.
        String key = channel + "_86_S001";
        standins.backend.sessions.put("t1", key);
        TXXUserSPManager.getInstance(App.getAppContext()).putToken("t1");
        TXXUserSPManager.getInstance(App.getAppContext()).putStaffBuidler(key);
        TXXUserDBHelper.getInstance(App.getAppContext()).cacheUserInfo(new TXXUser(null, key, "u1", false, false, "1", channel,
                "S001", "86", "Head office", "ID", "9", "2020-01-01", "3", 0, 0, "BA", "13800000000", "F", "Road 1", "Li",
                "li", "", "", "A", "", "ag", "c", "e", "E1", "b", "r", "ar", "ag2", Arrays.asList("staff"), Arrays.asList("c1")));
        // Reads the user info just cached above, so it must run after cacheUserInfo.
        HostUserUtil.initUserInfo();
    }

    @After
    public void tearDown() {
        // Unregistering keeps a later test's PlanEvents from reaching this instance.
        EventBus.getDefault().unregister(this);
        standins.close();
    }

    private AddPlanActivity open(List<plan> plans) {
        SerializableMap map = new SerializableMap();
        map.setList(plans);
        Intent intent = new Intent().putExtra("map", map);
        // setup() takes the screen through create, start and resume, so its first product request
        // is already sent when this returns.
        return Robolectric.buildActivity(AddPlanActivity.class, intent).setup().get();
    }

    /**
     * Presses at y=400, drags to y=100 and releases, all within 100 ms. This is a 300-pixel upward
     * pull, which the refresh layout takes as a request for the next page.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void hotProductsPageAndPickAtMostThreeThenComplete() throws Exception {
        signIn("4");
        PlanBookCalls.HOT_TYPES.add(new PlanBookServer.Type("7", "Annuity"));
        // Twelve products of one type: the first page shows ten, and the pull-up brings in the
        // last two.
        for (int i = 1; i <= 12; i++) {
            PlanBookCalls.HOT_PRODUCTS.add(new PlanBookServer.Book(i, "7", "Product " + i, "R" + i, "about " + i));
        }
        AddPlanActivity activity = open(new ArrayList<plan>());
        ListView right = activity.findViewById(R.id.right_list_view);
        await(() -> right.getAdapter() != null && right.getAdapter().getCount() == 10);

        // the first type's second page, pulled up at the list's end
        right.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(activity.findViewById(R.id.smart_rl));
        await(() -> right.getAdapter().getCount() == 12);

        // The fourth click is refused with the toast, so the picked list stays at three.
        for (int i = 0; i < 4; i++) {
            right.performItemClick(null, i, i);
        }
        assertEquals("最多添加3个", ShadowToast.getTextOfLatestToast());
        ListView picked = activity.findViewById(R.id.lv_plan);
        assertEquals(3, picked.getAdapter().getCount());

        // remove the second pick
        picked.getAdapter().getView(1, null, picked).findViewById(R.id.iv_del_one).performClick();
        // Completing posts one event marked as changed and finishes the screen.
        activity.findViewById(R.id.tv_plan_complete).performClick();

        assertEquals(1, events.size());
        assertTrue(events.get(0).isChange());
        List<plan> plans = events.get(0).getList();
        assertEquals(2, plans.size());
        assertEquals("Product 3", plans.get(1).getTitile());
        assertEquals("R3", plans.get(1).getRickCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void planBookPickCarriesItsSeedIdAndBackPostsUnchanged() throws Exception {
        signIn("1");
        // The first type is shown on opening, so the right list starts with only Guard.
        standins.planBooks.types.add(new PlanBookServer.Type("type_0", "Protection"));
        standins.planBooks.types.add(new PlanBookServer.Type("type_1", "Savings"));
        standins.planBooks.books.add(new PlanBookServer.Book(21, "type_0", "Guard", "G1", "guard plan"));
        standins.planBooks.books.add(new PlanBookServer.Book(22, "type_1", "Saver", "S1", "saver plan",
                new PlanBookServer.Label("new", "#43A047")));
        List<plan> start = new ArrayList<>();
        // The starting pick has Guard's id "21", so clicking Guard again is refused.
        start.add(new plan("Guard", "21", "seedX"));
        AddPlanActivity activity = open(start);
        ListView right = activity.findViewById(R.id.right_list_view);
        await(() -> right.getAdapter() != null && right.getAdapter().getCount() == 1);

        right.performItemClick(null, 0, 0);
        assertEquals("您已经选择了此计划书", ShadowToast.getTextOfLatestToast());

        ListView left = activity.findViewById(R.id.left_list_view);
        // Choosing the second type reloads the right list, and the wait ends once it shows book
        // 22.
        left.performItemClick(null, 1, 1);
        await(() -> right.getAdapter().getCount() == 1 && ((BaseBusiness) right.getAdapter().getItem(0)).getId() == 22);
        right.performItemClick(null, 0, 0);
        ListView picked = activity.findViewById(R.id.lv_plan);
        await(() -> picked.getAdapter().getCount() == 2);

        // Back still posts the current list of two, but marks it unchanged.
        activity.onBackPressed();
        assertEquals(1, events.size());
        assertFalse(events.get(0).isChange());
        assertEquals("Saver", events.get(0).getList().get(1).getTitile());
        // The code carried by the pick is the id stored in SEED_IDS under the user key and the
        // book code "S1", not "S1" itself.
        assertEquals(PlanBookCalls.SEED_IDS.get("1_86_S001/S1"), events.get(0).getList().get(1).getRickCode());
    }
}
