/*
 * Shows two FavoriteFragment pages in one container and switches between them from a tab group,
 * while the title-bar return button finishes the activity. onCreate builds both pages and replaces
 * each with any fragment the FragmentManager already restored under the tag "favorite" plus its
 * index. On a fresh start it adds only the page at curIndex. onCheckedChanged hides the current
 * page and shows the chosen one, adding it on its first visit, so a page hidden this way keeps its
 * state. Both methods share curIndex, which has to name the page that is visible.
 */
package com.dg11185.nearshop.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.user.fragment.FavoriteFragment;

/**
 * 我的收藏：商家、团购
 */
public class FavoriteActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Index 0 holds newInstance(1) and index 1 holds newInstance(2); the index is also the tag
     * suffix used to find them again after recreation.
     */
    private Fragment[] fragments;
    private int curIndex; // 当前选中的FragmentIndex

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_favorite);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.favorite_tabs)).setOnCheckedChangeListener(this);

        fragments = new Fragment[]{FavoriteFragment.newInstance(1), FavoriteFragment.newInstance(2)};
        for (int i = 0; i < fragments.length; i++) { // 重建时沿用已恢复的Fragment，以免重叠
            Fragment restored = getSupportFragmentManager().findFragmentByTag("favorite" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        // After recreation the FragmentManager re-attaches the restored fragments itself, so
        // adding here as well would put a second copy into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.favorite_container, fragments[curIndex], "favorite" + curIndex)
                    .commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than favorite_tab_shop maps to index 1, so this only works with two
        // tabs.
        int index = checkedId == R.id.favorite_tab_shop ? 0 : 1;
        if (index != curIndex) {
            // A fragment that is already added cannot be added again, so pages seen before are
            // shown and a first visit is added with its tag.
            if (fragments[index].isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[curIndex]).show(fragments[index]).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[curIndex])
                        .add(R.id.favorite_container, fragments[index], "favorite" + index)
                        .commit();
            }
            // Set straight after queuing the transaction so the next tab change hides the right
            // page.
            curIndex = index;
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
