/*
 * Shows a paged list of activities for the current city's area number, fetched from the server 10
 * at a time. It supports pull-to-refresh and loads more rows when the list reaches the bottom.
 * gainActionData increments curPage and posts a request, and its callbacks drop any reply whose
 * page no longer equals curPage. A refresh therefore replaces older pending requests. A page-1
 * reply replaces the list, later pages append to it, and loading stops once the list size equals
 * the server's total. Tapping a row opens a web view with that activity's url and name.
 */
package com.dg11185.nearshop.home;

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
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Action;
import com.dg11185.nearshop.net.support.GainActionHttpIn;
import com.dg11185.nearshop.net.support.GainActionHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动 列表
 */
public class ActionListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private View view_empty;
    private View view_progress;
    private ActionAdapter actionAdapter;
    private List<Action> actionList;
    /**
     * The last page requested; it is 0 before the first request, so the pre-increment in
     * gainActionData asks for page 1.
     */
    private int curPage; // 当前页数
    private boolean continueLoad; // 是否继续加载
    /**
     * Stops scroll-triggered requests while one is pending; the refresh path does not check it.
     */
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
        actionList = new ArrayList<>();
        actionAdapter = new ActionAdapter(this, actionList);
        curPage = 0;
        continueLoad = true;
    }

    private void initUI() {
        listView = (ListView) findViewById(R.id.shake_list);
        view_empty = findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_action);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5,
                R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next request ask for page 1, and its success handler
                // then clears the old rows.
                curPage = 0;
                continueLoad = true;
                gainActionData();
            }
        });
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        listView.setAdapter(actionAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        gainActionData();
    }

    /**
     * Hides the previously set empty view before swapping, because the ListView only manages the
     * view currently set. This lets the progress bar show while loading and the empty message show
     * afterwards.
     */
    private void setEmptyView(View view_empty) {
        View view = listView.getEmptyView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_empty);
    }

    private void gainActionData() {
        setEmptyView(view_progress);
        isLoading = true;
        GainActionHttpIn in = new GainActionHttpIn();
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        // The page is captured so each callback can tell whether it is stale. For example, page 3
        // is pending and the user refreshes, so curPage becomes 1. The page-3 reply then sees 3 !=
        // 1 and is ignored.
        final int page = ++curPage;
        in.addData("pageNumber", page, true);
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<GainActionHttpOut>() {
            @Override
            public void onSuccess(GainActionHttpOut result) {
                if (page != curPage) return; // 已被刷新取代的请求
                isLoading = false;
                setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                if (curPage == 1) {
                    actionList.clear();
                }
                actionList.addAll(result.getActionList());
                // For example, with a total of 23, the list reaches 10, 20 and then 23 items after
                // page 3, and loading stops.
                if (result.getTotalNum() == actionList.size()) {
                    continueLoad = false;
                }
                actionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != curPage) return;
                isLoading = false;
                setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls the page back so the next load retries it; a failed page 2 leaves curPage
                // at 1, and the next ++ asks for 2 again.
                curPage--;
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Set when the last row becomes visible, and cleared only after a load is triggered.
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last row is on screen when first plus visible equals total; for example 5 + 5 ==
            // 10.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only when scrolling settles at the bottom, more pages remain and no
            // request is pending.
            if (continueLoad && !isLoading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                gainActionData();
                isLastRow = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes actionList directly, since the list has no header rows.
        Action action = actionList.get(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("action_url", action.url);
        intent.putExtra("action_name", action.name);
        startActivity(intent);
    }
}
