/*
 * Shows a paged list of the current user's orders requested with condition "unused", and opens
 * CashDetailActivity for a tapped order. onCreate runs initData, initUI and combine in that order:
 * the adapter is built over dataList first, then the views are found, and only then are the
 * listeners wired and the first page fetched. curPage and continueLoad are shared by the scroll
 * listener, the swipe-refresh listener and the request callbacks. A swipe-to-refresh reloads from
 * page one, and scrolling to the bottom appends the next page until the loaded count reaches the
 * server's total.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.OrderListHttpIn;
import com.dg11185.nearshop.net.support.OrderListHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupCashActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Number of the last page requested. It is 0 before any request, is pre-incremented in
     * gainNetData and is rolled back when a request fails.
     */
    private int curPage;
    /**
     * Cleared once the loaded count equals the server total, which stops scroll paging; a refresh
     * sets it again.
     */
    private boolean continueLoad;
    private List<Order> dataList;
    private OrderAdapter adapter;

    private View view_progress;
    private View view_empty;

    /**
     * Marks the last row as reached while scrolling and fetches the next page only when scrolling
     * stops there and more pages remain. The flag is reset after each fetch, so one idle event
     * sends one request.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15, so
            // the last row is on screen. The totalItemCount > 0 test keeps an empty list from
            // counting as scrolled to the end.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (continueLoad && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                gainNetData();
                isLastRow = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_cash);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_group_cash);
        initData();
        initUI();
        combine();
    }

    /**
     * 获取网络数据
     */
    private void gainNetData() {
        // Hides whichever placeholder is the current empty view and swaps in the progress bar
        // while the request is pending.
        View view = listView.getEmptyView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);

        OrderListHttpIn in = new OrderListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("condition", "unused", true);
        // Pre-increment, so the first call after initData or a refresh requests page 1.
        in.addData("pageNumber", ++curPage, true);

        in.setActionListener(new HttpIn.ActionListener<OrderListHttpOut>() {
            @Override
            public void onSuccess(OrderListHttpOut result) {
                // Drops the progress bar and restores the empty-message view, so an empty result
                // shows that message.
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);
                // Page 1 comes from the first load or a refresh, so it replaces the list; later
                // pages append.
                if (curPage == 1) {
                    dataList.clear();
                }
                if (result.getOrderList().size() > 0) {
                    dataList.addAll(result.getOrderList());
                    adapter.notifyDataSetChanged();
                    // Example: with a total of 25 and pages adding 10, 10 and 5 items, the list
                    // reaches 25 after the third page and paging stops.
                    if (dataList.size() == result.getTotal()) {
                        continueLoad = false;
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Undoes the pre-increment so that the next scroll retries the same page.
                curPage--;
                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        curPage = 0;
        continueLoad = true;
        dataList = new ArrayList<Order>();
        adapter = new OrderAdapter(this, dataList);
    }

    /**
     * 界面初始化
     */
    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_bar);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.home_list);
    }

    /**
     * 数据与界面结合
     */
    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2,
                R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts paging; the page-1 response then clears the old list before adding the
                // new orders.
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

    /**
     * ListView点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped order's id, group id, group name and end time as extras.
        Intent intent = new Intent(this, CashDetailActivity.class);
        intent.putExtra("ORDER_ID", dataList.get(position).id);
        intent.putExtra("GROUP_ID", dataList.get(position).groupId);
        intent.putExtra("GROUP_NAME", dataList.get(position).groupName);
        intent.putExtra("CASH_DEADLINE", dataList.get(position).endTime);
        startActivity(intent);
    }

}
