/*
 * Two-level region picker that shows province rows and then the cities under the chosen province
 * in one list. The province field records which level is showing: back or the title button returns
 * from cities to provinces, and picking a city returns it as the CITY extra with RESULT_OK.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.CityDao;

/**
 * 城市选择：先选省份，再选城市
 */
public class CityPicker extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tv_title;
    private ArrayAdapter<City> adapter;
    private City province; // 当前选中的省份，null表示正在显示省份列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        // One adapter serves both levels; showCities clears and refills it each time.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.shake_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starts at the top level.
        showCities(null);
    }

    private void showCities(City province) {
        // Updating province here keeps onBackPressed and onItemClick in step with what is shown.
        this.province = province;
        if (province == null) {
            tv_title.setText(R.string.activity_city_picker);
        } else {
            tv_title.setText(province.name);
        }
        adapter.clear();
        // Top-level regions are the children of id 1, which matches the rule that pid 1 marks a
        // province.
        adapter.addAll(CityDao.getInstance().getChildCity(province == null ? 1 : province.id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                // The title button follows the same path as the system back key, so it also steps
                // up from cities to provinces.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (province != null) {
            showCities(null); // 返回省份列表
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = adapter.getItem(position);
        // A tap at the province level only drills down; only a tap at the city level ends the
        // activity.
        if (province == null) {
            showCities(city);
        } else {
            Intent intent = new Intent();
            // City is Serializable, so it can travel as an intent extra.
            intent.putExtra("CITY", city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
