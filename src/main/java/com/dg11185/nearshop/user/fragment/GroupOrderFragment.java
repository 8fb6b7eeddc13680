/*
 * Shows the user's orders for one status filter, loaded ten per page, with pull-to-refresh,
 * scroll-to-end paging and swipe-to-delete. The filter index comes from the arguments and selects
 * the condition string sent to the server. Deleting removes the row at once and puts it back if
 * the server call fails. The fragment registers with DataModel in onCreate and unregisters in
 * onDetach. A message of type 3 only marks the data dirty; the reload happens when the fragment is
 * resumed or shown again.
 */
package com.dg11185.nearshop.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.listener.MessageListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.DelOrderHttpIn;
import com.dg11185.nearshop.net.support.DelOrderHttpOut;
import com.dg11185.nearshop.net.support.OrderListHttpIn;
import com.dg11185.nearshop.net.support.OrderListHttpOut;
import com.dg11185.nearshop.user.Adapter.GroupOrderAdapter;
import com.dg11185.nearshop.user.OrderDetailActivity;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.uilib.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupOrderFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener
        , SwipeListView.OnDismissCallback, SwipeListView.OnItemSwipeListener {
    private List<Order> orderList;
    /**
     * Read from the arguments in onCreate, and a missing argument leaves it 0. It must stay within
     * the seven conditions entries, because each page request indexes them directly.
     */
    private int orderType;// index into conditions: 0:all; 1:unpaid; 2:unused; 3:uncomment; 4:refund; 5:unpost; 6:post
    private int curPage = 0;
    private boolean continueLoad;
    /**
     * Set by messageArrived and cleared by onResume or onHiddenChanged, each of which first
     * reloads from page 1.
     */
    private boolean isDirty;
    private GroupOrderAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeListView lv_order;
    private View view_progress, view_empty;

    private String[] conditions = {"all", "unpaid", "unused", "uncomment", "refund", "unpost", "post"};

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page once the last row has been shown and scrolling stops; isLastRow
            // is reset, so the next page needs another scroll to the bottom.
            if (continueLoad && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                initGroupOrderData();
                isLastRow = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }
    };

    public static GroupOrderFragment newInstance(int type) {
        GroupOrderFragment fragment = new GroupOrderFragment();
        Bundle args = new Bundle();
        args.putInt("group_order_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DataModel.getInstance().removeEventListener(GroupOrderFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDirty = false;
        DataModel.getInstance().addEventListener(GroupOrderFragment.this);
        if (getArguments() != null) {
            orderType = getArguments().getInt("group_order_type");
        }
        orderList = new ArrayList<Order>();
        // The list and adapter are created in onCreate and outlive the view, so a recreated view
        // reuses the rows already loaded.
        adapter = new GroupOrderAdapter(getActivity(), orderList, orderType);

        continueLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_order, container, false);

        lv_order = (SwipeListView) rootView.findViewById(R.id.order_list);
        view_progress = rootView.findViewById(R.id.progress_bar);
        view_empty = rootView.findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 0;
                continueLoad = true;
                initGroupOrderData();
            }
        });
        initData();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only a change to visible reloads, so an update that arrives while the fragment is hidden
        // is applied when it is shown again.
        if (!hidden && isDirty) {
            curPage = 0;
            continueLoad = true;
            initGroupOrderData();
            isDirty = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDirty) {
            curPage = 0;
            continueLoad = true;
            initGroupOrderData();
            isDirty = false;
        }
    }

    private void initData() {
        lv_order.setSwipeDirection(SwipeListView.SwipeDirection.START);
        lv_order.setSwipingLayout(R.id.item_order_layout);

        lv_order.enableSwipeToDismiss();
        lv_order.setDismissCallback(this);
        lv_order.setItemSwipeListener(this);
        lv_order.setAdapter(adapter);
        lv_order.setOnScrollListener(scrollListener);
        lv_order.setOnItemClickListener(this);
        // Skips the request when rows survive from an earlier view, so coming back to this
        // fragment does not fetch page 1 again.
        if (orderList.size() == 0) {
            initGroupOrderData();
        }
    }

    @Override
    public boolean canSwipe(int position) {
        // The adapter decides, row by row, whether that order may be swiped away.
        return adapter.canItemDelete(position);
    }

    @Override
    public void onDismiss(SwipeListView listView, final int position) {
        // Removed before the server answers so the row disappears at once; the order and its
        // position are kept for the failure path.
        final Order order = orderList.remove(position);
        adapter.notifyDataSetChanged();

        // request server to delete order
        DelOrderHttpIn in = new DelOrderHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("orderId", order.id, true);
        in.setActionListener(new HttpIn.ActionListener<DelOrderHttpOut>() {
            @Override
            public void onSuccess(DelOrderHttpOut result) {

            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                // After showing the server error, puts the order back at the index it was removed
                // from and redraws.
                orderList.add(position, order);
                adapter.notifyDataSetChanged();
            }
        });

        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("ORDER_ID", orderList.get(position).id);
        getActivity().startActivity(intent);
    }

    public void initGroupOrderData() {
        // Pre-incremented, so the first call asks for page 1, and so does a refresh that reset it
        // to 0.
        curPage++;

        // Null on the first call, before any empty view is set; otherwise the previous one is
        // hidden before the progress view replaces it.
        View view = lv_order.getEmptyView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        lv_order.setEmptyView(view_progress);

        OrderListHttpIn in = new OrderListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("condition", conditions[orderType], true);
        in.addData("pageNumber", curPage, true);
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<OrderListHttpOut>() {
            @Override
            public void onSuccess(OrderListHttpOut result) {
                lv_order.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                lv_order.setEmptyView(view_empty);

                // Page 1 replaces the rows and later pages append. With a total of 15, page 1
                // brings 10, page 2 brings 5, and continueLoad turns false at 15.
                if (curPage == 1) {
                    orderList.clear();
                }
                orderList.addAll(result.getOrderList());
                if (orderList.size() == result.getTotal()) {
                    continueLoad = false;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                lv_order.getEmptyView().setVisibility(View.GONE);
                lv_order.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Steps back so the same page is requested on the next attempt; no message is
                // shown for this failure.
                curPage--;
            }
        });

        HttpClient.post(in);
    }

    @Override
    public void messageArrived(int messageType, JSONObject jsonObj) {
        // Only message type 3 marks the list stale, and the reload waits until the fragment is
        // resumed or shown.
        if (messageType == 3) {
            isDirty = true;
        }
    }
}
