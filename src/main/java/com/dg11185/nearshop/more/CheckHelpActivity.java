/*
 * Shows a static help screen: onCreate loads the layout and sets the title, and only the title
 * bar's return button is wired to onClick, which closes the activity.
 */
package com.dg11185.nearshop.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;

/**
 * 验证帮助
 */
public class CheckHelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_help);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_check_help);
		findViewById(R.id.titlebar_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
