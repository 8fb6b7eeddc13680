/*
 * Shows the shops found by SearchActivity's last search: the title comes from the "TITLE" extra
 * and the rows from ShopData.SHAKE_ITEMS through ShopAdapter. Tapping a row opens
 * ShopDetailActivity with that shop's id. Since the rows come from that shared static list rather
 * than the intent, the list must be filled before this screen starts.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.shop.ShopDetailActivity;

/**
 * 搜索优惠 列表
 */
public class SearchPrefActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String keyword;

    private ListView lv_list;
    private TextView tv_title;
    private View view_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        keyword = getIntent().getStringExtra("TITLE");
    }

    private void initUI() {
        this.lv_list = (ListView) this.findViewById(R.id.shake_list);

        this.tv_title = (TextView)this.findViewById(R.id.titlebar_title);

        view_empty = this.findViewById(R.id.empty_view);
    }

    private void combine() {
        tv_title.setText(keyword);
        this.findViewById(R.id.titlebar_return).setOnClickListener(this);
        // The adapter keeps a reference to SHAKE_ITEMS itself, so positions here and in
        // onItemClick refer to the same list.
        lv_list.setAdapter(new ShopAdapter(this, ShopData.SHAKE_ITEMS));
        lv_list.setOnItemClickListener(this);
        // Shown when SHAKE_ITEMS is empty or null, since ShopAdapter counts a null list as zero
        // rows.
        lv_list.setEmptyView(view_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShopDetailActivity.class);
        intent.putExtra("SHOP_ID", ShopData.SHAKE_ITEMS.get(position).id);
        startActivity(intent);
    }
}
