/*
 * Shows the user-centre tab: a header with portrait and name that follows whether UserData reports
 * a signed-in user, plus a set of entries that open feature screens. onCreateView binds the views
 * and paints the header through initUserInfo. onClick routes each entry and sends signed-out users
 * to LoginActivity for a result instead. onActivityResult repaints the header when a launched
 * screen returns RESULT_OK. In this class initUserInfo is called only from onCreateView and
 * onActivityResult, so a change of login state made elsewhere shows once the view is rebuilt.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class UserFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Request codes let onActivityResult tell which screen returned: the account screen uses
	 * REQUEST_CODE_LOGOUT and every login prompt uses REQUEST_CODE_LOGIN, though both lead to the
	 * same header refresh.
	 */
	private static final int REQUEST_CODE_LOGOUT = 0;
	private static final int REQUEST_CODE_LOGIN = 1;

	private ImageView iv_portrait;
	private TextView tv_name;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_user, container, false);

		//设置标题
		rootView.findViewById(R.id.titlebar_return).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.titlebar_title)).setText(R.string.fragment_user);

		// These two fields must be assigned before initUserInfo runs below, since it writes into
		// them.
		tv_name = (TextView) rootView.findViewById(R.id.user_name);
		iv_portrait = (ImageView) rootView.findViewById(R.id.user_portrait);

		//事件处理
		rootView.findViewById(R.id.user_edit).setOnClickListener(this);
		// Every entry is routed to onClick, which switches on the view id; a new entry needs both
		// a listener here and a case there.
		rootView.findViewById(R.id.active_card).setOnClickListener(this);
		rootView.findViewById(R.id.my_e_card).setOnClickListener(this);
		rootView.findViewById(R.id.my_group_cash).setOnClickListener(this);
		rootView.findViewById(R.id.my_group_order).setOnClickListener(this);
		rootView.findViewById(R.id.my_favorite).setOnClickListener(this);
		rootView.findViewById(R.id.my_check_record).setOnClickListener(this);
		rootView.findViewById(R.id.my_score).setOnClickListener(this);
		rootView.findViewById(R.id.my_vouchers).setOnClickListener(this);
		rootView.findViewById(R.id.my_activitiy).setOnClickListener(this);

		//加载用户信息
		initUserInfo();

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket each visible period for Umeng page
		// statistics, so the two page names must stay identical.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 加载用户信息
	 */
	private void initUserInfo()
	{
		// When signed in, the portrait is loaded asynchronously from the URL held in UserData;
		// when signed out, the default picture replaces any previously loaded portrait, which
		// matters right after a logout.
		if (UserData.isEnable())
		{
			UserData userData = UserData.getInstance();
			ImageLoader.getInstance().displayImage(userData.portrait, iv_portrait,
					ImageLoaderConfig.init(1).getDisplayImageOptions(), new ImageShowListener());
			tv_name.setText(userData.name);
		}
		else
		{
			iv_portrait.setImageResource(R.drawable.default_portrait);
			tv_name.setText(R.string.user_click_login);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.user_edit:
				// Signed-in users go to the account screen for a result, so an OK return such as
				// after logging out repaints the header; signed-out users get the login screen.
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), UserActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGOUT);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				}
				break;
			case R.id.active_card:
				// Pattern shared by the gated entries: signed in starts the feature without a
				// result, signed out opens login for a result plus a toast; a successful login
				// only refreshes the header and does not go on to the feature, so the user must
				// tap again.
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), BindStep1Activity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_e_card:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), ECardActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_group_cash:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), GroupCashActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_group_order:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), GroupOrderActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_favorite:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), FavoriteActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_check_record:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), CheckRecordActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_score:
				// The score and activity entries only show a not-yet-open toast, whatever the
				// login state.
				Tools.showToast("暂未开放");
				break;
			case R.id.my_vouchers:
				if (UserData.isEnable())
				{
					intent = new Intent(getActivity(), VouchersActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					Tools.showToast("请先登陆.");
				}
				break;
			case R.id.my_activitiy:
				Tools.showToast("暂未开放");
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK triggers a refresh; backing out of login or the account screen leaves the
		// header as it was.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_LOGOUT:
					//登出、刷新
					initUserInfo();
					break;
				case REQUEST_CODE_LOGIN:
					//登陆、刷新
					initUserInfo();
					break;
			}
		}
	}
}
