/*
 * Tests the search screen against the local backend and plan-book server, which holds twelve books
 * titled "Annuity plan 1" to "12". Each test signs in by setting App.emptyText as the token and
 * App.currentUserInfo. It registers a search key and a pick callback through the static
 * SearchActivity.setSearch. Search history is kept in the "search_history" preferences under that
 * key, as terms joined by "&". The result adapter includes a header and a footer row, so its count
 * is the number of results plus two.
 */
package com.brasalio.isalessystem.module.main;

import static com.brasalio.isalessystem.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.bean.PersonInfo;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;
import com.brasalio.isalessystem.third.flowlayout.FlowLayout;
import com.brasalio.isalessystem.third.xlistview.XListView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlanBookCalls;
import standin.PlanBookServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private PlanBookStandins standins;
    private final List<Object> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standins = new PlanBookStandins();
        // "t1" is only valid because the next line maps it to the user's key in the backend
        // sessions.
        App.emptyText = "t1";
        standins.backend.sessions.put("t1", "1_86_S001");
        App.currentUserInfo = new Gson().fromJson("{userInfo:{channel:'1',orgCode:'86',staffNumber:'S001'}}", PersonInfo.InfoBean.class);
        // Results picked on the screen are handed to picked::add.
        SearchActivity.setSearch("buissness_search", picked::add);
        for (int i = 1; i <= 12; i++) {
            standins.planBooks.books.add(new PlanBookServer.Book(i, "type_0", "Annuity plan " + i, "A" + i, "plan " + i));
        }
    }

    @After
    public void tearDown() {
        standins.close();
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static void search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search_search)).setText(text);
        activity.findViewById(R.id.btn_search_search).performClick();
    }

    private static String history() {
        return App.getAppContext().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("buissness_search", "");
    }

    @Test
    public void searchPagesResultsAndPicksOne() throws Exception {
        // The SEARCHES entry makes "Annuity" the single hot word shown.
        PlanBookCalls.SEARCHES.put("Annuity", 2);
        SearchActivity activity = open();
        FlowLayout hot = activity.findViewById(R.id.flowlayout_hot);
        await(() -> hot.getChildCount() == 1);
        assertEquals("Annuity", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_item_flowlayout)).getText().toString());

        search(activity, "plan");
        XListView results = activity.findViewById(R.id.search_xlistview);
        // A count of 12 is the first page of ten results plus the header and footer.
        await(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 12);
        // The first search is stored as the term followed by "&".
        assertEquals("plan&", history());

        // load more: the footer row
        HeaderViewListAdapter rows = (HeaderViewListAdapter) results.getAdapter();
        rows.getView(rows.getCount() - 1, null, results).performClick();
        await(() -> results.getAdapter().getCount() == 14);

        // Position 0 is the header, so position 12 is the twelfth result, "Annuity plan 12".
        results.performItemClick(null, 12, 12);
        assertEquals("Annuity plan 12", ((BaseBusiness) picked.get(0)).getTitle());

        // a new search from the keyboard starts again at page 1: plan 1, 10, 11, 12
        Thread.sleep(600);
        EditText query = activity.findViewById(R.id.et_search_search);
        query.setText("plan 1");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Four matches plus the header and footer make 6.
        await(() -> results.getAdapter().getCount() == 6);
        assertEquals(3, PlanBookCalls.SEARCHES.get("Annuity") + PlanBookCalls.SEARCHES.get("plan"));

        // after a search that came to its end, a new one from the keyboard loads more again
        Thread.sleep(600);
        query.setText("plan");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> results.getAdapter().getCount() == 12);
        rows.getView(rows.getCount() - 1, null, results).performClick();
        await(() -> results.getAdapter().getCount() == 14);
    }

    @Test
    public void failedLoadMoreAndSearchesWithoutARequestEndTheirLoading() throws Exception {
        SearchActivity activity = open();
        search(activity, "plan");
        XListView results = activity.findViewById(R.id.search_xlistview);
        await(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 12);
        // With the plan-book server closed, the load-more request fails. The footer text going
        // back to the load-more string shows the loading state ended, and the count stays at 12.
        standins.planBooks.close();
        HeaderViewListAdapter rows = (HeaderViewListAdapter) results.getAdapter();
        ViewGroup footerRow = (ViewGroup) rows.getView(rows.getCount() - 1, null, results);
        TextView footer = (TextView) footerRow.getChildAt(0);
        footerRow.performClick();
        await(() -> footer.getText().toString().equals(activity.getString(R.string.xlistview_load_more)));
        assertEquals(12, results.getAdapter().getCount());

        // A search under this key sends no request, so the loading dialog must already be hidden
        // when search returns.
        SearchActivity.setSearch("knowledge_library_search", picked::add);
        search(open(), "plan");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyQueryIsRefusedAndNoMatchShowsTheEmptyView() throws Exception {
        SearchActivity activity = open();
        // Only spaces and punctuation, so the search is refused and nothing is added to history.
        search(activity, " !? ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals("", history());

        Thread.sleep(600); // the screen ignores a second search within 500 ms
        // No book title matches, so the empty view replaces the result list.
        search(activity, "Whole life");
        View empty = activity.findViewById(R.id.layout_null);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.search_xlistview).getVisibility());
    }

    @Test
    public void historyKeepsNineNewestFirstAndDeleteClearsIt() throws Exception {
        // Seeds a full history of nine terms, newest first.
        App.getAppContext().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
                .putString("buissness_search", "k9&k8&k7&k6&k5&k4&k3&k2&k1").commit();
        SearchActivity activity = open();
        // The "&" inside the term is dropped so it cannot split the history. "newest" goes first,
        // and k1 falls off to keep nine terms.
        search(activity, "new&est");
        assertEquals("newest&k9&k8&k7&k6&k5&k4&k3&k2", history());
        FlowLayout tags = activity.findViewById(R.id.flowlayout_history);
        assertEquals(9, tags.getChildCount());

        activity.findViewById(R.id.iv_search_delete).performClick();
        // Confirming the dialog clears the stored history and shows the no-history text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_true).performClick();
        assertEquals("", history());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_search_null).getVisibility());

        // after a clear the next search starts a new history of one
        Thread.sleep(600);
        search(activity, "again");
        assertEquals("again&", history());
    }

    @Test
    public void signedOutHotWordsShowTheBackendsMessage() throws Exception {
        // "expired" has no backend session, so the hot-word request fails and the backend's
        // message is shown in a dialog.
        App.emptyText = "expired";
        open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("登录已失效，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_msg)).getText().toString());
    }
}
