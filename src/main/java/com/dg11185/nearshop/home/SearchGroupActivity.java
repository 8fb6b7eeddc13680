/*
 * Lists group-buying offers matching the "action_keyword" extra, one page at a time. gainGroupData
 * increments shopParam.curPage before each request, and each callback drops its reply unless its
 * captured page still equals curPage. A page-1 reply replaces groupList; later pages are appended.
 * Pull-to-refresh resets curPage to 0 so the next request is page 1. The scroll listener fetches
 * the next page when the list comes to rest on its last row, while continueLoad is true and
 * isLoading is false.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.support.GainGroupListHttpIn;
import com.dg11185.nearshop.net.support.GainGroupListHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索团购 列表
 */
public class SearchGroupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String keyword;

    private ListView listView;
    private TextView tv_title;
    private View view_empty;
    private View view_progress;
    private BaseAdapter groupAdapter;
    private List<Group> groupList;
    /**
     * Holds area, user, state, order and the page counter that refresh, scrolling and the reply
     * callbacks all read and change.
     */
    ShopParam shopParam;
    private boolean continueLoad; // 是否继续加载
    private boolean isLoading; // 是否有请求未返回

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        // Used both as the title and as the "name" filter of every request.
        keyword = getIntent().getStringExtra("action_keyword");
        groupList = new ArrayList<>();
        groupAdapter = new GroupAdapter(this, groupList);

        shopParam = new ShopParam(false);
        continueLoad = true;
    }

    private void initUI() {
        listView = (ListView) findViewById(R.id.shake_list);
        tv_title = (TextView)findViewById(R.id.titlebar_title);
        view_empty = findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5,
                R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 0 because gainGroupData pre-increments; the next request asks for page 1, which
                // clears the list on success. With curPage at 3, a page-3 reply still in flight is
                // then ignored, since curPage is now 1.
                shopParam.curPage = 0;
                continueLoad = true;
                gainGroupData(keyword);
            }
        });
    }

    private void combine() {
        tv_title.setText(keyword);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        gainGroupData(keyword);
    }

    /**
     * Hides the current empty view before setting the new one, so the progress view and the empty
     * view never show together.
     */
    private void setEmptyView(View view_empty) {
        View view = this.listView.getEmptyView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        this.listView.setEmptyView(view_empty);
    }

    private void gainGroupData(String keyword) {
        // The progress view is shown only while the list is empty; once rows exist, the ListView
        // keeps showing them during later loads.
        setEmptyView(view_progress);
        GainGroupListHttpIn in = new GainGroupListHttpIn();
        if (shopParam.userId != null) {
            in.addData("userId", shopParam.userId, true);
        }
        // Without a city no request is made: curPage stays unchanged, the empty view returns and
        // the refresh spinner stops.
        if (shopParam.city == null) {
            setEmptyView(view_empty);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            isLoading = true;
            in.addData("areaId", shopParam.city.area, true);
            in.addData("state", shopParam.state, true);
            in.addData("name", keyword, true); // 搜索关键字
            in.addData("order", shopParam.orderColumn, true);
            // Captured as a final local so each callback can tell whether it still belongs to the
            // latest request.
            final int page = ++shopParam.curPage;
            in.addData("toPage", page, true);

            in.setActionListener(new HttpIn.ActionListener<GainGroupListHttpOut>() {
                @Override
                public void onSuccess(GainGroupListHttpOut result) {
                    if (page != shopParam.curPage) return; // 已被刷新取代的请求
                    isLoading = false;
                    setEmptyView(view_empty);
                    swipeRefreshLayout.setRefreshing(false);
                    // Page 1 replaces the list (first load or refresh); any other page is appended
                    // after the existing rows.
                    if (shopParam.curPage == 1) {
                        groupList.clear();
                    }
                    groupList.addAll(result.getGroupList());
                    // Paging stops once the gathered count equals the server total. For example,
                    // total 0 with an empty first page gives 0 == 0 and ends paging at once.
                    if (result.getTotal() == groupList.size()) {
                        continueLoad = false;
                    }
                    groupAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    if (page != shopParam.curPage) return;
                    isLoading = false;
                    setEmptyView(view_empty);
                    swipeRefreshLayout.setRefreshing(false);
                    // Steps the counter back so the failed page is asked for again: if page 3
                    // fails, curPage returns to 2 and the next scroll requests 3.
                    shopParam.curPage--;
                    Tools.showToast(errInfo);
                }
            });

            HttpClient.post(in);
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Set by onScroll when the last row is visible, and cleared only after a load is started
        // from onScrollStateChanged.
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first visible item 5 with 6 rows visible out of 11 gives 5 + 6 == 11,
            // so the last row is on screen.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (continueLoad && !isLoading) { // 全部加载完后不再加载, 请求未返回时也不加载
                // Loads wait for the scroll to come to rest, so one fling past the end starts at
                // most one request.
                if (isLastRow && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    gainGroupData(keyword);
                    isLastRow = false;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        // The position indexes groupList directly because the list has no header view; the id is
        // sent as a String under "productId".
        intent.putExtra("productId",String.valueOf(groupList.get(position).id));
        startActivity(intent);
    }

}
