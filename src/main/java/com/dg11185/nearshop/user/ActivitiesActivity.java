/*
 * Shows five pages in a ViewPager under a row of five radio tabs, with a bar that slides under the
 * tabs as pages scroll. onCreate builds the fragment list and reads the screen width, looks up the
 * views, then has combine wire them together. Checking a tab moves the pager, selecting a page
 * checks the matching tab, and scroll offsets move the bar. The pager's scroller is swapped by
 * reflection for one with a fixed animation time. initData must run before combine, which divides
 * the screen width by the fragment count.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.user.fragment.ActivitiesFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesActivity extends FragmentActivity implements View.OnClickListener {
    private RadioGroup rg_tabhost;
    private View view_tabbar;
    private ViewPager viewPager;

    /**
     * Five pages, each backed by its own ActivitiesFragment instance. The list size also sets the
     * bar width and the pager's page count.
     */
    private List<Fragment> fragmentList;
    /**
     * Full display width in pixels. The bar math splits this width evenly among the pages.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);

        TextView titleBarTxt = (TextView) findViewById(R.id.titlebar_title);
        titleBarTxt.setText(R.string.activity_activities);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new ActivitiesFragment());
        fragmentList.add(new ActivitiesFragment());
        fragmentList.add(new ActivitiesFragment());
        fragmentList.add(new ActivitiesFragment());
        fragmentList.add(new ActivitiesFragment());

        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    private void initUI() {
        rg_tabhost = (RadioGroup) findViewById(R.id.titlebar_tabhost);
        view_tabbar = findViewById(R.id.titlebar_tabbar);

        viewPager = (ViewPager) findViewById(R.id.fragment_contact_pager);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        rg_tabhost.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to page indexes 0 to 4 in order. Any other id leaves the pager where
                // it is.
                switch (checkedId) {
                    case R.id.titlebar_tab1_name:
                        viewPager.setCurrentItem(0, true);
                        break;
                    case R.id.titlebar_tab2_name:
                        viewPager.setCurrentItem(1, true);
                        break;
                    case R.id.titlebar_tab3_name:
                        viewPager.setCurrentItem(2, true);
                        break;
                    case R.id.titlebar_tab4_name:
                        viewPager.setCurrentItem(3, true);
                        break;
                    case R.id.titlebar_tab5_name:
                        viewPager.setCurrentItem(4, true);
                        break;
                }
            }
        });

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tabbar.getLayoutParams();
        // On a 1080-pixel screen with five pages the bar is 216 pixels wide, one tab's share.
        lp.width = screenWidth / fragmentList.size();
        view_tabbar.setLayoutParams(lp);

        try {
            // Replaces ViewPager's private scroller field so page changes animate linearly over a
            // fixed 200 ms. If the field can't be found or set, the exception is swallowed and the
            // default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new LinearInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tabbar.getLayoutParams();
                // The margin follows the scroll. At position 1 with offset 0.5 on a 1080-pixel
                // screen it is (1 + 0.5) × 216 = 324 pixels.
                lp.leftMargin = (int) ((position + positionOffset) * (screenWidth * 1.0 / fragmentList.size()));
                view_tabbar.requestLayout();
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row in step when the page is changed by swiping. Checking the tab
                // triggers onCheckedChanged, which asks for the page that is already current.
                check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to do
            }
        });

        // getItem returns the stored instances by index rather than creating new fragments.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
        // Runs after the adapter is set, so the resulting setCurrentItem(0) has pages to go to. It
        // also marks the first tab on start.
        check(0);
    }

    /**
     * Maps a page index to its tab id, the reverse of the tab listener. Indexes outside 0 to 4
     * check nothing.
     */
    private void check(int position) {
        switch (position) {
            case 0:
                rg_tabhost.check(R.id.titlebar_tab1_name);
                break;
            case 1:
                rg_tabhost.check(R.id.titlebar_tab2_name);
                break;
            case 2:
                rg_tabhost.check(R.id.titlebar_tab3_name);
                break;
            case 3:
                rg_tabhost.check(R.id.titlebar_tab4_name);
                break;
            case 4:
                rg_tabhost.check(R.id.titlebar_tab5_name);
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

    // 用于给ViewPager增加滚动时间
    class FixedSpeedScroller extends Scroller {
        /**
         * Used for every scroll this scroller starts, whatever duration the caller passes.
         */
        private int mDuration = 200; // 切换页面时的动画时间

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so smooth page changes from setCurrentItem(i,
            // true) also take mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
