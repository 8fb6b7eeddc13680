/*
 * Lists, page by page, the shops that belong to the group item given by the GROUP_ID extra, with a
 * header line showing the total count. onCreate runs initData, initUI and combine in that order,
 * so the adapter and views exist before they are wired together and the first page is requested.
 * curPage and continueLoad drive paging: pull to refresh resets them, and scrolling to the bottom
 * asks for the next page. gainNetData sends 10 items per page along with the user's location.
 * Tapping a row opens ShopDetailActivity for that shop.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupShopActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Becomes false once every item is loaded or a page comes back empty.
     */
    private boolean continueLoad;
    /**
     * Last page requested; 0 before the first request and after a refresh.
     */
    private int curPage;
    private List<ShopData.Shop> dataList;
    /**
     * Group item id from the GROUP_ID extra, 0 when the extra is absent; it is sent as productId.
     */
    private int groupId;
    private GroupShopAdapter adapter;

    private View view_empty, view_progress;
    private TextView tv_top;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                // Example: 4 + 6 == 10 when the list holds 10 rows.
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load fires when scrolling stops at the bottom while more pages remain.
            if (continueLoad && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                gainNetData();
                isLastRow = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        ((TextView) (findViewById(R.id.titlebar_title))).setText(R.string.activity_group_shop);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        curPage = 0;
        continueLoad = true;

        groupId = this.getIntent().getIntExtra("GROUP_ID", 0);
        dataList = new ArrayList<>();
        adapter = new GroupShopAdapter(this, dataList);
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_bar);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list);
        // 顶部TextVIew
        tv_top = new TextView(this);
        int dp16 = getResources().getDimensionPixelSize(R.dimen.dp16);
        int dp10 = getResources().getDimensionPixelSize(R.dimen.dp10);
        tv_top.setPadding(dp16, dp10, dp16, dp10);
        tv_top.setGravity(Gravity.CENTER_VERTICAL);
        tv_top.setTextColor(getResources().getColor(R.color.secondary_text_dark));
        tv_top.setBackgroundColor(getResources().getColor(R.color.background_app));
        // Added as a non-selectable header before combine calls setAdapter. It shifts every list
        // position by one, and onItemClick undoes that shift.
        listView.addHeaderView(tv_top, null, false);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to 0 so the pre-increment in gainNetData requests page 1, which replaces
                // the list.
                curPage = 0;
                continueLoad = true;

                gainNetData();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);

        gainNetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    private void gainNetData() {
        // Hides the previous empty view and shows the progress bar while the request runs.
        final View emptyView = listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);

        GroupShopHttpIn httpIn = new GroupShopHttpIn();
        httpIn.addData("productId", groupId, true);
        // Pre-increment: the first call sends page 1, and onFailure steps the number back.
        httpIn.addData("toPage", ++curPage, true);
        httpIn.addData("pageSize", 10, true);
        httpIn.addData("longitude", UserData.getInstance().lng, true);
        httpIn.addData("latitude", UserData.getInstance().lat, true);
        // userId is sent only when UserData reports that a user is enabled.
        if (UserData.isEnable()) {
            httpIn.addData("userId", UserData.getInstance().id, true);
        }

        httpIn.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut httpOut) {
                // Hides the progress bar installed when the request started, then makes view_empty
                // the empty view.
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);

                if (httpOut.groupShopList.size() > 0) {
                    if (curPage == 1) {
                        // On page 1 the response's list replaces dataList, and the header shows
                        // the server total followed by the label.
                        dataList = httpOut.groupShopList;
                        adapter.resetData(dataList);

                        tv_top.setText(httpOut.totalItem + "店通用");
                    } else {
                        dataList.addAll(httpOut.groupShopList);
                        adapter.notifyDataSetChanged();
                    }

                    // 统计条目数量是否加载完所有数据
                    if (dataList.size() == httpOut.totalItem) {
                        // With 10 per page and a totalItem of 23, pages of 10, 10 and 3 bring the
                        // size to 23 and paging stops.
                        continueLoad = false;
                    }
                } else {
                    // An empty reply ends paging; on page 1 it also clears the old rows so the
                    // empty view shows.
                    if (curPage == 1) {
                        dataList.clear();
                    }
                    continueLoad = false;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Undoes the increment so the same page is retried.
                curPage--;

                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(httpIn);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header view, position 1 maps to index 0 of dataList.
        Intent intent = new Intent(this, ShopDetailActivity.class);
        // 列表带有顶部头部视图，位置需减去头部数量
        intent.putExtra("SHOP_ID", dataList.get(position - listView.getHeaderViewsCount()).id);
        startActivity(intent);
    }
}
