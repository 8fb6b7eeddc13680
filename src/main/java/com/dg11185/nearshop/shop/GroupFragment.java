/*
 * Shows a paged list of group items for the current city, filtered by the tab bar and by flags in
 * ShopParam, and loads it one page at a time. ShopParam holds the filter and the current page.
 * Every reload path resets curPage to 0 and calls initGroupData, which increments it, while
 * scrolling to the bottom fetches the next page. Each reply is checked against the page it
 * requested, so only the newest request changes groupList, and tapping a row opens
 * GroupDetailActivity.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.home.GroupAdapter;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.listener.MessageListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.support.GainGroupListHttpIn;
import com.dg11185.nearshop.net.support.GainGroupListHttpOut;
import com.dg11185.nearshop.ui.TabLayout;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupFragment extends Fragment implements TabLayout.OnDismissListener,
        MessageListener, AdapterView.OnItemClickListener {
    // 是否还有下一页可加载
    private boolean continueLoad;
    // 是否脏了
    private boolean isDirty;
    // 是否正在加载
    private boolean isLoading;

    /**
     * Four tab descriptors handed to TabLayout.initView in onCreateView.
     */
    private TabLayout.TabParam[] tabParams;
    /**
     * Filter and paging state, shared with the tab bar through initView and read again by
     * initGroupData on every request.
     */
    private ShopParam shopParam;

    private View view_empty, view_progress;

    private TabLayout tabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * Backing list of groupAdapter; page 1 replaces its contents and later pages append.
     */
    private List<Group> groupList;
    private GroupAdapter groupAdapter;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last row is reached when the visible window ends at the final item, for example
            // 15 + 5 == 20; an empty list never qualifies.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires once per scroll that settles at the bottom, only while more pages exist and no
            // request is pending.
            if (continueLoad && !isLoading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                initGroupData();
                // Cleared so that a further load needs the bottom to be reached again.
                isLastRow = false;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps messageArrived active only between attach and detach.
        DataModel.getInstance().addEventListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DataModel.getInstance().removeEventListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Brings the adapter up to date after a message marked the list dirty while the fragment
        // was hidden.
        if (hidden == false && isDirty == true) {
            groupAdapter.notifyDataSetChanged();
            isDirty = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabParams = new TabLayout.TabParam[4];
        tabParams[0] = new TabLayout.TabParam(0, 1, "全部");
        tabParams[1] = new TabLayout.TabParam(1, 2, "全市");
        tabParams[2] = new TabLayout.TabParam(2, 2, "人气最高");
        tabParams[3] = new TabLayout.TabParam(4, 1, "筛选");

        shopParam = new ShopParam(false);
        shopParam.city = CityData.getInstance().currentCity;

        // Created in onCreate so loaded items survive view recreation.
        groupList = new ArrayList<>();
        groupAdapter = new GroupAdapter(getActivity(), groupList);

        continueLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group, null, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.group_tab);
        tabLayout.initView(tabParams, shopParam, false);
        tabLayout.setOnDismissListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and the page check in the callbacks discards any
                // older reply still in flight.
                shopParam.curPage = 0;
                continueLoad = true;

                initGroupData();
            }
        });

        view_empty = rootView.findViewById(R.id.empty_view);
        view_progress = rootView.findViewById(R.id.progress_bar);

        listView = (ListView) rootView.findViewById(R.id.group_list);
        listView.setAdapter(groupAdapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);

        // Skips the load when groupList already holds data, as after the view is recreated for the
        // same fragment instance.
        if (groupList.size() == 0) {
            initGroupData();
        }
        return rootView;
    }

    /**
     * Hides the old empty view before the swap, because ListView only manages the visibility of
     * the one it currently holds.
     */
    private void setEmptyView(View view_empty) {
        View emptyView = listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_empty);
    }

    private void initGroupData() {
        setEmptyView(view_progress);

        // Incremented before sending; onFailure and the missing-city branch undo it.
        shopParam.curPage++;
        // radius and shopMode are set to these fixed values on every group request.
        shopParam.radius = 5000000;
        shopParam.shopMode = 1;

        GainGroupListHttpIn in = new GainGroupListHttpIn();
        if (shopParam.userId != null) {
            in.addData("userId", shopParam.userId, true);
        }
        // With no city, no request is sent: the empty view shows and curPage goes back to 0.
        if (shopParam.city == null) {
            setEmptyView(view_empty);
            continueLoad = true;
            shopParam.curPage = 0;
            return;
        } else {
            in.addData("areaId", shopParam.city.area, true);
        }
        if (shopParam.industryId != 0) {
            in.addData("industryId", shopParam.industryId, true);
        }
        in.addData("state", shopParam.state, true);
        // Each boolean flag adds its parameter only when true, with a fixed value: appointment 0,
        // holiday 1, multi 1.
        if (shopParam.isNoReserve) {
            in.addData("appointment", 0, true);
        }
        if (shopParam.isDate) {
            in.addData("holiday", 1, true);
        }
        if (shopParam.isSuite) {
            in.addData("multi", 1, true);
        }
        in.addData("toPage", shopParam.curPage, true);
        in.addData("order", shopParam.orderColumn, true);

        // Captured for the stale-reply check in both callbacks.
        final int page = shopParam.curPage;
        in.setActionListener(new HttpIn.ActionListener<GainGroupListHttpOut>() {
            @Override
            public void onSuccess(GainGroupListHttpOut result) {
                // Example: page 2 is pending when the filter changes, so curPage becomes 1. The
                // page 2 reply sees 2 != 1 and is dropped.
                if (page != shopParam.curPage) { // 已刷新或改了条件, 丢弃旧请求的回复
                    return;
                }
                isLoading = false;
                setEmptyView(view_empty);

                swipeRefreshLayout.setRefreshing(false);
                // The first page clears old results, so rows from an earlier filter do not mix
                // with new ones.
                if (shopParam.curPage == 1) {
                    groupList.clear();
                }
                groupList.addAll(result.getGroupList());
                // Paging stops only when the list size exactly matches the server's total.
                if (result.getTotal() == groupList.size()) {
                    continueLoad = false;
                }
                groupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != shopParam.curPage) {
                    return;
                }
                isLoading = false;
                // Restores the previous page number so the next attempt requests the page that
                // failed.
                shopParam.curPage--;
                setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                Tools.showToast(errInfo);
            }
        });
        // Blocks the scroll listener from requesting again until a callback clears it.
        isLoading = true;
        HttpClient.post(in);
    }

    @Override
    public void dismiss(boolean isNeedUpdate) {
        // Reloads from page 1 only when the tab bar reports that an update is needed.
        if (isNeedUpdate) {
            continueLoad = true;
            shopParam.curPage = 0;
            initGroupData();
        }
    }

    @Override
    public void messageArrived(int messageType, JSONObject jsonObj) {
        // Any other message type is ignored.
        switch (messageType) {
            case 1:
                continueLoad = true;
                shopParam.curPage = 0;
                // Refreshes the tab bar's city data before the reload sends its request.
                tabLayout.updateCityData();
                initGroupData();

                isDirty = true;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        // The row id supplied by groupAdapter is passed as a string in the productId extra.
        intent.putExtra("productId", String.valueOf(id));
        startActivity(intent);
    }
}
