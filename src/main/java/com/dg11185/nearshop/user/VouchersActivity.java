/*
 * Shows the signed-in user's vouchers as a paged list with pull-to-refresh and load-more on
 * scroll. onCreate runs initData, initUI and combine in that order: combine needs the adapter and
 * views from the first two, and it sends the first page request. gainNetData posts a request keyed
 * by the phone number in UserData; its callbacks replace the list on page 1 or append on later
 * pages, and swap the ListView's empty view between the progress bar and the empty message.
 * curPage, continueLoad and isLoading are shared by the refresh listener, the scroll listener and
 * those callbacks.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Voucher;
import com.dg11185.nearshop.net.support.AllVoucherHttpIn;
import com.dg11185.nearshop.net.support.AllVoucherHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VouchersActivity extends Activity implements View.OnClickListener
{

	private SwipeRefreshLayout swipeRefreshLayout;
	private View view_progress;
	private TextView view_empty;
	private ListView listView;

	private VoucherAdapter adapter;
	private List<Voucher> dataList;
	/**
	 * Last page requested, starting at 0 for none; gainNetData increments it before sending and a
	 * failure rolls it back.
	 */
	private int curPage;
	/**
	 * Turns false once the loaded rows equal the server's total; only a refresh turns it back on.
	 */
	private boolean continueLoad;
	private boolean isLoading;//是否正在加载

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_vouchers);

		initData();
		initUI();
		combine();
	}

	private void initData()
	{
		curPage = 0;
		continueLoad = true;
		dataList = new ArrayList<>();
		adapter = new VoucherAdapter(this, dataList);
	}

	private void initUI()
	{
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		view_progress = findViewById(R.id.progress_bar);
		view_empty = (TextView) findViewById(R.id.empty_view);
		listView = (ListView) findViewById(R.id.list);
		//设置title
		TextView tv_action = (TextView) findViewById(R.id.titlebar_action);
		tv_action.setVisibility(View.VISIBLE);
		tv_action.setText("使用说明");
	}

	private void combine()
	{
		//entrance
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.titlebar_action).setOnClickListener(this);

		swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5,
				R.color.user_icon_2, R.color.user_icon_4);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Reset to 0 because gainNetData pre-increments, so the refresh request asks for
				// page 1 and its reply replaces the list.
				curPage = 0;
				continueLoad = true;
				gainNetData();
			}
		});
		view_empty.setText("您目前还没有抵用券");
		view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_voucher, 0, 0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		gainNetData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.titlebar_return:
				finish();
				break;
			case R.id.titlebar_action:
				startActivity(new Intent(this, VoucherHelpActivity.class));
				break;
		}
	}

	private void gainNetData()
	{
		// While a request runs the progress bar is made the empty view, so it shows only when the
		// list has no rows; the callbacks hide it and restore the empty message.
		View view = listView.getEmptyView();
		if (view != null)
			view.setVisibility(View.GONE);
		listView.setEmptyView(view_progress);
		//start network
		AllVoucherHttpIn in = new AllVoucherHttpIn();
		in.addData("mobilePhone", UserData.getInstance().telephone, true);
		isLoading = true;
		final int page = ++curPage;//刷新后仍在途的旧页回复将被丢弃
		in.addData("pageNumber", page, true);
		// With a total of 25, pages 1, 2 and 3 bring dataList to 10, 20 and 25 rows; at 25 it
		// equals the total and continueLoad turns false.
		in.addData("pageSize", 10, true);
		in.setActionListener(new HttpIn.ActionListener<AllVoucherHttpOut>()
		{
			@Override
			public void onSuccess(AllVoucherHttpOut result)
			{
				if (page != curPage)
					return;
				isLoading = false;
				listView.getEmptyView().setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				listView.setEmptyView(view_empty);
				if (result.getVoucherList().size() > 0)
				{
					if (curPage == 1)
					{
						// The server list becomes both this field and the adapter's list, so later
						// addAll calls on dataList reach the adapter through the shared object.
						dataList = result.getVoucherList();
						adapter.resetData(dataList);
					}
					else
					{
						dataList.addAll(result.getVoucherList());
						adapter.notifyDataSetChanged();
					}

					if (dataList.size() == result.getTotal())
						continueLoad = false;
				}
				else
				{
					// An empty first page clears the rows so the empty message appears; an empty
					// later page leaves the loaded rows.
					if (curPage == 1)
						dataList.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject)
			{
				if (page != curPage)
					return;
				isLoading = false;
				listView.getEmptyView().setVisibility(View.GONE);
				listView.setEmptyView(view_empty);
				swipeRefreshLayout.setRefreshing(false);
				// Rolling back lets the next scroll or refresh ask for the same page again.
				curPage--;
				Tools.showToast(errInfo);
			}
		});
		HttpClient.post(in);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{

		// Set once the last item is visible; onScroll never clears it, only a triggered load does.
		boolean isLastRow = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0)
				isLastRow = true;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// More pages are fetched only when the list comes to rest at the bottom, more rows
			// remain and no request is in flight.
			if (continueLoad && isLastRow && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				gainNetData();
				isLastRow = false;
			}
		}
	};
}
