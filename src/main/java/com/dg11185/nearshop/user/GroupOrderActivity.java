/*
 * Hosts seven order-list tabs in one container, with one GroupOrderFragment per tab built from the
 * tab's index. All fragments are created in onCreate, but only the first is added then. The others
 * are added the first time their tab is checked and afterwards only hidden and shown, so each
 * keeps its state. curIndex tracks the visible fragment and has to stay in step with the radio
 * group's checked tab.
 */
package com.dg11185.nearshop.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.user.fragment.GroupOrderFragment;

/**
 * 我的订单：全部、待付款、待使用、待评价、退款、待发货、待收货
 */
public class GroupOrderActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The order of these radio-button ids fixes each tab's index, and that index is passed to
     * GroupOrderFragment.newInstance.
     */
    private int[] ids = {R.id.order_tab_all, R.id.order_tab_unpaid, R.id.order_tab_unused, R.id.order_tab_uncomment,
            R.id.order_tab_refund, R.id.order_tab_unpost, R.id.order_tab_post};
    private Fragment[] fragments;
    private int curIndex; // 当前选中的FragmentIndex

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_group_order);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.order_tabs)).setOnCheckedChangeListener(this);

        fragments = new Fragment[ids.length];
        for (int i = 0; i < ids.length; i++) {
            fragments[i] = GroupOrderFragment.newInstance(i);
        }
        // curIndex is still 0 here, so the fragment for the first tab (全部) is the one shown first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.order_container, fragments[curIndex])
                .commit();
    }

    private void switchFragment(int index) {
        // A fragment that is already added is hidden and shown instead of added again, because
        // adding the same instance twice throws.
        if (fragments[index].isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[curIndex]).show(fragments[index]).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[curIndex])
                    .add(R.id.order_container, fragments[index])
                    .commit();
        }
        curIndex = index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < ids.length; i++) {
            // Selecting the tab that is already visible does nothing; an id that is not in ids
            // matches no index and is ignored.
            if (ids[i] == checkedId && i != curIndex) {
                switchFragment(i);
            }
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
}
