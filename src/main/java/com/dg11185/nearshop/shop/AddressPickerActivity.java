/*
 * Lets the user pick a delivery address and returns it to the caller. The member's addresses are
 * fetched for the area code in the SUPPORT_AREA extra, sorted and shown through AddressAdapter,
 * with the ListView's empty view switching between a spinner and a message. Tapping a row whose
 * orderNum is below 500 marks it default (posting the change only if it was not default already)
 * and finishes with RESULT_OK and the address in the ADDRESS extra. The title action and the add
 * button open other screens under REQUEST_CODE_ADD, and a RESULT_OK from either clears and reloads
 * the list.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Address;
import com.dg11185.nearshop.net.support.AlterAddressHttpIn;
import com.dg11185.nearshop.net.support.AlterAddressHttpOut;
import com.dg11185.nearshop.net.support.GainAddressListHttpIn;
import com.dg11185.nearshop.net.support.GainAddressListHttpOut;
import com.dg11185.nearshop.user.AddressActivity;
import com.dg11185.nearshop.user.AddressEditActivity;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择送货地址的activity
 */
public class AddressPickerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * One request code serves both launched screens, so onActivityResult reloads after either one
     * returns RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD = 1;

    //商家支持的区域码
    private String supportAreaNum;
    /**
     * Shared with mAdapter and only changed in place (addAll, clear), never reassigned, so the
     * adapter always reads the current contents.
     */
    private List<Address> addressList;
    private AddressAdapter mAdapter;

    private ListView lv_address;
    private TextView view_empty;
    private View view_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_picker);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_address_picker);
        TextView tv_action = (TextView) findViewById(R.id.titlebar_action);
        tv_action.setVisibility(View.VISIBLE);
        tv_action.setText(R.string.activity_address1);

        // initData must come first: initUI finds the views and combine binds mAdapter and starts
        // the first request.
        initData();
        initUI();
        combine();
    }

    private void initData() {
        // Null when the extra is absent; the value is used for the list request and passed on to
        // the edit screen as AREA_ID.
        supportAreaNum = getIntent().getStringExtra("SUPPORT_AREA");
        addressList = new ArrayList<>();
        mAdapter = new AddressAdapter(this, addressList);
    }

    private void initUI() {
        lv_address = (ListView) findViewById(R.id.address_picker_list);
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.titlebar_action).setOnClickListener(this);
        findViewById(R.id.address_picker_add).setOnClickListener(this);
        lv_address.setOnItemClickListener(this);
        lv_address.setAdapter(mAdapter);

        gainAddressData();
    }

    private void gainAddressData() {
        // The list is empty while loading, so the spinner shows as the empty view until a callback
        // replaces it.
        setEmptyView(view_progress);
        GainAddressListHttpIn in = new GainAddressListHttpIn(supportAreaNum);
        in.addData("memberId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<GainAddressListHttpOut>() {
            @Override
            public void onSuccess(GainAddressListHttpOut result) {
                // The message is set before the data arrives so that, if the server returns no
                // addresses, the list shows this text rather than a blank screen.
                view_empty.setText("您的地址栏空空如也");
                setEmptyView(view_empty);
                // The result is appended, which is why onActivityResult clears the list before
                // loading again; without that every reload would duplicate the rows.
                addressList.addAll(result.addressList);
                // Order comes from Address's natural ordering, so Address must be Comparable for
                // this call to compile.
                Collections.sort(addressList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_empty.setText("网络错误");
                setEmptyView(view_empty);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * AdapterView.setEmptyView does not hide the view it replaces, so the previous one is set GONE
     * first; otherwise the spinner would stay on screen beside the message.
     */
    private void setEmptyView(View view) {
        View emptyView = lv_address.getEmptyView();
        if (emptyView == null) {
            lv_address.setEmptyView(view);
        } else {
            emptyView.setVisibility(View.GONE);
            lv_address.setEmptyView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.titlebar_action:
                Intent intent = new Intent(this, AddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                break;
            case R.id.address_picker_add:
                // The edit screen receives the shop's area code so a new address is created for
                // that area.
                Intent intent2 = new Intent(this, AddressEditActivity.class);
                intent2.putExtra("AREA_ID", supportAreaNum);
                startActivityForResult(intent2, REQUEST_CODE_ADD);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = addressList.get(position);
        // Same limit of 500 as the adapter; taps on rows at or above it do nothing and the screen
        // stays open.
        if (address.orderNum < 500) {
            if (!address.isDefault) {
                // The flag is set locally before the request, so the returned address says default
                // and the request sends sortNum 1 whatever the server later answers; other
                // addresses in the list are not cleared.
                address.isDefault = true;
                // The update is posted and the screen finishes right away without waiting for the
                // reply; a failure only shows a toast.
                alterAddressDefault(address);
            }
            //返回实体地址
            Intent intent = new Intent();
            intent.putExtra("ADDRESS", address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reload is done; the list is cleared first because gainAddressData
        // appends.
        if (resultCode == RESULT_OK && REQUEST_CODE_ADD == requestCode) {
            addressList.clear();
            gainAddressData();
        }
    }

    /**
     * 修改选中地址为默认地址
     */
    private void alterAddressDefault(Address address) {
        // Sends every field of the address back with its new default flag, so the server record is
        // rewritten from this object's values.
        AlterAddressHttpIn in = new AlterAddressHttpIn();
        in.addData("memberId", UserData.getInstance().id, true);
        in.addData("id", address.id, true);
        in.addData("areaNum", address.areaNum, true);
        in.addData("provinceName", address.province, true);
        in.addData("cityName", address.city, true);
        in.addData("address", address.detail, true);
        in.addData("contacts", address.userName, true);
        in.addData("mobilePhone", address.userTel, true);
        in.addData("postCode", address.postCode, true);
        // sortNum is 1 for the default address and 0 otherwise; from onItemClick it is always 1,
        // because isDefault was set just before.
        in.addData("sortNum", address.isDefault ? 1 : 0, true);
        // areaName is sent whenever county is not null, so an empty county is still sent, unlike
        // the adapter, which hides it.
        if (address.county != null) {
            in.addData("areaName", address.county, true);
        }
        in.setActionListener(new HttpIn.ActionListener<AlterAddressHttpOut>() {
            @Override
            public void onSuccess(AlterAddressHttpOut result) {
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }
}
