/*
 * Lets the user pick up to three items from a two-pane picker and hands the picks back through
 * EventBus. Channel "4" picks hot products and other channels pick plan books. The left list holds
 * categories and the right list holds a paged item list for the chosen category. onCreate loads
 * the categories, whose handler selects the first one and loads its first page. Each finished page
 * load ends in updateBookList, which rebinds the right list and its click handler. pageNum,
 * pageCount, books and selectedTypeId are shared by category taps, pull-to-refresh and load-more,
 * and selectedPlans holds the picks that back, system back and complete post in a PlanEvent.
 */
package com.brasalio.isalessystem.module.knowledge_library;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.SeedId;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;
import com.brasalio.isalessystem.common.utils.SPUtils;
import com.brasalio.isalessystem.module.knowledge_library.adapter.BookTypeAdapter;
import com.brasalio.isalessystem.module.knowledge_library.adapter.BookHotTypeAdapter;
import com.brasalio.isalessystem.module.knowledge_library.adapter.PlanListAdapter;
import com.brasalio.isalessystem.module.knowledge_library.adapter.BusinessPlanAdapter;
import com.brasalio.isalessystem.module.knowledge_library.bean.PlanEvent;
import com.brasalio.isalessystem.module.knowledge_library.bean.SerializableMap;
import com.brasalio.isalessystem.module.knowledge_library.bean.plan;
import com.brasalio.isalessystem.module.main.ByteEncoder;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;
import com.brasalio.isalessystem.module.main.businessplan.bean.AnnuityB;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookHotTypeBean;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookTypeBean;
import com.brasalio.isalessystem.module.main.businessplan.bean.MainPlanBookList;
import com.brasalio.isalessystem.user.HostUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Registered as click listener for the back icon, the complete button and both title views, but
 * onClick acts only on the back icon and the complete button.
 */
public class AddPlanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;

    private TextView completeView;

    private RelativeLayout collectLayout;

    private LinearLayout planLayout;

    private ListView leftListView;

    private ListView rightListView;

    private BookTypeAdapter leftAdapter;

    private LinearLayout container;

    private BookHotTypeAdapter hotTypeAdapter;

    private List<BookTypeBean.DataBean.InfoBean> typeList;

    private List<BookHotTypeBean.InfoBean> hotTypeList;

    /**
     * One-based page index of the right list: reset to 1 on a category tap or a refresh, raised by
     * load-more, and lowered again when a page request fails.
     */
    private int pageNum = 1;

    /**
     * A double because the plan-book path sets it with Math.ceil(total / 10.0), while the
     * hot-product path parses it from the response's page count.
     */
    private double pageCount;

    private BusinessPlanAdapter bookAdapter;

    /**
     * Items shown in the right list; a first page replaces this reference with the response's
     * list, and later pages are appended to it.
     */
    private List<BaseBusiness> books = new ArrayList<>();

    /**
     * Holds the most recent non-first page just before it is appended to books.
     */
    private List pageItems = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    private RelativeLayout emptyLayout;

    /**
     * Category id that refresh and load-more request pages for; set by the first loaded category
     * and then by each category tap.
     */
    private String selectedTypeId;

    private TextView planTitleView, addTitleView;

    private RelativeLayout titleLayout;

    private ListView planListView;

    private PlanListAdapter selectedPlanAdapter;

    private List<String> selectedIds = new ArrayList<>();

    /**
     * The user's current picks, capped at three by the right-list click handler. The same list is
     * handed to PlanListAdapter and posted in every PlanEvent.
     */
    private List<plan> selectedPlans = new ArrayList<>();

    private SPUtils spUtils;

    private MyDialog dialog;

    private Map<String, String> selectedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_plan);

        initViews();
        // When the intent has extras, the "map" extra is expected to hold a SerializableMap whose
        // list becomes the starting selection.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            new SerializableMap();
            selectedPlans = ((SerializableMap) bundle.get("map")).getList();
        }
        // Preferences read here supply the "yinbao_change_staffnumber" flag that chooses which
        // staff identifier goes into agentInfo.
        spUtils = new SPUtils("autoLogin");
        dialog = new MyDialog(this);
        // Starting ids ("-1" or "type_0") until the first category, loaded automatically, or a
        // tapped one replaces them.
        if ("4".equals(HostUserUtil.USER_CHANNEL)) {
            selectedTypeId = "-1";
            loadHotTypes();
            setupCategoryList(1);
        } else {
            selectedTypeId = "type_0";
            loadPlanTypes();
            setupCategoryList(2);
        }
        // Shows any picks passed in through the intent, or hides the picked-items title and list
        // when there are none.
        refreshSelectedPlans();
    }

    /**
     * Called from onCompleted of both page loaders once books holds the merged result. An empty
     * list swaps the refresh layout for the empty layout. Otherwise the adapter is rebuilt over
     * books and the item click handler is bound again.
     */
    private void updateBookList() {
        if (books == null || books.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Load-more is turned off when the whole list has fewer than 10 items or the last page is
        // reached, e.g. pageCount 3 and pageNum 3 with 30 items turns it off, and pageNum 2 turns
        // it back on.
        if (books.size() < 10 || pageNum >= pageCount) {

            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
        }

        bookAdapter = new BusinessPlanAdapter(this, books);
        bookAdapter.notifyDataSetChanged();

        rightListView.setAdapter(bookAdapter);

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("4".equals(HostUserUtil.USER_CHANNEL)) {
                    // The cap of three and the duplicate check by id string apply to both channels
                    // before anything is added.
                    if (selectedPlans.size() >= 3) {
                        MyToast.showShort("最多添加3个");
                        return;
                    } else {
                        if (isNotSelected(selectedPlans, "" + books.get(position).getId())) {
                            // Hot products are added at once, with the risk code as the plan's
                            // third value.
                            selectedPlans.add(new plan(books.get(position).getTitle(), "" + books.get(position).getId(), books.get(position).getRiskCode()));
                        } else {
                            MyToast.showShort("您已经选择了此热销产品");
                            return;
                        }
                    }
                } else {
                    if (selectedPlans.size() >= 3) {
                        MyToast.showShort("最多添加3个");
                        return;
                    } else {
                        if (isNotSelected(selectedPlans, "" + books.get(position).getId())) {
                            // Plan books are added only after the seed id request answers, in
                            // addPlan, so the refresh below runs first and addPlan refreshes the
                            // list again later.
                            fetchSeedId(books.get(position).getRiskCode(), position);
                        } else {
                            MyToast.showShort("您已经选择了此计划书");
                            return;
                        }
                    }
                }
                // Reached only when no cap or duplicate toast returned early; it redraws the
                // picked list after the synchronous hot-product add.
                refreshSelectedPlans();
            }
        });

    }

    /**
     * Requests the seed id for one risk code with the staff builder value and the token. When
     * rspCode is "0", the book at position is added with the returned seed id. An empty seed id,
     * or the literal "seedId", is replaced by "no". Any other code adds nothing, and an error only
     * closes the progress dialog.
     */
    private void fetchSeedId(String riskCode, final int position) {
        showProgressDialog();
        ApiClient.subscribe(ApiClient
                .getApi()
                .getSeedId(HostUserUtil.USER_STAFF_BUILDER, riskCode, HostUserUtil.TOKEN)
                , new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSeedId((SeedId) o);
                    }

                    public void handleSeedId(SeedId seedId) {
                        MyLog.wtf("unionid", seedId.getInfo().getSeedId());
                        switch (seedId.getRspCode()) {
                            case "0":
                                String id = seedId.getInfo().getSeedId();
                                // An empty or literal "seedId" value is stored as "no", so the
                                // plan always gets a non-empty third value.
                                if (TextUtils.isEmpty(id) || id.equals("seedId")) {
                                    addPlan(position, "no");
                                } else {
                                    addPlan(position, id);

                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 将选中的计划书添加进selectedPlans
     */
    private void addPlan(int postion, String id) {
        // Clearing the adapter when the first pick arrives is harmless, because
        // refreshSelectedPlans always builds a fresh PlanListAdapter.
        if (selectedPlans.size() == 0) {
            selectedPlanAdapter = null;
        }
        // In this path the plan's third value is the seed id (or "no"), not the risk code used for
        // hot products.
        selectedPlans.add(new plan(books.get(postion).getTitle(), "" + books.get(postion).getId(), id));
        refreshSelectedPlans();
    }

    /**
     * 根据id判断计划书是否添加过
     *
     * @return 未添加过时返回true
     */
    public static boolean isNotSelected(List<plan> selectedPlans, String id) {
        boolean flag = false;
        List<String> selectedIds = new ArrayList<>();
        for (plan plan : selectedPlans) {
            selectedIds.add(plan.getId());
        }
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i).equals(id)) {
                    return false;
                }
            }
            flag = true;
            return flag;
        } else {
            return true;
        }

    }

    /**
     * Rebuilds PlanListAdapter over selectedPlans on each call and passes it titleLayout. An empty
     * or null list hides both the title row and the list.
     */
    private void refreshSelectedPlans() {
        if (selectedPlans != null && selectedPlans.size() > 0) {
            planListView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            selectedPlanAdapter = new PlanListAdapter(this, selectedPlans, titleLayout);
            planListView.setAdapter(selectedPlanAdapter);
        } else {
            titleLayout.setVisibility(View.GONE);
            planListView.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 sets up the hot-product category adapter and any other value sets up the plan-book
     * one. Both start with null data that the category loaders fill in later. Row 0 is marked
     * checked to match the category loaded automatically.
     */
    private void setupCategoryList(int i) {
        if (1 == i) {
            hotTypeAdapter = new BookHotTypeAdapter(this, null);
            leftListView.setAdapter(hotTypeAdapter);
            leftListView.setItemChecked(0, true);
            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list is cleared and pageNum reset before the request, so the new
                    // category's first page replaces the old items instead of being appended.
                    books.clear();
                    hotTypeAdapter.setSelectedPosition(position);
                    rightListView.setSelection(0);
                    // Stored so that later refresh and load-more requests stay on the tapped
                    // category.
                    selectedTypeId = "" + hotTypeList.get(position).getTypeId();
                    pageNum = 1;
                    loadBooks(hotTypeList.get(position).getTypeId() + "");
                }

            });
        } else {
            leftAdapter = new BookTypeAdapter(this, null);
            leftListView.setAdapter(leftAdapter);
            leftListView.setItemChecked(0, true);
            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    books.clear();
                    leftAdapter.setSelectedPosition(position);
                    rightListView.setSelection(0);
                    selectedTypeId = "" + typeList.get(position).getTypeId();
                    pageNum = 1;
                    loadPlanBooks(typeList.get(position).getTypeId() + "");
                }
            });
        }
    }

    private void loadHotTypes() {
        // Only onCreate calls this, and only for channel "4", so "pd" is the value sent from that
        // path.
        String type = "4".equals(HostUserUtil.USER_CHANNEL) ? "pd" : "pb";
        showProgressDialog();
        ApiClient.subscribe(ApiClient
                        .getApi()
                        .getHotProductTypes(HostUserUtil.USER_CHANNEL, type, HostUserUtil.TOKEN)
                , new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        MyLog.wtf("protection计划书类型------------", "请求失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleHotTypes((BookHotTypeBean) o);
                    }

                    public void handleHotTypes(BookHotTypeBean hotTypeBean) {
                        // Concatenating with an empty string compares the response code as text
                        // whatever its type.
                        String code = "" + hotTypeBean.getRspCode();
                        switch (code) {
                            case "0":
                                // Fills the left list, keeps the categories for tap lookups, and
                                // auto-loads page one of the first category.
                                hotTypeAdapter.setData(hotTypeBean.getInfo());
                                hotTypeList = hotTypeBean.getInfo();
                                if (hotTypeList != null && hotTypeList.size() > 0) {
                                    selectedTypeId = hotTypeList.get(0).getTypeId() + "";
                                    loadBooks(hotTypeList.get(0).getTypeId() + "");
                                }
                                break;
                            default:
                                // Any code other than "0" shows a failure dialog whose button only
                                // closes it.
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText("请求失败");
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

    /**
     * Builds agentInfo as channel_branch_flag_org_null_null_null_id, with a blank field written as
     * the text "null". The flag is 1 with the receipt number when the preference is set, and 0
     * with the staff number otherwise. For example, channel "2", empty branch, org "86", staff
     * "A1" and flag off give "2_null_0_86_null_null_null_A1".
     */
    private void loadPlanTypes() {
        JSONObject jsonObject = new JSONObject();
        try {
            String channel = TextUtils.isEmpty(HostUserUtil.USER_CHANNEL) ? "null" : HostUserUtil.USER_CHANNEL;
            String branch = TextUtils.isEmpty(HostUserUtil.USER_BRANCH_TYPE) ? "null" : HostUserUtil.USER_BRANCH_TYPE;
            String orgCode = TextUtils.isEmpty(HostUserUtil.USER_ORG_CODE) ? "null" : HostUserUtil.USER_ORG_CODE;
            if (spUtils.getBoolean("yinbao_change_staffnumber")) {
                jsonObject.put("agentInfo", channel + "_" + branch + "_1_" + orgCode + "_null_null_null_" + HostUserUtil.USER_RECEIPTNO);

            } else {
                jsonObject.put("agentInfo", channel + "_" + branch + "_0_" + orgCode + "_null_null_null_" + HostUserUtil.USER_STAFF_NUMBER);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is turned into bytes with the platform default charset and passed through
        // ByteEncoder before going into the request.
        String encodedString = ByteEncoder.encode(jsonObject.toString().getBytes());

        showProgressDialog();
        ApiClient.subscribe(ApiClient.getApiWithBaseUrl("https://planbook.example/")
                        .getPlanBookTypes(encodedString)
                , new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        MyLog.wtf("protection计划书类型------------", "请求失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTypes((BookTypeBean) o);
                    }

                    public void handleTypes(BookTypeBean bookTypeBean) {
                        // Text comparison again, so a numeric code 0 matches the "0" case.
                        String code = "" + bookTypeBean.getCode();
                        switch (code) {
                            case "0":
                                leftAdapter.setData(bookTypeBean.getData().getInfo());
                                typeList = bookTypeBean.getData().getInfo();
                                if (typeList != null && typeList.size() > 0) {
                                    selectedTypeId = typeList.get(0).getTypeId() + "";
                                    loadPlanBooks(typeList.get(0).getTypeId() + "");
                                }
                                break;
                            default:
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText("请求失败");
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

    /**
     * Requests one page of hot products for typeId at the current pageNum. Data handling happens
     * in onNext, and the list is redrawn only in onCompleted. On error pageNum is stepped back, so
     * the next load-more asks for the same page again: load-more moves 2 to 3, the request fails,
     * and pageNum returns to 2.
     */
    private void loadBooks(String typeId) {
        showProgressDialog();
        ApiClient.subscribe(ApiClient
                        .getApi()
                        .getHotProducts("" + typeId, HostUserUtil.TOKEN, HostUserUtil.USER_CHANNEL, "" + pageNum)
                , new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                        updateBookList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleBooks((AnnuityB) o);
                    }

                    public void handleBooks(AnnuityB annuityB) {
                        // The page count is taken from the response before its code is checked,
                        // for every response code.
                        pageCount = Integer.parseInt(annuityB.getPageNums());
                        switch (annuityB.getRspCode()) {
                            case "0":
                                // Page one replaces books and a null result becomes an empty list,
                                // so updateBookList shows the empty layout instead of failing.
                                if (pageNum == 1) {
                                    books = annuityB.getInfo().getInfo();
                                    if (books == null) {
                                        books = new ArrayList<>();
                                    }
                                } else {
                                    pageItems = annuityB.getInfo().getInfo();
                                    books.addAll(pageItems);
                                }
                                break;
                            // "-100" shows the server's description in a dialog and leaves books
                            // untouched.
                            case "-100":
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText(annuityB.getRspDesc());
                                dialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            // "100", "200" and "300" also show the server's description; codes not
                            // listed change nothing.
                            case "100":
                            case "200":
                            case "300":
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText(annuityB.getRspDesc());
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

    /**
     * Same agentInfo as loadPlanTypes, plus a fixed source id, the page number, a page size of 10
     * and the category. The request is encoded the same way, and onCompleted and onError behave as
     * in loadBooks.
     */
    private void loadPlanBooks(String planbookType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fromId", "isales_a");
            String channel = TextUtils.isEmpty(HostUserUtil.USER_CHANNEL) ? "null" : HostUserUtil.USER_CHANNEL;
            String branch = TextUtils.isEmpty(HostUserUtil.USER_BRANCH_TYPE) ? "null" : HostUserUtil.USER_BRANCH_TYPE;
            String orgCode = TextUtils.isEmpty(HostUserUtil.USER_ORG_CODE) ? "null" : HostUserUtil.USER_ORG_CODE;
            if (spUtils.getBoolean("yinbao_change_staffnumber")) {
                jsonObject.put("agentInfo", channel + "_" + branch + "_1_" + orgCode + "_null_null_null_" + HostUserUtil.USER_RECEIPTNO);

            } else {
                jsonObject.put("agentInfo", channel + "_" + branch + "_0_" + orgCode + "_null_null_null_" + HostUserUtil.USER_STAFF_NUMBER);
            }

            jsonObject.put("pageNum", pageNum);
            // This 10 matches the 10 used in the pageCount division and in updateBookList's
            // short-list check.
            jsonObject.put("pageSize", 10);
            jsonObject.put("planbookType", planbookType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodedString = ByteEncoder.encode(jsonObject.toString().getBytes());
        MyLog.wtf("string",encodedString);
        ApiClient.subscribe(ApiClient.getApiWithBaseUrl("https://planbook.example/")
                        .getPlanBookList(encodedString)
                , new Subscriber() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                        updateBookList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handlePlanBooks((MainPlanBookList) o);
                    }

                    public void handlePlanBooks(MainPlanBookList planBookList) {
                        // The data size is treated as the total item count: 23 items give
                        // ceil(2.3) = 3 pages, and 0 items give 0.
                        pageCount = Math.ceil(planBookList.getData().getSize() / 10.0);
                        // Here the code is an int, so case 0 compares numbers rather than text.
                        switch (planBookList.getCode()) {
                            case 0:
                                if (pageNum == 1) {
                                    books = planBookList.getData().getInfo();
                                    if (books == null) {
                                        books = new ArrayList<>();
                                    }
                                } else {
                                    pageItems = planBookList.getData().getInfo();
                                    books.addAll(pageItems);
                                }
                                break;
                            default:
                                dialog.showDialog(R.layout.dialog_verify);
                                ((TextView) dialog.findViewById(R.id.tv_warn_msg)).setText(planBookList.getMessage());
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

    /**
     * The back icon posts the picks with false and the complete button posts them with true; both
     * then close the screen. Taps on the title views match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                selectedIds.clear();
                selectedMap.clear();
                EventBus.getDefault().post(new PlanEvent(selectedPlans, false));
                finish();
                break;
            case R.id.tv_plan_complete:
                EventBus.getDefault().post(new PlanEvent(selectedPlans, true));
                finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        selectedIds.clear();
        selectedMap.clear();
        EventBus.getDefault().post(new PlanEvent(selectedPlans, false));
        finish();
    }

    /**
     * Must run first in onCreate, because the adapters, the channel branch and
     * refreshSelectedPlans all use these views.
     */
    private void initViews() {
        backView = this.findViewById(R.id.iv_back);
        completeView = this.findViewById(R.id.tv_plan_complete);
        collectLayout = this.findViewById(R.id.rl_collect);
        planLayout = this.findViewById(R.id.ll_plan);
        leftListView = this.findViewById(R.id.left_list_view);
        rightListView = this.findViewById(R.id.right_list_view);
        container = this.findViewById(R.id.container);
        refreshLayout = this.findViewById(R.id.smart_rl);
        emptyLayout = this.findViewById(R.id.rl_msg_noMsg);

        backView.setOnClickListener(this);
        completeView.setOnClickListener(this);

        planTitleView = this.findViewById(R.id.tv_titile_plan);
        planTitleView.setOnClickListener(this);
        addTitleView = this.findViewById(R.id.tv_add_title);
        addTitleView.setOnClickListener(this);

        titleLayout = this.findViewById(R.id.rl_titile);

        planListView = this.findViewById(R.id.lv_plan);

        // Titles follow the channel: hot-product wording for channel "4" and plan-book wording
        // otherwise.
        if ("4".equals(HostUserUtil.USER_CHANNEL)) {
            planTitleView.setText("添加热销产品");
            addTitleView.setText("已添加热销产品");
        } else {
            planTitleView.setText("添加计划书");
            addTitleView.setText("已添加计划书");
        }


        // A refresh reloads page one of selectedTypeId using the channel's loader. finishRefresh
        // is called right away, so the refresh indicator ends before the response arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                pageNum = 1;
                books.clear();
                if ("4".equals(HostUserUtil.USER_CHANNEL)) {
                    loadBooks(selectedTypeId);
                } else {
                    loadPlanBooks(selectedTypeId);
                }
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // The increment comes first, so the check tests the page about to be requested:
                // with pageCount 3 and pageNum 3, it becomes 4, which exceeds 3, so no request is
                // sent.
                pageNum++;
                if (pageCount >= pageNum) {
                    if ("4".equals(HostUserUtil.USER_CHANNEL)) {
                        loadBooks(selectedTypeId);
                    } else {
                        loadPlanBooks(selectedTypeId);
                    }
                }
                // Ends the load-more indicator at once, whether or not a request was sent; the
                // list updates when the request completes.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
