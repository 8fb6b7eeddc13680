/*
 * Shows the user's electronic cards in a swipeable pager. combine() sends the card request, keyed
 * by the stored telephone number, and then sets an empty adapter. A successful reply installs an
 * ECardAdapter over the returned cards. A progress view shows while waiting, and the empty view
 * replaces the pager when the list is empty or the request fails.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainECardHttpIn;
import com.dg11185.nearshop.net.support.GainECardHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

/**
 * 点击我的E卡显示的界面
 *
 */
public class ECardActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private View view_progress, view_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ecard);
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.activity_e_card);
		initData();
		initUI();
		combine();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		}
	}

	private void initData() {
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.ecard_pager);
		view_progress = findViewById(R.id.progress_bar);
		view_empty = findViewById(R.id.empty_view);
	}

	private void combine() {
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		gainECardData();

		// This adapter has no pages, so the pager shows nothing until the reply swaps in
		// ECardAdapter.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return false;
			}
		});
	}

	private void gainECardData() {
		view_progress.setVisibility(View.VISIBLE);
		GainECardHttpIn httpIn = new GainECardHttpIn();
		httpIn.addData("loginName", UserData.getInstance().telephone, true);
		httpIn.setActionListener(new HttpIn.ActionListener<GainECardHttpOut>() {
			@Override
			public void onSuccess(GainECardHttpOut result) {
				view_progress.setVisibility(View.GONE);
				mViewPager.setAdapter(new ECardAdapter(ECardActivity.this, result.getCardList()));
				// Keeps up to three pages on each side of the current one alive, so swiping
				// between nearby cards does not rebuild them.
				mViewPager.setOffscreenPageLimit(3);
				if (result.getCardList().size() == 0) {
					// INVISIBLE hides the pager but keeps its layout space, and the empty view is
					// shown in its place.
					mViewPager.setVisibility(View.INVISIBLE);
					view_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject json) {
				view_progress.setVisibility(View.GONE);
				mViewPager.setVisibility(View.INVISIBLE);
				view_empty.setVisibility(View.VISIBLE);
				Tools.showToast(errInfo);
			}
		});
		HttpClient.post(httpIn);
	}
}
