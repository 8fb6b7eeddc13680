/*
 * Lists the cash codes of one group order. initData reads the order id, group id, name and
 * deadline from the Intent and creates the adapter over a shared list. initUI finds the views, and
 * combine wires the title bar, pull-to-refresh and item clicks before the first fetch. gainNetData
 * posts the user and order ids and, on success, refills the same list instance the adapter holds,
 * stamping each entry with the group name and deadline from the Intent. Tapping any row opens the
 * detail page for groupId, whichever row it is.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Cash;
import com.dg11185.nearshop.net.support.GroupCashHttpIn;
import com.dg11185.nearshop.net.support.GroupCashHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The detail of the group get cash.
 */
public class CashDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view_progress, view_empty;
    private ListView listView;
    private List<Cash> dataList;
    private CashAdapter adapter;
    /**
     * Both ids default to 0 when the Intent lacks the extra.
     */
    private int orderId, groupId;
    private String groupName, cashDeadline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_cash);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_cash_detail);
        initData();
        initUI();
        combine();
    }

    /**
     * While loading, the progress view is shown as the list's empty view. The previous empty view
     * is hidden first so it does not stay visible next to the progress view.
     */
    private void gainNetData() {
        View emptyView = listView.getEmptyView();
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);
        GroupCashHttpIn httpIn = new GroupCashHttpIn();
        httpIn.addData("userId", UserData.getInstance().id, true);
        httpIn.addData("orderId", orderId, true);
        httpIn.setActionListener(new HttpIn.ActionListener<GroupCashHttpOut>() {
            @Override
            public void onSuccess(GroupCashHttpOut result) {
                // The current empty view is still the progress view set before the request, so it
                // is hidden before view_empty takes its place.
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);

                // The list is cleared and refilled in place because the adapter holds this same
                // list object; assigning a new list here would leave the adapter showing the old
                // data.
                dataList.clear();
                if(result.getCashList().size() > 0) {
                    for(Cash cash : result.getCashList()) {
                        // Each entry gets the name and deadline received through the Intent for
                        // CashAdapter to show. Its date formatting needs at least eight characters
                        // in deadLine.
                        cash.groupName = groupName;
                        cash.deadLine = cashDeadline;
                        dataList.add(cash);
                    }
                    // Both branches notify, so an empty result also clears the rows and the cached
                    // QR images.
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // The list keeps the rows it already had; only the loading state ends.
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(httpIn);
    }

    private void initData() {
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        groupId = getIntent().getIntExtra("GROUP_ID", 0);
        groupName = getIntent().getStringExtra("GROUP_NAME");
        cashDeadline = getIntent().getStringExtra("CASH_DEADLINE");
        dataList = new ArrayList<>();
        adapter = new CashAdapter(this, dataList);
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_bar);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.home_list);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5,
                R.color.user_icon_2, R.color.user_icon_4);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                gainNetData();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        gainNetData();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case  R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("productId", String.valueOf(groupId));
        startActivity(intent);

    }
}
