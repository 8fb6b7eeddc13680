/*
 * Shows the signed-in user's verification records as a paged list, ten per request, with
 * pull-to-refresh and automatic loading of the next page once the list is scrolled to its end and
 * comes to rest. onCreate sets up state, views and listeners, and combine() then starts the first
 * load. Every load goes through gainNetData(), which advances curPage before sending the request.
 * Each reply callback checks that its page still matches curPage, updates the checkList that the
 * adapter also holds, and clears the loading flags. Tapping a row opens the detail screen for that
 * record.
 */
package com.dg11185.nearshop.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.dg11185.nearshop.net.bean.Check;
import com.dg11185.nearshop.net.support.CheckRecordListHttpIn;
import com.dg11185.nearshop.net.support.CheckRecordListHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 验证记录界面
 *
 */
public class CheckRecordActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view_progress, view_empty;
    private ListView listView;

    /**
     * Number of the last page requested; 0 means nothing has been requested yet, so the next load
     * asks for page 1.
     */
    private int curPage; // 当前页数
    /**
     * Cleared once the loaded count reaches the server's total; the scroll listener then stops
     * asking for more pages.
     */
    private boolean continueLoad; // 是否继续加载数据
    /**
     * Set when a request is sent and cleared when its matching reply arrives, so the scroll
     * listener does not start a second request in the meantime.
     */
    private boolean isLoading; // 是否正在加载
    /**
     * Holds the same list object as the adapter, so appending here and calling
     * notifyDataSetChanged() is enough, and onItemClick can look up rows by position.
     */
    private List<Check> checkList; // 验证记录
    private CheckRecordAdapter adapter; // 列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record);
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_check_record);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        curPage = 0;
        continueLoad = true;
        checkList = new ArrayList<Check>();
        adapter = new CheckRecordAdapter(this, checkList);
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_bar);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.record_list);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes gainNetData() ask for page 1 again, and that reply then
                // replaces the list instead of appending to it.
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
        // While loading, the progress view becomes the list's empty view, so it appears only when
        // the list has no rows. Whatever empty view was set before is hidden first so that two are
        // not shown at once.
        View view = listView.getEmptyView();
        if(null != view){
            view.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);
        CheckRecordListHttpIn httpIn = new CheckRecordListHttpIn();
        httpIn.addData("mobilePhone", UserData.getInstance().telephone, true);
        httpIn.addData("vType2", 2, true);
        isLoading = true;
        final int page = ++curPage; // 刷新后仍在途的旧页回复将被丢弃
        httpIn.addData("pageNumber", page, true);
        httpIn.addData("pageSize", 10, true);
        httpIn.setActionListener(new HttpIn.ActionListener<CheckRecordListHttpOut>() {
            @Override
            public void onSuccess(CheckRecordListHttpOut result) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                // The empty view here is still view_progress. It is hidden and view_empty takes
                // its place, which shows only if the list ends up with no rows.
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);
                if (result.getCheckList().size() > 0) {
                    // A first page replaces the list, so a refresh drops old rows; checkList is
                    // pointed at the new list, which the adapter now holds too.
                    if (curPage == 1) {
                        checkList = result.getCheckList();
                        adapter.resetData(checkList);
                    } else {
                        checkList.addAll(result.getCheckList());
                        adapter.notifyDataSetChanged();
                    }
                    // With 10 rows per page and a total of 25, the counts after pages 1, 2 and 3
                    // are 10, 20 and 25; at 25 no more pages are requested.
                    if (checkList.size() == result.getTotalNum()) {
                        continueLoad = false;
                    }
                } else {
                    // An empty first page means there are no records, so rows from an earlier load
                    // are removed.
                    if (curPage == 1) {
                        checkList.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject json) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Undoes the increment made before the request, so the next attempt asks for the
                // same page again.
                curPage--;
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(httpIn);
    }

    /**
     * 设置滑动监听实现自动加载更多数据
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Records that the final row has been seen; it is cleared only after onScrollStateChanged
        // starts a load.
        boolean isLastRow = false;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only when the scroll has come to rest with the last row shown, more pages
            // exist and no request is in flight.
            if (continueLoad && isLastRow && !isLoading && scrollState == SCROLL_STATE_IDLE) {
                gainNetData();
                isLastRow = false;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight into checkList because the adapter shows that same list in the
        // same order.
        Check check = checkList.get(position);
        Intent intent = new Intent(this, CheckDetailActivity.class);
        // Passes the record's id, shop id, comment flag and score class to the detail screen under
        // these keys.
        intent.putExtra("recordId", check.id);
        intent.putExtra("shopId", check.shopId);
        intent.putExtra("isComment", check.isComment);
        intent.putExtra("scoreClass", check.scoreClass);
        startActivity(intent);
    }
}
