/*
 * Hosts the three-step phone-binding flow in one fragment container, with a RadioGroup marking the
 * current step. On first creation it adds the step-one fragment; after recreation the fragment
 * manager restores the fragment that was showing. check(position) marks the matching indicator and
 * replaces the container with a new fragment for that step.
 */
package com.dg11185.nearshop.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.user.fragment.BindCodeFragment;
import com.dg11185.nearshop.user.fragment.BindCompleteFragment;
import com.dg11185.nearshop.user.fragment.BindTypeFragment;
import com.dg11185.uilib.RadioGroup;

/**
 * 绑定手机号
 */
public class BindTelActivity extends FragmentActivity implements View.OnClickListener{

    private RadioGroup rg_group;
    /**
     * Entry i is the indicator for step i; check reads ids[position] before its switch, so a
     * position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private int[] ids = {R.id.check_type, R.id.check_code, R.id.check_rebind};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_telphone);

        //标题栏
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_bind_tel);
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        rg_group = (RadioGroup) findViewById(R.id.bind_radio_group);

        // Skipped on recreation so a second BindTypeFragment is not stacked over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new BindTypeFragment())
                    .commit();
        }
    }

    /**
     * 切换到指定步骤
     */
    public void check(int position) {
        // Each call builds a new fragment instance, so returning to a step starts it fresh instead
        // of restoring its earlier state.
        rg_group.check(ids[position]);

        // 点击步骤
        switch (position) {
            case 0: // 第一步
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new BindTypeFragment())
                        .commit();
                break;

            case 1: // 第二步：验证码
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new BindCodeFragment())
                        .commit();
                break;

            case 2: // 第三步：完成
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new BindCompleteFragment())
                        .commit();
                break;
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
