/*
 * Builds the More tab: a shake-sound switch saved to SettingData, the current version name, a
 * version-check button and a link to the check-help screen. The check posts the app name and
 * platform. If the returned version code is higher than the current one, the data is synced and a
 * dialog lists the changes. Confirming opens a progress dialog and starts VersionDownloadTask on
 * the update URL, split into directory, base name and extension. Page timing is reported to Umeng
 * analytics between onResume and onPause.
 */
package com.dg11185.nearshop.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.SettingData;
import com.dg11185.nearshop.data.VersionData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.VersionDownloadTask;
import com.dg11185.nearshop.net.support.CheckVersionHttpIn;
import com.dg11185.nearshop.net.support.CheckVersionHttpOut;
import com.dg11185.nearshop.ui.ProgressDialog;
import com.dg11185.nearshop.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 更多：设置、版本更新、验证帮助
 */
public class MoreFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_more, container, false);
		// This tab has no back button.
		rootView.findViewById(R.id.titlebar_return).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.titlebar_title)).setText(R.string.bottombar_more);

		CompoundButton cb_sound = (CompoundButton) rootView.findViewById(R.id.more_shake_sound);
		// The state is set before the listener is attached, so this initial setChecked does not
		// trigger a save.
		cb_sound.setChecked(SettingData.getInstance().isShakeSound);
		cb_sound.setOnCheckedChangeListener(this);
		((TextView) rootView.findViewById(R.id.more_version)).setText("当前版本 " + VersionData.getInstance().curVersionName);
		rootView.findViewById(R.id.more_update).setOnClickListener(this);
		rootView.findViewById(R.id.more_check_help).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SettingData.getInstance().isShakeSound = isChecked;
		// Each toggle is persisted as soon as it happens.
		SettingData.getInstance().syncSettingData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_update:
			checkVersion();
			break;
		case R.id.more_check_help:
			startActivity(new Intent(getActivity(), CheckHelpActivity.class));
			break;
		}
	}

	private void checkVersion() {
		CheckVersionHttpIn in = new CheckVersionHttpIn();
		in.addData("appName", getResources().getString(R.string.app_name_used), true);
		in.addData("platform", getResources().getString(R.string.app_platform), true);
		in.setActionListener(new HttpIn.ActionListener<CheckVersionHttpOut>() {

			@Override
			public void onSuccess(CheckVersionHttpOut result) {
				VersionData versionData = result.getVersionData();
				// Versions are compared by code, not by display name.
				if (versionData.curVersionCode < versionData.newVersionCode) {
					versionData.syncVersionData();
					showUpdateDialog(versionData);
				} else {
					Tools.showToast("当前已是最新版本");
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				// A NOT_FOUND error is reported as already up to date, the same as having no newer
				// version.
				Tools.showToast(errInfo.equals("NOT_FOUND") ? "当前已是最新版本" : errInfo);
			}
		});
		HttpClient.post(in);
	}

	private void showUpdateDialog(final VersionData versionData) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update, null);
		TextView updateContent = (TextView) dialogView.findViewById(R.id.update_content);
		updateContent.setText(versionData.updateContent);

		new AlertDialog.Builder(getActivity()).setTitle("存在新版本 " + versionData.newVersionName)
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initDownloadDialog(versionData.updateUrl);
					}
				}).create().show();
	}

	/**
	 * 打开下载提示对话框并开始下载
	 */
	private void initDownloadDialog(String url) {
		ProgressDialog downloadDialog = new ProgressDialog(getActivity());
		// The task keeps the dialog so it can update progress, and cancelling the dialog cancels
		// the task, which stops its read loop.
		final VersionDownloadTask downloadTask = new VersionDownloadTask(downloadDialog);
		downloadDialog.setTitle("下载中");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});
		downloadDialog.show();

		// The URL is split for the task. For example, x/y/app.apk gives the type .apk, the name
		// app and the base x/y/.
		String tempFileType = url.substring(url.lastIndexOf("."));
		String tempFileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		String tempUrl = url.substring(0, url.lastIndexOf("/") + 1);
		downloadTask.execute(tempUrl, tempFileName, tempFileType); // 内容,文件名,类型
	}
}
