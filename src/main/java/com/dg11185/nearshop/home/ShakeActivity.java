/*
 * Lists shops from the static ShopData.SHAKE_ITEMS list under a fixed title, with an empty view
 * when that list has no entries. Tapping a row opens ShopDetailActivity with the shop's id as the
 * SHOP_ID extra.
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
 * 摇一摇 商家列表
 */
public class ShakeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);

        ((TextView) this.findViewById(R.id.titlebar_title)).setText("摇一摇");
        this.findViewById(R.id.titlebar_return).setOnClickListener(this);

        ListView lv_list = (ListView) this.findViewById(R.id.shake_list);
        // The adapter and onItemClick both read the same static list, so a position indexes the
        // same shop in both.
        lv_list.setAdapter(new ShopAdapter(this, ShopData.SHAKE_ITEMS));
        lv_list.setOnItemClickListener(this);
        // The list view shows empty_view in its place whenever the adapter reports no items.
        lv_list.setEmptyView(this.findViewById(R.id.empty_view));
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
        // The shop is looked up again by position in the static list, not taken from the adapter.
        intent.putExtra("SHOP_ID", ShopData.SHAKE_ITEMS.get(position).id);
        startActivity(intent);
    }
}
