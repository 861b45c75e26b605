/*
 * Search screen shared by several search types. It shows the saved history for the current type
 * and, for plan-book searches, hot keywords, then fetches paged results and hands a tapped result
 * to the registered callback. The static values from setSearch decide the layout in onCreate, so
 * they must be set before the screen is created. A search from the keyboard, the button or a tag
 * goes through search, which resets paging, calls loadPlanBooks and records the keyword.
 * Pull-to-refresh reloads page 1 and load-more advances pageNum. Pages accumulate in planBooks and
 * are shown through a new PlanBookAdapter after each completed non-empty request.
 */
package com.brasalio.isalessystem.module.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;
import com.brasalio.isalessystem.common.utils.SPUtils;
import com.brasalio.isalessystem.common.utils.StringUtil;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;
import com.brasalio.isalessystem.module.main.bean.BusinessHot;
import com.brasalio.isalessystem.module.main.businessplan.adapter.PlanBookAdapter;
import com.brasalio.isalessystem.module.main.businessplan.bean.MainPlanBookList;
import com.brasalio.isalessystem.third.flowlayout.FlowLayout;
import com.brasalio.isalessystem.third.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 搜索的公用界面,显示历史记录
 */

public class SearchActivity extends BaseActivity {
    /**
     * Static, so it keeps the last value passed to setSearch for every later instance. Its prefix
     * picks the branch in onCreate, loadHotKeywords and loadPlanBooks, and it is also the key the
     * history is stored under.
     */
    private static String searchType = "buissness_search";//搜索类型
    private EditText searchEditText;//搜索框
    private FlowLayout historyFlowLayout, hotFlowLayout;//历史记录，热门搜索
    private View emptyView;//默认显示的空界面
    private View hotLayout, historyLayout, nullHistoryView, divider;//搜索后页面中的布局

    /**
     * Static like searchType. showResults passes the tapped result object to it, and taps do
     * nothing while it is null.
     */
    private static SelectionCallback selectionCallback;

    /** Sets the search type and the callback for picked results, before the screen starts. */
    public static void setSearch(String type, SelectionCallback callback) {
        searchType = type;
        selectionCallback = callback;
    }
    private MyDialog dialog;

    private XListView resultListView;//搜索结果的列表

    private SPUtils spUtils;

    private SharedPreferences historyPrefs;//本地保存历史记录的文件
    private String historyText;//搜索历史内容
    private final String historyKey = "search_history";//历史记录在本地的key
    /**
     * When the saved list already holds this many entries, search drops the oldest one as it
     * prepends a new keyword, so the list stays at 9.
     */
    private final int historyLimit = 9;//历史记录最大限制条数
    private final int hotLimit = 6;//热门搜索最大限制条数
    /**
     * Filled by loadHistory; search cuts historyText at this entry when trimming.
     */
    private String lastHistoryItem;//历史记录中最后一条的内容
    /**
     * Entry count from the last split in loadHistory, compared with historyLimit before trimming.
     */
    private int historyCount;

    private String[] hotKeywords = null;

    private List<BaseBusiness> planBooks = null;//计划书列表

    /**
     * After a completed load it points at the same list as planBooks; showResults reads its size,
     * and item clicks index into it.
     */
    private List searchResults;//搜索结果

    private BaseAdapter adapter = null;//显示搜索结果的适配器

    /**
     * pageNum is the page last requested; firstVisiblePosition is the scroll position kept across
     * adapter rebuilds.
     */
    private int pageNum = 1, firstVisiblePosition;
    /**
     * A double because it comes from Math.ceil on the server's total. It starts at 1, so load-more
     * does nothing before the first search.
     */
    private double totalPages = 1;
    /**
     * The filtered keyword of the current search, reused by refresh and load-more and passed to
     * the adapter.
     */
    private String keyword = "";

    /**
     * Time of the last accepted Enter or button search, used for a 500 ms gate.
     */
    private long lastSearchTime = 0;

    /**
     * 下拉刷新、上拉加载的事件监听
     */
    private XListView.OnRefreshLoadListener listListener = new XListView.OnRefreshLoadListener() {
        @Override
        public void onRefresh() {
            // Refresh restarts from page 1. Clearing planBooks makes the next code-0 response
            // replace the list, and load-more is enabled again in case the last page had turned it
            // off.
            resultListView.setPullLoadEnable(true);
            planBooks = null;
            pageNum = 1;
            loadPlanBooks(searchType, keyword);
        }

        @Override
        public void onLoadMore() {
            // Asks for the next page only while pages remain; e.g. with totalPages 3, pages 2 and
            // 3 load and later pulls do nothing.
            if (pageNum < totalPages) {
                pageNum++;
                loadPlanBooks(searchType, keyword);
            }
        }
    };
    /**
     * Set by the hot-keyword onNext and read in its onCompleted. While it is null, no hot tags are
     * built.
     */
    private List<BusinessHot.InfoBean> hotInfos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        dialog = new MyDialog(this);
        // Preferences read in loadPlanBooks for the flag that switches the agent number.
        spUtils = new SPUtils("autoLogin");
        // One preferences file holds the history of all types, each stored under its own
        // searchType key.
        historyPrefs = getSharedPreferences(historyKey, MODE_PRIVATE);//本地保存历史记录的文件
        loadHistory();//显示保存的历史记录
        // Both plan-book prefixes show the hot section, but loadHotKeywords sends a request only
        // for the buissness_search prefix.
        if (searchType.startsWith("buissness_search") || searchType.startsWith("product_doc_search")) {//搜索计划书
            hotLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            loadHotKeywords();
            resultListView.setPullRefreshEnable(true);
            resultListView.setPullLoadEnable(true);
        } else if (searchType.equals("knowledge_library_search")) {//搜索知识库
            hotLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            resultListView.setPullRefreshEnable(true);
            resultListView.setPullLoadEnable(true);
        } else if (searchType.equals("compliance_class_room")) {//搜索培训
            hotLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            resultListView.setPullRefreshEnable(true);
            resultListView.setPullLoadEnable(true);
        } else {//其他类型的搜索
            hotLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            resultListView.setPullRefreshEnable(true);
            resultListView.setPullLoadEnable(false);
            resultListView.hideFooter();
        }

        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle position is kept, so a fling in progress does not overwrite it.
                // showResults scrolls back to it after replacing the adapter.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = resultListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 加载热门搜索
     */
    private void loadHotKeywords() {
        if (searchType.startsWith("buissness_search")) {//搜索计划书

            // Needs App.currentUserInfo to be set; hotLimit caps the request at 6 keywords.
            ApiClient.subscribe(ApiClient.getDefaultService().getHotSearch(1, hotLimit, App.currentUserInfo.getUserInfo().getChannel(), App.emptyText), new Subscriber<BusinessHot>() {
                @Override
                public void onCompleted() {
                    MyLog.wtf("dev", "计划书热门搜索completed");
                    if (hotInfos != null) {

                        // Builds the keyword array in server order; an entry whose item is null
                        // stays null in the array.
                        int length = hotInfos.size();
                        hotKeywords = new String[length];
                        for (int i = 0; i < length; i++) {
                            BusinessHot.InfoBean hotContent = hotInfos.get(i);
                            if (hotContent != null) {
                                String content = hotContent.getContent();
                                hotKeywords[i] = content;
                            }
                        }
                        // Each hot keyword becomes a tag that starts a search when tapped, the
                        // same as a history tag.
                        for (String key : hotKeywords) {
                            View view = createHistoryTag(key);//创建热门搜索条目
                            hotFlowLayout.addView(view);
                        }
                        hotFlowLayout.setMaxLines(2);//两行显示
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MyLog.wtf("dev", "计划书热门搜索error:" + e.getMessage());


                }

                @Override
                public void onNext(BusinessHot businessHot) {
                    MyLog.wtf("dev", "计划书热门搜索:" + businessHot.toString());
                    // Code 0 keeps the list for onCompleted. -100 clears it and shows the server's
                    // description in a dialog. Any other code leaves hotInfos as it was.
                    switch (businessHot.getRspCode()) {
                        case "0":
                            hotInfos = businessHot.getInfo();
                            break;
                        case "-100":
                            hotInfos = null;
                            dialog.showDialog(R.layout.dialog_verify);
                            ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText(businessHot.getRspDesc());
                            dialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }

    private void initViews() {
        findViewById(R.id.root).setOnClickListener(clickListener);//点击空白处收起键盘
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        searchEditText = (EditText) findViewById(R.id.et_search_search);
        findViewById(R.id.btn_search_search).setOnClickListener(clickListener);

        historyLayout = findViewById(R.id.ll_history_search);//历史记录layout
        divider = findViewById(R.id.divide_search);
        hotLayout = findViewById(R.id.ll_hot_search);//热门搜索layout
        findViewById(R.id.iv_search_delete).setOnClickListener(clickListener);
        nullHistoryView = findViewById(R.id.tv_search_null);//无历史记录
        historyFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_history);//历史记录条目的容器
        hotFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_hot);//热门搜索条目的容器

        resultListView = (XListView) findViewById(R.id.search_xlistview);

        emptyView = findViewById(R.id.layout_null);//空界面

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // There is no action check here. The Enter key reports both a press and a release,
                // and the 500 ms gate lets only the first one start a search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {//监听键盘是否为回车键
                    long searchTime = System.currentTimeMillis();
                    if (searchTime - lastSearchTime > 500) {
                        lastSearchTime = searchTime;
                        keyword = searchEditText.getText().toString().trim();
                        try {
                            // If the filter throws, the keyword becomes empty, which shows the
                            // prompt instead of searching.
                            keyword = StringUtil.StringFilter(keyword);
                        } catch (Exception e) {
                            keyword = "";
                        }
                        if (TextUtils.isEmpty(keyword)) {
                            MyToast.showShort("请输入搜索内容");
                        } else {
                            search(keyword);//开始搜索并记录历史
                        }
                    }
                }
                // Returning false leaves the key event to the EditText's default handling.
                return false;
            }
        });
    }

    /**
     * 根据传入的过滤条件搜索并记录历史
     *
     * @param keyword 过滤条件
     */
    private void search(String keyword) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("prospectusType", searchType);
        hashMap.put("keyWord", keyword);
        // The progress dialog is closed by the request callbacks, or right away for the types
        // that send no request.
        showProgressDialog();
        // A new keyword starts at page 1 with loading more enabled, from the keyboard and the tags
        // as from the button.
        pageNum = 1;
        resultListView.setPullLoadEnable(true);
        loadPlanBooks(searchType, keyword);
        // The check is a substring test on the whole saved text, so a keyword already found
        // anywhere in it is not saved again.
        if (!TextUtils.isEmpty(keyword) && !historyText.contains(keyword)) {
            SharedPreferences.Editor editor = historyPrefs.edit();
            // Newest first: with 'b&c' saved, searching 'a' gives 'a&b&c'.
            historyText = keyword + "&" + historyText;
            // historyCount still holds the count from before this keyword. At 9, e.g. 'j&a&...&i'
            // is cut at the last '&i' to 'j&a&...&h', keeping 9 entries.
            if (historyCount == historyLimit) {//超过指定条数，去掉最后一条
                historyText = historyText.substring(0, historyText.lastIndexOf("&" + lastHistoryItem));
            }
            editor.putString(searchType, historyText);
            editor.apply();
        }
        // apply updates the in-memory preferences at once, so this reload already sees the new
        // text and refreshes the tags, historyCount and lastHistoryItem.
        loadHistory();
    }

    /**
     * 从服务器加载计划书
     */
    private void loadPlanBooks(String businessType, String title) {
        // Only the buissness_search prefix queries the server, and only when App.currentUserInfo
        // is set.
        if (businessType.startsWith("buissness_search")) {
            //计划书
            if (App.currentUserInfo != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("fromId", "isales_a");
                    String channel;
                    // Empty profile fields are sent as the literal text null, so the
                    // underscore-separated agentInfo keeps its field positions.
                    if (TextUtils.isEmpty(App.currentUserInfo.getUserInfo().getChannel())) {
                        channel = "null";
                    } else {
                        channel = App.currentUserInfo.getUserInfo().getChannel();
                    }
                    String branchType;
                    if (TextUtils.isEmpty(App.currentUserInfo.getUserInfo().getBranchType())) {
                        branchType = "null";
                    } else {
                        branchType = App.currentUserInfo.getUserInfo().getBranchType();
                    }
                    String orgCode;
                    if (TextUtils.isEmpty(App.currentUserInfo.getUserInfo().getOrgCode())) {
                        orgCode = "null";
                    } else {
                        orgCode = App.currentUserInfo.getUserInfo().getOrgCode();
                    }
                    // The flag picks the third and last fields: 1 with the receipt number, or 0
                    // with the staff number. E.g. channel A, an empty branch type, org B and staff
                    // 7 give A_null_0_B_null_null_null_7.
                    if (spUtils.getBoolean("yinbao_change_staffnumber")) {
                        String agentInfo = channel + "_" + branchType + "_" + "1" + "_" + orgCode + "_null_null_null_" + App.currentUserInfo.getUserInfo().getReceiptno();
                        object.put("agentInfo", agentInfo);
                    } else {
                        String agentInfo = channel + "_" + branchType + "_" + "0" + "_" + orgCode + "_null_null_null_" + App.currentUserInfo.getUserInfo().getStaffNumber();
                        object.put("agentInfo", agentInfo);
                    }
                    object.put("pageNum", pageNum);
                    // Page size 10 matches the 10.0 divisor in onNext and the under-10 check in
                    // showResults.
                    object.put("pageSize", 10);
                    object.put("title", title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is passed as bytes through ByteEncoder.encode and sent as a single
                // string parameter.
                String stringEncrip = ByteEncoder.encode(object.toString().getBytes());
                MyLog.wtf("string", stringEncrip);
                ApiClient.subscribe(ApiClient.getService("https://planbook.example/").searchPlanBooks(stringEncrip), new Subscriber<MainPlanBookList>() {
                    @Override
                    public void onCompleted() {
                        MyLog.wtf("dev", "计划书搜索completed");
                        dismissProgressDialog();
                        // Runs after onNext. An empty or null planBooks, including after a
                        // non-zero code, shows the empty screen.
                        if (planBooks == null || planBooks.size() == 0) {
                            showEmptyState();//显示空界面
                        } else {
                            // A new adapter is built over the whole accumulated list on every
                            // load, which is why showResults restores firstVisiblePosition.
                            searchResults = planBooks;
                            adapter = new PlanBookAdapter(SearchActivity.this, searchResults, keyword);
                            showResults();//显示搜索结果
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.wtf("dev", "计划书搜索error:" + e.getMessage());
                        dismissProgressDialog();
                        // Rolls back the failed page so the next load-more asks for it again; e.g.
                        // a failed page 3 leaves pageNum at 2.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        resultListView.stopRefresh();
                        resultListView.stopLoadMore();
                        // Earlier pages stay on screen when a later page fails; the empty screen
                        // appears only when nothing was loaded.
                        if (planBooks == null) {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onNext(MainPlanBookList result) {
                        MyLog.wtf("dev", "计划书搜索:" + result.toString());
                        dismissProgressDialog();
                        switch (result.getCode()) {
                            case 0:
                                // E.g. a total of 23 gives ceil(2.3) = 3 pages.
                                totalPages = Math.ceil(result.getData().getSize() / 10.0);//计算页数
                                // Page 1 replaces the list; later pages append to it.
                                if (pageNum == 1) {
                                    planBooks = result.getData().getInfo();
                                } else {
                                    planBooks.addAll(result.getData().getInfo());
                                }
                                break;
                            default:
                                // A non-zero code drops all loaded results and shows the server's
                                // message.
                                planBooks = null;
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText(result.getMessage());
                                dialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        } else {
            //客户搜索, and the other types, which send no request
            dismissProgressDialog();
        }
    }

    /**
     * 显示搜索结果并绑定事件监听
     */
    private void showResults() {
        // The refresh and load listener is attached only once results exist.
        resultListView.setXListViewListener(listListener);
        historyLayout.setVisibility(View.GONE);
        hotLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        resultListView.setAdapter(adapter);
        resultListView.setSelection(firstVisiblePosition);
        resultListView.stopRefresh();
        resultListView.stopLoadMore();
        // Load-more turns off on a short page or on the last page. The int pageNum is compared
        // with the double totalPages, e.g. 3 == 3.0.
        if (searchResults.size() < 10 || pageNum == totalPages) {
            resultListView.setFooterText("没有更多了");
            resultListView.setPullLoadEnable(false);
            resultListView.showFooter();
        }
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectionCallback != null) {
                    // Rows are offset by one, so position 1 maps to the first result.
                    Object object = searchResults.get(position - 1);
                    selectionCallback.onSelected(object);
                }
            }
        });
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        // Reads the '&'-joined list saved for the current searchType; a missing key gives an empty
        // string.
        historyText = historyPrefs.getString(searchType, "");
        if (TextUtils.isEmpty(historyText)) {//无历史记录
            nullHistoryView.setVisibility(View.VISIBLE);
            historyFlowLayout.setVisibility(View.GONE);
        } else {//有历史记录
            // Cleared first, since this runs after every search and would otherwise repeat the
            // tags.
            historyFlowLayout.removeAllViews();
            nullHistoryView.setVisibility(View.GONE);
            historyFlowLayout.setVisibility(View.VISIBLE);
            String[] histories = historyText.split("&");
            historyCount = histories.length;
            // The last entry is the oldest, because search prepends new keywords.
            lastHistoryItem = histories[historyCount - 1];
            for (String key : histories) {
                View view = createHistoryTag(key);//创建历史记录条目
                historyFlowLayout.addView(view);
            }
            historyFlowLayout.setMaxLines(3);//三行显示
        }
    }

    /**
     * 创建一个条目布局
     *
     * @param key 条目中的文字
     * @return 条目布局
     */
    private View createHistoryTag(String key) {
        View flowlayoutItem = View.inflate(this, R.layout.item_flowlayout_search, null);
        TextView tvKey = (TextView) flowlayoutItem.findViewById(R.id.tv_item_flowlayout);
        tvKey.setText(key);
        // The keyword is kept in the tag so the click handler can read it back from the view it
        // receives.
        tvKey.setTag(key);//保存内容
        tvKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击条目，立即开始搜索
                String key = v.getTag().toString();
                searchEditText.setText(key);//重新设置搜索框内容
                keyword = key;
                // Goes straight to search, skipping the 500 ms gate and the filter applied to
                // typed input.
                search(key);
            }
        });
        return flowlayoutItem;
    }

    /**
     * 显示空界面
     */
    private void showEmptyState() {
        historyLayout.setVisibility(View.GONE);
        hotLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = 21)
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    SearchActivity.this.finish();
                    break;
                case R.id.root://点击空白处
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
                case R.id.iv_search_delete://清除历史记录
                    // The confirm dialog appears only when there is history to clear.
                    if (!TextUtils.isEmpty(historyText)) {//有历史记录
                        final MyDialog confirmDialog = new MyDialog(SearchActivity.this);
                        confirmDialog.showDialog(R.layout.dialog_exit);
                        ((TextView) confirmDialog.findViewById(R.id.tv_content)).setText("是否清除历史记录");
                        TextView no = (TextView) confirmDialog.findViewById(R.id.dialog_exit_false);
                        no.setText("否");
                        TextView yes = (TextView) confirmDialog.findViewById(R.id.dialog_exit_true);
                        yes.setText("是");
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.cancel();
                            }
                        });
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.cancel();
                                SharedPreferences.Editor editor = historyPrefs.edit();
                                // Stores an empty string rather than removing the key; loadHistory
                                // treats both as no history.
                                editor.putString(searchType, "");
                                editor.apply();
                                historyText = "";
                                // Resetting the count keeps the next search from trimming against
                                // entries that are gone.
                                historyCount = 0;
                                nullHistoryView.setVisibility(View.VISIBLE);
                                historyFlowLayout.setVisibility(View.GONE);
                            }
                        });

                    }
                    break;
                case R.id.btn_search_search://开始搜索并记录历史
                    // Paging resets before the time gate, so even a press within 500 ms turns
                    // load-more back on.
                    pageNum = 1;
                    resultListView.setPullLoadEnable(true);
                    long searchTime = System.currentTimeMillis();
                    if (searchTime - lastSearchTime > 500) {
                        lastSearchTime = searchTime;
                        keyword = searchEditText.getText().toString().trim();
                        try {
                            keyword = StringUtil.StringFilter(keyword);
                        } catch (Exception e) {
                            keyword = "";
                        }
                        if (TextUtils.isEmpty(keyword)) {
                            MyToast.showShort("请输入搜索内容");
                        } else {
                            search(keyword);//开始搜索并记录历史
                        }

                    }
                    break;
            }
        }
    };
}
