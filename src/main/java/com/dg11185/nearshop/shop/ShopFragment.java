/*
 * Hosts the shop tab: a title bar with a search button and an animated shake button above a child
 * fragment container whose only page is a FavorableFragment. The inflated root view is kept in a
 * field and handed out again when the view is recreated, so the default child page is added only
 * once. A ShakeMode built in onActivityCreated is started in onResume and stopped in onPause,
 * together with the shake button's frame animation. The shake callback and the search button both
 * branch on curIndex to pick the map mode or the search screen. switchFragment hides the current
 * child and shows or adds the chosen one, keeping curIndex in step.
 */
package com.dg11185.nearshop.shop;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.nearshop.R;
import com.dg11185.nearshop.home.GroupSearchActivity;
import com.dg11185.nearshop.home.SearchActivity;
import com.dg11185.nearshop.map.MapShakeActivity;
import com.dg11185.nearshop.mode.ShakeMode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // 摇一摇模块
    private ShakeMode shakeMode;

    private List<Fragment> fragmentList;
    private View rootView;
    private ImageView iv_shake;
    /**
     * Starts at 0, the same as defIndex, and changes only in switchFragment; the shake callback
     * and the search click both read it.
     */
    private int curIndex; // 记录当前选中的FragmentIndex
    private int defIndex; // 记录默认的FragmentIndex

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Fragment
        fragmentList = new ArrayList<>();
        // Positions in this list are the page indexes used by curIndex, defIndex and
        // switchFragment; checkIndustry casts entry 0 to FavorableFragment, so that entry must
        // stay a FavorableFragment.
        fragmentList.add(new FavorableFragment());
        // 初始化Fragment状态
        defIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the cached view is handed out again, it is first detached from its old parent,
        // because a view that still has a parent cannot be added to another container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            iv_shake = (ImageView) rootView.findViewById(R.id.titlebar_shake);
            iv_shake.setImageResource(R.drawable.home_shake);
        } else {
            // Inflated without a parent because the framework attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_shop, null, false);
            (iv_shake = (ImageView) rootView.findViewById(R.id.titlebar_shake)).
                    setImageResource(R.drawable.home_shake);
            rootView.findViewById(R.id.titlebar_search).setOnClickListener(this);
            rootView.findViewById(R.id.titlebar_shake).setOnClickListener(this);
            // Skips the add when the child fragment manager already holds the default page, so it
            // is never added twice.
            if (!fragmentList.get(defIndex).isAdded()) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.shop_container, fragmentList.get(defIndex))
                        .commit();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per fragment instance; onResume and onClick rely on it being non-null, which
        // holds because onActivityCreated runs before onResume.
        if (shakeMode == null) {
            shakeMode = new ShakeMode();
            shakeMode.setOnShakeListener(new ShakeMode.OnShakeListener() {
                @Override
                public void onShake() {
                    Intent intent = new Intent(getActivity(), MapShakeActivity.class);
                    // curIndex 0 (the favorable page) sends mode 1 to the map; any other index
                    // sends mode 0.
                    if (curIndex == 0) {
                        // 优惠搜索地图
                        intent.putExtra("mode", 1);
                    } else {
                        // 团购搜索地图
                        intent.putExtra("mode", 0);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires home_shake to be an AnimationDrawable; any other drawable type throws
        // ClassCastException here and in onResume and onPause.
        AnimationDrawable anim = (AnimationDrawable) iv_shake.getDrawable();
        anim.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so MobclickAgent records
        // start and end together.
        MobclickAgent.onPageStart("MainScreen");
        shakeMode.start();
        AnimationDrawable anim = (AnimationDrawable) iv_shake.getDrawable();
        anim.start();
    }

    @Override
    public void onPause() {
        // Shake handling and the animation stop before super.onPause, so neither runs while the
        // fragment is paused.
        shakeMode.stop();
        AnimationDrawable anim = (AnimationDrawable) iv_shake.getDrawable();
        anim.stop();
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_shake:
                shakeMode.onShake();
                break;
            case R.id.titlebar_search:
                // The search target follows the visible page: index 0 opens SearchActivity, any
                // other index opens GroupSearchActivity.
                if (curIndex == 0) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), GroupSearchActivity.class));
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fragment 切换
    ///////////////////////////////////////////////////////////////////////////

    public void checkIndustry(int id) {
        ((FavorableFragment) fragmentList.get(0)).updateIndustry(id);
    }

    private void switchFragment(int index) {
        Fragment nextFragment = fragmentList.get(index);
        Fragment curFragment = fragmentList.get(curIndex);
        // Compared by reference, so selecting the page already shown does nothing; with one entry,
        // switchFragment(0) leaves everything unchanged.
        if (nextFragment != curFragment) { // 比较地址，ok
            // An added page is only hidden or shown and keeps its state; a page not yet added is
            // added on its first selection.
            if (nextFragment.isAdded()) {
                getChildFragmentManager().beginTransaction()
                        .hide(curFragment).show(nextFragment).commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .hide(curFragment)
                        .add(R.id.shop_container, nextFragment)
                        .commit();
            }
            curIndex = index;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 监听器
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the favorable button switches pages; any other checked id is ignored.
        switch (checkedId) {
            case R.id.shop_favorable:
                switchFragment(0);
                break;
        }
    }
}
