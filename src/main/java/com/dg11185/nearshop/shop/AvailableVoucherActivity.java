/*
 * Shows the vouchers for one order in a single VoucherFragment inside R.id.container, with a radio
 * group switching between usable (flag true) and unusable (flag false) lists. Group id, industry
 * id, price and area code come from intent extras and go unchanged into every fragment created.
 * The title action opens VoucherHelpActivity, and VoucherData.reset is called when the activity is
 * destroyed.
 */
package com.dg11185.nearshop.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.VoucherData;
import com.dg11185.nearshop.user.VoucherHelpActivity;

public class AvailableVoucherActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_voucher);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_available_voucher);
        TextView tv_help = (TextView) findViewById(R.id.titlebar_action);
        tv_help.setVisibility(View.VISIBLE);
        tv_help.setText("使用说明");
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        tv_help.setOnClickListener(this);

        // Missing extras fall back to 0, 0 and 0f; AREA_CODE becomes null when absent.
        final int groupId = getIntent().getIntExtra("GROUP_ID", 0);
        final int industryId = getIntent().getIntExtra("INDUSTRY_ID", 0);
        final float price = getIntent().getFloatExtra("PRICE", 0f);
        final String areaNum = getIntent().getStringExtra("AREA_CODE");

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.shop_radio_voucher);

        // Only a fresh start adds the first fragment; after recreation the fragment manager
        // restores the one it had, and adding again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, VoucherFragment.newInstance(true, groupId, industryId, price, areaNum))
                    .commit();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.voucher_available:
                        // replace keeps exactly one fragment in the container; each switch builds
                        // a new instance rather than reusing the earlier one.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container,
                                        VoucherFragment.newInstance(
                                                true, groupId, industryId, price, areaNum))
                                .commit();
                        break;
                    case R.id.voucher_unavailable:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container,
                                        VoucherFragment.newInstance(
                                                false, groupId, industryId, price, areaNum))
                                .commit();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.titlebar_action:
                startActivity(new Intent(this, VoucherHelpActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy each time this activity is destroyed, including a recreation
        // after a configuration change.
        VoucherData.reset();
        super.onDestroy();
    }
}
