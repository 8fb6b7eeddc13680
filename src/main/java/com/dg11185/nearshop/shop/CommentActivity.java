/*
 * Lists comments for either a shop or a group item, chosen by an intent flag, loading ten per page
 * from one of two endpoints. Pull-to-refresh, the scroll listener and both request callbacks share
 * curPage, continueLoad and isLoading. Each request bumps curPage and captures it, and a reply is
 * ignored unless curPage still matches, so a refresh discards late replies for older pages. Page
 * one replaces the adapter's list and later pages append to it. Loading stops once the list size
 * reaches the server's total or a page comes back empty, and tapping a thumbnail rebuilds the
 * image URLs and opens a gallery screen.
 */
package com.dg11185.nearshop.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Comment;
import com.dg11185.nearshop.net.bean.ShowImage;
import com.dg11185.nearshop.net.support.GroupCommentHttpIn;
import com.dg11185.nearshop.net.support.GroupCommentHttpOut;
import com.dg11185.nearshop.net.support.ShopCommentHttpIn;
import com.dg11185.nearshop.net.support.ShopCommentHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends FragmentActivity implements View.OnClickListener, CommentAdapter.OnImageClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view_progress, view_empty;
    private ListView listView;

    private CommentAdapter adapter;

    /**
     * The same list instance the adapter holds: after page one it is replaced and passed to
     * resetData, so later addAll calls change the adapter's data directly.
     */
    private List<Comment> dataList;
    /**
     * Number of the last page requested; it is 0 before any request so that the pre-increment asks
     * for page 1.
     */
    private int curPage;
    /**
     * Cleared once every item is loaded or a page comes back empty; refresh sets it back to true.
     */
    private boolean continueLoad;
    /**
     * Set when a request is posted and cleared by whichever callback accepts the reply; while it
     * is set the scroll listener starts no further page.
     */
    private boolean isLoading; // 是否正在加载

    private int id;
    /**
     * Picks the endpoint and parameter names: shop comments by merchant id, otherwise group
     * comments by product id.
     */
    private boolean isShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_comment);

        initData();
        initUI();

        combine();
    }

    private void initData() {
        curPage = 0;
        continueLoad = true;

        Intent intent = getIntent();
        // ID defaults to 0 when the extra is missing and is still sent as given.
        id = intent.getIntExtra("ID", 0);
        isShop = intent.getBooleanExtra("IS_SHOP", false);

        dataList = new ArrayList<>();
        // false makes the adapter show every comment rather than only the first two.
        adapter = new CommentAdapter(this, dataList, false);
        adapter.setImageClickListener(this);
    }

    @Override
    public void onImageClick(List<ShowImage> imageList, int itemPosition, int imagePosition) {
        List<ShowImage> newList = new ArrayList<>();
        String prefix = "http://image.shop.example/member/groupon/max/";
        for (ShowImage image : imageList) {
            newList.add(new ShowImage(prefix + image.url, image.describe));
        }
        showGallery(newList, imagePosition);
    }

    private void showGallery(List<ShowImage> imageList, int defaultPosition) {
        // The gallery reads its images from ShopData, so the list is stored there before the
        // activity starts; a null or empty list shows a toast instead.
        if (imageList != null && imageList.size() > 0) {
            ShopData.resetImageList(imageList);
            Intent intent = new Intent(this, ImageShowActivity.class);
            intent.putExtra("POSITION", defaultPosition);
            startActivity(intent);
        } else {
            Tools.showToast("未包含图片资源！");
        }
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        view_progress = findViewById(R.id.progress_bar);
        view_empty = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7,
                R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next request ask for page 1, which replaces the list,
                // and makes any reply still in flight for a later page stale.
                curPage = 0;
                continueLoad = true;

                if (isShop) {
                    gainShopNetData();
                } else {
                    gainGroupNetData();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        if (isShop) {
            gainShopNetData();
        } else {
            gainGroupNetData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    private void gainShopNetData() {
        // The progress view becomes the list's empty view, so it shows only while the list has no
        // rows; the previous empty view is hidden first so the two do not overlap.
        View view = listView.getEmptyView();
        if (view != null) view.setVisibility(View.GONE);
        listView.setEmptyView(view_progress);

        ShopCommentHttpIn in = new ShopCommentHttpIn();
        in.addData("merchantId", id, true);
        // Pre-increment, then capture. With page 3 in flight, a refresh sets curPage to 1, so the
        // page-3 reply sees 3 != 1 and returns without touching the list.
        in.addData("pageNumber", ++ curPage, true);
        final int page = curPage;
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<ShopCommentHttpOut>() {
            @Override
            public void onSuccess(ShopCommentHttpOut result) {
                if (page != curPage) { // 已刷新, 丢弃旧请求的回复
                    return;
                }
                isLoading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);
                // Page one replaces the list, so a refresh drops the old rows; later pages append
                // in order.
                if (result.getCommentList().size() > 0) {
                    if (curPage == 1) {
                        dataList = result.getCommentList();
                        adapter.resetData(dataList);
                    } else {
                        dataList.addAll(result.getCommentList());
                        adapter.notifyDataSetChanged();
                    }
                    // An exact match with the server total ends paging: with 25 comments and pages
                    // of 10, the list reaches 25 after page 3 and continueLoad becomes false.
                    if (dataList.size() == result.getTotal()) {
                        continueLoad = false;
                    }
                } else {
                    // An empty page ends paging; on page one it also clears the old rows so that
                    // the empty view appears.
                    if (curPage == 1) {
                        dataList.clear();
                    }
                    continueLoad = false;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                // Rolls curPage back so the next attempt asks for the same page again; for
                // example, a failed page 2 leaves curPage at 1.
                curPage --;
                Tools.showToast(errInfo);
            }
        });
        isLoading = true;
        HttpClient.post(in);
    }

    /**
     * Same flow as gainShopNetData, but against the group endpoint, with productId and page
     * parameters and the total read from the reply's page info.
     */
    private void gainGroupNetData() {
        View view = listView.getEmptyView();
        if (view != null) view.setVisibility(View.GONE);
        listView.setEmptyView(view_progress);

        GroupCommentHttpIn in = new GroupCommentHttpIn();
        in.addData("productId", id, true);
        in.addData("page", ++ curPage, true);
        final int page = curPage;
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<GroupCommentHttpOut>() {
            @Override
            public void onSuccess(GroupCommentHttpOut result) {
                if (page != curPage) { // 已刷新, 丢弃旧请求的回复
                    return;
                }
                isLoading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEmptyView(view_empty);
                if (result.getCommentList().size() > 0) {
                    if (curPage == 1) {
                        dataList = result.getCommentList();
                        adapter.resetData(dataList);
                    } else {
                        dataList.addAll(result.getCommentList());
                        adapter.notifyDataSetChanged();
                    }
                    if (dataList.size() == result.getPage().totalItem) {
                        continueLoad = false;
                    }
                } else {
                    if (curPage == 1) {
                        dataList.clear();
                    }
                    continueLoad = false;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (page != curPage) {
                    return;
                }
                isLoading = false;
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                swipeRefreshLayout.setRefreshing(false);
                curPage --;
                Tools.showToast(errInfo);
            }
        });
        isLoading = true;
        HttpClient.post(in);
    }

    /**
     * Requests the next page only after the user stops scrolling with the last row visible.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Set once the last row is visible and stays set until a page load starts; the
            // totalItemCount check keeps an empty list from counting as the bottom.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // All four conditions must hold: more pages exist, no request is in flight, the bottom
            // was reached and scrolling has come to rest.
            if (continueLoad && !isLoading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isShop) {
                    gainShopNetData();
                } else {
                    gainGroupNetData();
                }
                // Reset so the same idle state does not request another page before the user
                // reaches the bottom again.
                isLastRow = false;
            }
        }
    };
}
