/*
 * Shows a static help layout for vouchers, with a title bar whose return button finishes the
 * activity; no data is loaded.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;

/**
 * 抵用券使用说明
 */
public class VoucherHelpActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_help);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_voucher_help);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
        }
    }
}
