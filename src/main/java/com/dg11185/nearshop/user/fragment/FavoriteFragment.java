/*
 * Lists the user's favorites of one kind, fetched ten at a time from the server: shops when the
 * type argument is 1, group deals otherwise. newInstance stores the type, and onCreateView picks
 * the matching adapter and loads page one. The scroll listener and pull-to-refresh both call the
 * same fetch method, and all of them share curPage, continueLoad and isLoading. One list instance
 * is shared with the adapter, so every edit shows after notifyDataSetChanged. Opening a favorite
 * starts a detail screen for a result, and an OK result removes that item from the list.
 */
package com.dg11185.nearshop.user.fragment;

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
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Favorite;
import com.dg11185.nearshop.net.support.FavoriteGroupHttpIn;
import com.dg11185.nearshop.net.support.FavoriteGroupHttpOut;
import com.dg11185.nearshop.net.support.FavoriteShopHttpIn;
import com.dg11185.nearshop.net.support.FavoriteShopHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final int REQUEST_CODE_SHOP = 1;
    private static final int REQUEST_CODE_GROUP = 2;
    /**
     * The favorite last opened from the list, kept so that onActivityResult knows which entry to
     * remove.
     */
    private Favorite favorite;
    private List<Favorite> favoriteList;
    private int favoriteType;// 1:商家收藏；2:团购收藏
    /**
     * Number of the last page requested; 0 means nothing has been requested yet, and each fetch
     * pre-increments it.
     */
    private int curPage;
    /**
     * Cleared once the loaded count equals the server total, which stops scroll-triggered fetches
     * until a refresh sets it back.
     */
    private boolean continueLoad;
    private boolean isLoading; // 是否正在加载

    private BaseAdapter shopAdapter, groupAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lv_favorite;
    private View view_progress, view_empty;

    /**
     * Loads the next page only after the user has scrolled to the end and the list has stopped, so
     * one fling reaches the server once.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The isLoading check keeps a second page request from starting while one is in
            // flight. isLastRow is reset afterwards, so the next load needs a fresh scroll to the
            // bottom.
            if (continueLoad && isLastRow && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (favoriteType == 1) {
                    gainShopFavorite();
                } else {
                    gainGroupFavorite();
                }
                isLastRow = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is on screen: with 5 rows visible from index 5 out of 10, 5 +
            // 5 == 10. An empty list never counts.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }
    };

    public static FavoriteFragment newInstance(int type) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt("favorite_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            favoriteType = getArguments().getInt("favorite_type");
        }
        curPage = 0;
        continueLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        lv_favorite = (ListView) rootView.findViewById(R.id.favorite_list);
        view_empty = rootView.findViewById(R.id.empty_view);
        view_progress = rootView.findViewById(R.id.progress_bar);

        lv_favorite.setOnItemClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging, so the next fetch asks for page 1, whose success
                // handler clears the old rows before adding new ones.
                curPage = 0;
                continueLoad = true;
                if (favoriteType == 1) {
                    gainShopFavorite();
                } else {
                    gainGroupFavorite();
                }
            }
        });

        // Created for each view, so a recreated view starts empty; the adapter holds this same
        // instance.
        favoriteList = new ArrayList<Favorite>();

        if (favoriteType == 1) {
            shopAdapter = new ShopFavoriteAdapter(getActivity(), favoriteList);
            lv_favorite.setAdapter(shopAdapter);
            gainShopFavorite();
        } else {
            groupAdapter = new GroupFavoriteAdapter(getActivity(), favoriteList);
            lv_favorite.setAdapter(groupAdapter);
            gainGroupFavorite();
        }
        lv_favorite.setOnScrollListener(scrollListener);

        return rootView;
    }

    private void gainShopFavorite() {
        // The progress view stands in as the empty view while the list has no rows; both handlers
        // swap it back to the real empty view.
        lv_favorite.setEmptyView(view_progress);

        FavoriteShopHttpIn in = new FavoriteShopHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("type", 1, true);
        in.addData("pageSize", 10, true);
        isLoading = true;
        final int page = ++curPage; // 刷新后仍在途的旧页回复将被丢弃
        in.addData("pageNumber", page, true);
        in.addData("orderName", "favorTime", true);
        in.addData("orderType", 1, true);

        in.setActionListener(new HttpIn.ActionListener<FavoriteShopHttpOut>() {
            @Override
            public void onSuccess(FavoriteShopHttpOut result) {
                // Example: page 3 is in flight, then a refresh resets curPage to 0 and requests
                // page 1. When page 3 answers, 3 != 1, so its rows are not appended.
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                // The current empty view is the progress view set before the request; hiding it
                // first keeps it from staying on screen after the swap.
                lv_favorite.getEmptyView().setVisibility(View.GONE);
                lv_favorite.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);

                // A non-empty page is appended, except page 1, which replaces the list. With a
                // total of 23, the sizes go 10, 20, 23 and loading stops after page 3. An empty
                // page 1 clears the list so the empty view appears; an empty later page changes
                // nothing.
                if (result.getFavoriteList().size() > 0) {
                    if (curPage == 1) {
                        favoriteList.clear();
                    }
                    favoriteList.addAll(result.getFavoriteList());
                    if (favoriteList.size() == result.getTotal()) {
                        continueLoad = false;
                    }
                } else if (curPage == 1) {
                    favoriteList.clear();
                }

                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                lv_favorite.getEmptyView().setVisibility(View.GONE);
                lv_favorite.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Steps back so the failed page is requested again on the next attempt: if page 2
                // fails, curPage returns to 1 and the next fetch asks for 2 again.
                curPage--;

                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    /**
     * Same flow as gainShopFavorite, but the group endpoint takes only the user, the page size and
     * a toPage number, with no type or ordering fields.
     */
    private void gainGroupFavorite() {
        lv_favorite.setEmptyView(view_progress);

        FavoriteGroupHttpIn in = new FavoriteGroupHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("pageSize", 10, true);
        isLoading = true;
        final int page = ++curPage; // 刷新后仍在途的旧页回复将被丢弃
        in.addData("toPage", page, true);

        in.setActionListener(new HttpIn.ActionListener<FavoriteGroupHttpOut>() {
            @Override
            public void onSuccess(FavoriteGroupHttpOut result) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                lv_favorite.getEmptyView().setVisibility(View.GONE);
                lv_favorite.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);

                if (result.getFavoriteList().size() > 0) {
                    if (curPage == 1) {
                        favoriteList.clear();
                    }
                    favoriteList.addAll(result.getFavoriteList());
                    if (favoriteList.size() == result.getTotal()) {
                        continueLoad = false;
                    }
                } else if (curPage == 1) {
                    favoriteList.clear();
                }

                groupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                lv_favorite.getEmptyView().setVisibility(View.GONE);
                lv_favorite.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                curPage--;

                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in the field because onActivityResult needs this same entry after the detail screen
        // returns.
        favorite = favoriteList.get(position);

        if (favoriteType == 1) {
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", favorite.id);

            startActivityForResult(intent, REQUEST_CODE_SHOP);
        } else {
            Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
            // The group detail screen receives the id as a string, while the shop screen gets it
            // in its raw form.
            intent.putExtra("productId", String.valueOf(favorite.id));

            startActivityForResult(intent, REQUEST_CODE_GROUP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK leaves the list untouched. The request code chooses which
        // adapter to notify, matching how the item was opened.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SHOP) {
                // Removed from the list by object reference with no new request, so the other rows
                // and the paging state stay as they are.
                favoriteList.remove(favorite);
                shopAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_GROUP) {
                favoriteList.remove(favorite);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }
}
