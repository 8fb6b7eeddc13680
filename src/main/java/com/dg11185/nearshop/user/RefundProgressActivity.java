/*
 * Shows the refund progress of a single order as a three-step timeline: submission, website
 * handling and payment-platform handling. onCreate reads the order id from the launching intent
 * and stops early if it is missing. Otherwise it binds the views and posts a refund query for the
 * current user and that order. The query callback hides the spinner and then either shows the
 * empty message or fills the timeline through initRefundUi. The refund field is the only data
 * shared between the callback and initRefundUi, so it is assigned before that method runs.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Refund;
import com.dg11185.nearshop.net.support.RefundHttpIn;
import com.dg11185.nearshop.net.support.RefundHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class RefundProgressActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned only in the query's success callback; initRefundUi dereferences it, so it must be
	 * non-null before that call.
	 */
	private Refund refund;
	private int orderId;
	private TextView view_empty;
	private View view_progress;
	private View view_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_progress);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_refund_progress);
		initData();
		// initData may call finish, but finish does not end onCreate; this check keeps a closing
		// activity from binding views and sending the request.
		if (isFinishing()) {
			return;
		}
		initUI();
		combine();
	}

	private void initData() {
		Intent intent = getIntent();
		// getIntExtra falls back to 0 when the extra is absent, so an explicit id of 0 is treated
		// the same as a missing one.
		orderId = intent.getIntExtra("ORDER_ID", 0);
		if(orderId == 0) {
			Tools.showToast("数据错误");
			finish();
		}
	}

	private void initUI() {
		view_empty = (TextView) findViewById(R.id.empty_view);
		view_progress = findViewById(R.id.progress_bar);
		view_content = findViewById(R.id.layout_refund_progress);
	}

	private void combine() {
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		
		// Sent only after initUI, because both callbacks use view_progress, view_empty and
		// view_content.
		gainOrderData(orderId);
	}

	private void initRefundUi() {
		TextView tv_price = (TextView) findViewById(R.id.refund_progress_price);
		View view_middle = findViewById(R.id.refund_progress_middle);
		View view_finish = findViewById(R.id.refund_progress_finish);

		TextView startName = (TextView) findViewById(R.id.refund_progress_apply);
		TextView startTime = (TextView) findViewById(R.id.refund_progress_apply_time);
		TextView startState = (TextView) findViewById(R.id.refund_progress_apply_state);

		TextView midName = (TextView) findViewById(R.id.refund_progress_deal);
		TextView midTime = (TextView) findViewById(R.id.refund_progress_deal_time);
		TextView midState = (TextView) findViewById(R.id.refund_progress_deal_state);

		TextView endName = (TextView) findViewById(R.id.refund_progress_success);
		TextView endTime = (TextView) findViewById(R.id.refund_progress_success_time);
		TextView endState = (TextView) findViewById(R.id.refund_progress_success_state);

		tv_price.setText("退款金额：" + refund.price + "元");
		// Status picks which steps look done: 1 means only submission is done, 2 means the website
		// step is done and the platform is working, 3 means every step is done with success, 4
		// means every step is done with failure. Any other value leaves the timeline as the layout
		// defines it.
		switch (refund.status) {
		case 1:
			// 状态：提交已受理、网站处理中、支付平台未开始
			startName.setText("提交申请");
			startTime.setText(Tools.formatTime(refund.applyTime));
			startState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			startState.setText("已受理");

			// Only status 1 (middle and end) and status 2 (end) switch to the disabled drawables;
			// statuses 3 and 4 keep the layout's own backgrounds.
			view_middle.setBackgroundResource(R.drawable.process_middle_disable);
			midName.setText("网站处理中");
			// In status 1 the middle step reuses the apply time rather than dealingTime.
			midTime.setText(Tools.formatTime(refund.applyTime));
			midState.setTextColor(getResources().getColor(R.color.primary_yellow));
			midState.setText("处理中");

			view_finish.setBackgroundResource(R.drawable.process_end_disable);
			endName.setText("支付平台处理");
			endTime.setText("待定");
			endState.setText("未开始");
			break;
		case 2:
			startName.setText("提交申请");
			startTime.setText(Tools.formatTime(refund.applyTime));
			startState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			startState.setText("已完成");

			midName.setText("网站处理完成");
			midTime.setText(Tools.formatTime(refund.dealingTime));
			midState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			midState.setText("已完成");

			view_finish.setBackgroundResource(R.drawable.process_end_disable);
			endName.setText("支付平台处理中");
			// In status 2 the platform step shows dealingTime, because finishTime is used only in
			// statuses 3 and 4.
			endTime.setText(Tools.formatTime(refund.dealingTime));
			endState.setTextColor(getResources().getColor(R.color.primary_yellow));
			endState.setText("处理中");
			break;
		case 3:
			startName.setText("提交申请");
			startTime.setText(Tools.formatTime(refund.applyTime));
			startState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			startState.setText("已完成");

			midName.setText("网站处理完成");
			midTime.setText(Tools.formatTime(refund.dealingTime));
			midState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			midState.setText("已完成");

			endName.setText("支付平台处理完成");
			endTime.setText(Tools.formatTime(refund.finishTime));
			endState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			endState.setText("退款成功");
			break;
		case 4:
			startName.setText("提交申请");
			startTime.setText(Tools.formatTime(refund.applyTime));
			startState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			startState.setText("已完成");

			midName.setText("网站处理完成");
			midTime.setText(Tools.formatTime(refund.dealingTime));
			midState.setTextColor(getResources().getColor(R.color.primary_default_dark));
			midState.setText("已完成");

			endName.setText("支付平台处理完成");
			endTime.setText(Tools.formatTime(refund.finishTime));
			// Only the failure outcome uses the primary_stress colour; every other finished state
			// uses primary_default_dark.
			endState.setTextColor(getResources().getColor(R.color.primary_stress));
			endState.setText("退款失败");
			break;
		}
	}
	
	private void gainOrderData(int orderId) {
		RefundHttpIn in = new RefundHttpIn();
		in.addData("userId", UserData.getInstance().id, true);
		in.addData("orderId", orderId, true);
		in.setActionListener(new HttpIn.ActionListener<RefundHttpOut>() {

			@Override
			public void onSuccess(RefundHttpOut result) {
				// The spinner is hidden first in both outcomes of this callback.
				view_progress.setVisibility(View.GONE);
				
				refund = result.getRefund();
				// A successful reply that carries no refund gets the same empty message as a
				// failed request.
				if(refund == null) {
					view_empty.setText("此单无退款信息");
					view_empty.setVisibility(View.VISIBLE);
				}else {
					// The timeline is filled before the content view is shown, so it never appears
					// with layout placeholder text.
					initRefundUi();
					view_empty.setVisibility(View.GONE);
					view_content.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				// The server's error text appears as a toast, then the screen falls back to the
				// empty state.
				Tools.showToast(errInfo);
				view_progress.setVisibility(View.GONE);
				
				view_empty.setText("此单无退款信息");
				view_empty.setVisibility(View.VISIBLE);
			}
		});
		HttpClient.post(in);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		default:
			break;
		}
	}
}
