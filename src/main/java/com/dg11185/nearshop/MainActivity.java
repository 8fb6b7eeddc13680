/*
 * Hosts the app's four bottom tabs and, on a fresh launch, keeps a welcome view up while a chain
 * of network checks runs: the version check, then advertisements, then city data, then industry
 * data, each step normally starting the next from its success or failure callback. Completion is
 * counted in state: the delayed INIT_OVER posted in onCreate and the INIT_OVER sent at the end of
 * the chain each call init once, and the second call reveals the tab content. Background database
 * writes report back by posting to UiHandler. A forced update halts the chain and opens a download
 * dialog instead.
 */
package com.dg11185.nearshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.SettingData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.data.VersionData;
import com.dg11185.nearshop.db.dao.AdDao;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.nearshop.db.dao.IndustryDao;
import com.dg11185.nearshop.home.HomeFragment;
import com.dg11185.nearshop.more.MoreFragment;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.VersionDownloadTask;
import com.dg11185.nearshop.net.support.CheckCityHttpIn;
import com.dg11185.nearshop.net.support.CheckCityHttpOut;
import com.dg11185.nearshop.net.support.CheckVersionHttpIn;
import com.dg11185.nearshop.net.support.CheckVersionHttpOut;
import com.dg11185.nearshop.net.support.GainAdHttpIn;
import com.dg11185.nearshop.net.support.GainAdHttpOut;
import com.dg11185.nearshop.net.support.GainIndustryHttpIn;
import com.dg11185.nearshop.net.support.GainIndustryHttpOut;
import com.dg11185.nearshop.shop.ShopFragment;
import com.dg11185.nearshop.ui.ProgressDialog;
import com.dg11185.nearshop.user.UserFragment;
import com.dg11185.nearshop.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {	
	/**
	 * The `what` codes handled by UiHandler. MESSAGE_STATE_CHANGE is only delivered synchronously,
	 * through sendMessage.
	 */
	private static final int MESSAGE_INIT_OVER = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_INIT_INDUSTRY = 2;
	private static final int MESSAGE_EXIT = 5;
	
	/**
	 * Static, so it is shared across instances. The first back press sets it, and MESSAGE_EXIT
	 * clears it three seconds later.
	 */
	private static boolean isExit;
	
	private FragmentTabHost mTabHost;	
	private View view_content;
	private View view_welcome;
	
	private ProgressDialog downloadDialog;
	private VersionDownloadTask downloadTask;
	
	private Handler handler;
	/**
	 * Needs two increments. On the network path these are the welcome timer and the end of the
	 * chain; on the recent-data path they are the increment in onCreate and its immediate
	 * INIT_OVER.
	 */
	private int state; // 如果state大于等于2,表示全部程序初始化成功
	/**
	 * Selected industry id, where 0 means all industries; check sets it and getIndustry exposes
	 * it.
	 */
	private int industry;
	
	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		isExit = false;
		state = 0;
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
        MobclickAgent.updateOnlineConfig(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
		
		view_content = findViewById(R.id.view_content);
		view_welcome = findViewById(R.id.view_welcome);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		View indicator = getIndicatorView(R.string.bottombar_home, R.drawable.bottombar_home, R.layout.indicator_tabwidget);
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(indicator), HomeFragment.class, null);
		
		indicator = getIndicatorView(R.string.bottombar_shop, R.drawable.bottombar_shop, R.layout.indicator_tabwidget);
		mTabHost.addTab(mTabHost.newTabSpec("shop").setIndicator(indicator), ShopFragment.class, null);
		
		indicator = getIndicatorView(R.string.bottombar_user, R.drawable.bottombar_user, R.layout.indicator_tabwidget);
		mTabHost.addTab(mTabHost.newTabSpec("user").setIndicator(indicator), UserFragment.class, null);
		
		indicator = getIndicatorView(R.string.bottombar_more, R.drawable.bottombar_more, R.layout.indicator_tabwidget);
		mTabHost.addTab(mTabHost.newTabSpec("more").setIndicator(indicator), MoreFragment.class, null);
		
		// A null bundle means a fresh launch, so the welcome view and the startup checks run. A
		// restored activity shows its content at once and skips the checks.
		if(savedInstanceState == null){
			view_content.setVisibility(View.INVISIBLE);
			view_welcome.setVisibility(View.VISIBLE);
			handler = new UiHandler(this);
			
			industry = 0; // 所有行业
			
			UserData.getInstance();
			// 3 * 60 * 1000 is 180000 ms. If the last successful version check is newer than that,
			// the whole network chain is skipped.
			if(System.currentTimeMillis() - SettingData.getInstance().baseDataUpdateTime > 3 * 60 * 1000){ // 基本数据相隔3分钟更新
				// This delayed message supplies one of init's two increments. So the welcome view
				// stays up at least three seconds, even when the chain finishes first.
				handler.sendEmptyMessageDelayed(MESSAGE_INIT_OVER, 3000); // 欢迎页至少停留三秒
				checkVersion();
			}else{
				// Stands in for the skipped chain's increment, so the INIT_OVER sent next brings
				// state straight to 2.
				state++;
				handler.sendEmptyMessage(MESSAGE_INIT_OVER);
			}
		}else{
			view_content.setVisibility(View.VISIBLE);
			view_welcome.setVisibility(View.INVISIBLE);
			handler = new UiHandler(this);
		}		
	}
	
	
	private void init(){
		state++;
		if(state >= 2){
			// Removes any INIT_OVER still queued when the content is revealed.
			handler.removeMessages(MESSAGE_INIT_OVER);
			
			// The home fragment is looked up by its tab tag. If it has not been created yet, the
			// location and advertisement refresh are skipped.
			HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
			if(fragment != null){
		        fragment.doLocation();  // 重新定位
		        fragment.updateAdvertisement(false); // 加载之前获取的广告
			}
		        
			view_content.setVisibility(View.VISIBLE);
			view_welcome.setVisibility(View.GONE);
		}
	}
	
	private void changeState(String state){
	}

	/**
	 * 从首页获取的行业信息
	 * @param industryId
	 */
	public void check(int industryId) {	
		// The shop fragment is fetched before the tab switch. If its tab has never been built, the
		// fragment is null and only this field keeps the choice.
		industry = industryId;
		ShopFragment fragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("shop");		
		// Index 1 is the "shop" tab, the second one added in onCreate.
		mTabHost.setCurrentTab(1);
		
		if(fragment != null){
			fragment.checkIndustry(industryId);
		}
	}

	private void sendMessage(String state) {
		Message msg = new Message();
		msg.what = MESSAGE_STATE_CHANGE;
		Bundle bundle = new Bundle();
		bundle.putString("state", state);
		msg.setData(bundle);
		// dispatchMessage calls handleMessage at once on the calling thread instead of queueing
		// the message, so the text reaches changeState synchronously.
		handler.dispatchMessage(msg);
	}

	private void checkVersion() {
		// --------------------发送版本更新请求,这个请求无论成败都会继续往下执行----------------------------
		sendMessage("版本检测");
		CheckVersionHttpIn in = new CheckVersionHttpIn();
		in.addData("appName", getResources().getString(R.string.app_name_used), true);
		in.addData("platform", getResources().getString(R.string.app_platform), true);
		in.setActionListener(new HttpIn.ActionListener<CheckVersionHttpOut>() {

			@Override
			public void onSuccess(CheckVersionHttpOut result) {
				final VersionData versionData = result.getVersionData();
				// Compares the installed code with newVersionCode and lastVersionCode. Example:
				// with cur 3, new 5 and last 4, the data is stored and the update is forced; with
				// cur 4, new 5 and last 4, the data is stored and the chain continues.
				if (versionData.curVersionCode < versionData.newVersionCode) {
					// 同步到sp中
					versionData.syncVersionData();
				}

				if (versionData.curVersionCode < versionData.lastVersionCode) {
					// 强制更新
					forceUpdateVersion();
				} else {
					// Only a successful, non-forced check stamps baseDataUpdateTime. That stamp is
					// what lets onCreate skip the chain for the next three minutes.
					SettingData.getInstance().baseDataUpdateTime = System.currentTimeMillis();
					SettingData.getInstance().syncSettingData();
					gainAdData();
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				// A NOT_FOUND failure is silent and any other error is shown. Either way, the
				// chain continues with advertisements.
				if(!errInfo.equals("NOT_FOUND")){
					Tools.showToast(errInfo);
				}
				gainAdData();
			}
		});
		HttpClient.post(in);
	}
	
	private void checkCityVersion(){
		sendMessage("检测地区更新");
		CheckCityHttpIn in = new CheckCityHttpIn();
		in.addData("versionCode", CityData.getInstance().cityDataVersion, true);
		in.setActionListener(new HttpIn.ActionListener<CheckCityHttpOut>() {

			@Override
			public void onSuccess(CheckCityHttpOut result) {
				// With no local city version (0), only the server's version number is recorded.
				// The industry time is stamped, and INIT_OVER is sent directly, so
				// checkIndustryData is skipped on this run and on later starts within a day.
				if(CityData.getInstance().cityDataVersion == 0){ // 初始化城市数据
					CityData.getInstance().syncCityVersion(result.getCityVersion());
					SettingData.getInstance().industryUpdateTime = System.currentTimeMillis(); // 初始化城市数据的时候,也会更新行业数据!
					SettingData.getInstance().syncSettingData();
					handler.sendEmptyMessage(MESSAGE_INIT_OVER);
				}else{ // 地区数据有更新!
					// The newer version is recorded only when the response carries a non-empty
					// list. Otherwise the stored version stays as it is and the chain moves on to
					// industry data.
					if(result.getCityVersion() > CityData.getInstance().cityDataVersion){
						if(result.getCityList().size() > 0){
							sendMessage("地区更新中");					
							CityData.getInstance().syncCityVersion(result.getCityVersion());
							
							// The city write runs on a new thread. INIT_INDUSTRY is posted only
							// after the write finishes, so the industry step always follows the
							// city update.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									CityDao.getInstance().updateCityVersion(result.getCityList());
									handler.sendEmptyMessage(MESSAGE_INIT_INDUSTRY);
								}
							}).start();
						}else{
							handler.sendEmptyMessage(MESSAGE_INIT_INDUSTRY);
						}
					}else{
						handler.sendEmptyMessage(MESSAGE_INIT_INDUSTRY);
					}
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				// Even on failure the chain goes on, so the welcome view does not wait forever on
				// the city request.
				handler.sendEmptyMessage(MESSAGE_INIT_INDUSTRY); // 无论成败都要检幻行业数据
			}
		});
		HttpClient.post(in);
	}
	
	private void checkIndustryData(){		
		// 24 * 60 * 60 * 1000 is 86400000 ms. Within one day of the last industry update, the
		// request is skipped and the chain ends.
		if(System.currentTimeMillis() - SettingData.getInstance().industryUpdateTime < 24 * 60 * 60 * 1000){ // 相隔1天更新行业数据
			handler.sendEmptyMessage(MESSAGE_INIT_OVER);
		}else{ // 检幻行业数据的更新
			sendMessage("检测行业更新");
			GainIndustryHttpIn in = new GainIndustryHttpIn();
			in.setActionListener(new HttpIn.ActionListener<GainIndustryHttpOut>() {

				@Override
				public void onSuccess(GainIndustryHttpOut result) {
					// An empty list leaves industryUpdateTime unchanged, so the next launch asks
					// again.
					if(result.getIndustryList().size() > 0){
						SettingData.getInstance().industryUpdateTime = System.currentTimeMillis();
						SettingData.getInstance().syncSettingData();
						sendMessage("数据更新中");
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								IndustryDao.getInstance().updateDataVersion(result.getIndustryList());
								// Posted after the write completes, so the content is not revealed
								// by the chain before the industry data is stored.
								handler.sendEmptyMessage(MESSAGE_INIT_OVER);
							}
						}).start();
					}else{
						handler.sendEmptyMessage(MESSAGE_INIT_OVER);
					}
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					Tools.showToast(errInfo);
					handler.sendEmptyMessage(MESSAGE_INIT_OVER);
				}
			});
			
			HttpClient.post(in);
		}
	}
	
	private void gainAdData(){
		GainAdHttpIn in = new GainAdHttpIn();
		// Requests advertisements of type 3 for the current city's area. Success or failure, the
		// chain continues with checkCityVersion.
		in.addData("areaNum", CityData.getInstance().currentCity.area, true);
		in.addData("advertType", 3, true);
		
		in.setActionListener(new HttpIn.ActionListener<GainAdHttpOut>() {

			@Override
			public void onSuccess(GainAdHttpOut result) {
				AdDao.getInstance().insertAdData(result.getAdList(), true);
				checkCityVersion();
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				Tools.showToast(errInfo);
				checkCityVersion();
			}
		});
		
		HttpClient.post(in);
	}
	
	/**
	 * 强制更新
	 */
	private void forceUpdateVersion() {
		final VersionData versionData = VersionData.getInstance();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
		TextView updateContent = (TextView) dialogView.findViewById(R.id.update_content);
		updateContent.setText(versionData.updateContent);

		// The dialog is not cancelable, so its confirm button, which starts the download, is the
		// only way forward.
		new AlertDialog.Builder(this).setTitle("存在新版本 " + versionData.newVersionName)
				.setView(dialogView).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initDownloadDialog(versionData.updateUrl);
					}
				}).create().show();
		sendMessage("等待更新中");
	}

	/**
	 * 打开下载提示对话框
	 */
	private void initDownloadDialog(String url) {
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setTitle("下载中");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog stops the download and closes the activity, but
				// only while a task exists and is not already cancelled.
				if (downloadTask != null && !downloadTask.isCancelled()) {
					downloadTask.cancel(true);
					finish();// 关闭页面
				}
			}
		});
		downloadDialog.show();
		autoDownLoad(url);
	}

	/**
	 * 设计下载
	 * 
	 * @param urls
	 */
	private void autoDownLoad(String urls) {
		// Splits the URL at its last '/' and last '.'. For a/b/app.apk, the type is ".apk", the
		// name is "app" and the base is "a/b/"; the three are passed to the task in that order
		// reversed as base, name, type.
		String tempFileType = urls.substring(urls.lastIndexOf("."),urls.length());
		String tempFileName = urls.substring(urls.lastIndexOf("/") + 1,urls.lastIndexOf("."));
		String tempUrl = urls.substring(0, urls.lastIndexOf("/") + 1); // 截取url
		downloadTask = new VersionDownloadTask(downloadDialog);
		downloadTask.execute(new String[] { tempUrl,
				tempFileName, tempFileType }); // 内容,文件名,类型
	}

	private View getIndicatorView(int stringId, int drawableId, int layoutId) {
		// Inflates one tab indicator. The icon is set as the top compound drawable, so it sits
		// above the label.
		View v = getLayoutInflater().inflate(layoutId, null);
		TextView tv = (TextView) v.findViewById(R.id.bottombar_tab);

		Drawable drawable = getResources().getDrawable(drawableId);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		tv.setText(stringId);

		return v;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// A second press while isExit is still set exits. The first press only sets the flag,
		// shows the hint and posts MESSAGE_EXIT to clear it after 3000 ms.
		if(isExit) {
			super.onBackPressed();
			finish();
	        return;
		} else {
			isExit = true;
			Tools.showToast("再按一次退出程序");
			handler.sendEmptyMessageDelayed(MESSAGE_EXIT, 3000);
		}
	}

	static class UiHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the activity reachable. A message that
		 * arrives after the activity is collected is ignored.
		 */
		WeakReference<MainActivity> mActivity;

		UiHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			// Each delivery adds one to state; see init for when the content is shown.
			case MESSAGE_INIT_OVER: // 如果state大于等于2,表示全部程序初始化成功
				activity.init();
				break;
			case MESSAGE_STATE_CHANGE:
				activity.changeState(msg.getData().getString("state"));
				break;
			case MESSAGE_EXIT:
				isExit = false;
				break;
			case MESSAGE_INIT_INDUSTRY:
				activity.checkIndustryData();
				break;
			default:
				break;
			}
		}

	}

}
