/*
 * Lists the member's saved addresses, with swipe-to-delete, tap-to-edit and an add button. The
 * adapter reads the list held by DataBuilder.ADDRESS_ARRAY, so this screen changes the data
 * through DataBuilder and then calls notifyDataSetChanged. On start the list is fetched from the
 * server. A deletion is removed locally first and put back if the server request fails. While a
 * request runs, the progress view serves as the list's empty view, and the text view replaces it
 * afterwards. RESULT_OK is set when a deletion succeeds or the editor reports OK.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.DataBuilder;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Address;
import com.dg11185.nearshop.net.support.DelAddressHttpIn;
import com.dg11185.nearshop.net.support.DelAddressHttpOut;
import com.dg11185.nearshop.net.support.GainAddressListHttpIn;
import com.dg11185.nearshop.net.support.GainAddressListHttpOut;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.uilib.SwipeListView;

import org.json.JSONObject;

/**
 * 我的、地址管理
 */
public class AddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeListView.OnDismissCallback {
    /**
     * Request codes passed to AddressEditActivity. onActivityResult does not tell them apart.
     */
    private static final int REQUEST_CODE_ALTER = 0;
    private static final int REQUEST_CODE_ADD = 1;

    private SwipeListView mListView;
    private TextView emptyView;
    private View progressView;

    private AddressAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        TextView titleBarTxt = (TextView) findViewById(R.id.titlebar_title);
        titleBarTxt.setText(R.string.activity_address);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        DataBuilder.resetAddress();
        // The adapter holds this list object, so later DataBuilder calls must change that same
        // list for refreshes to show them.
        mAdapter = new AddressAdapter(this, DataBuilder.ADDRESS_ARRAY);
    }

    private void initUI() {
        mListView = (SwipeListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        progressView = findViewById(R.id.progress_bar);

        View footView = new View(this);
        footView.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        footView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.swipe_list_foot_height));
        // A blank, non-selectable footer of swipe_list_foot_height pads the end of the list.
        mListView.addFooterView(footView, null, false);

        mListView.setSwipeDirection(SwipeListView.SwipeDirection.START);
        mListView.setSwipingLayout(R.id.item_address);
        mListView.enableSwipeToDismiss();
        mListView.setDismissCallback(this);

        mListView.setAdapter(mAdapter);
    }

    private void combine() {
        mListView.setOnItemClickListener(this);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.address_add).setOnClickListener(this);
        gainNetData();
    }

    private void gainNetData() {
        // The empty view only shows while the list has no rows, so the spinner appears only when
        // there are no addresses to display.
        setEmptyView(progressView);

        GainAddressListHttpIn in = new GainAddressListHttpIn();
        in.addData("memberId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<GainAddressListHttpOut>() {
            @Override
            public void onSuccess(GainAddressListHttpOut result) {
                emptyView.setText("您的地址栏空空如也");
                setEmptyView(emptyView);

                DataBuilder.resetAddress(result.addressList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                emptyView.setText("网络错误");
                setEmptyView(emptyView);

                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    private void deleteAddress(final int position) {
        setEmptyView(progressView);
        // Removed before the request so the row disappears at once. The removed Address is kept so
        // it can be restored at the same index if the deletion fails.
        final Address address = DataBuilder.removeAddress(position);
        mAdapter.notifyDataSetChanged();

        DelAddressHttpIn in = new DelAddressHttpIn();
        in.addData("id", address.id, true);
        in.addData("memberId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<DelAddressHttpOut>() {
            @Override
            public void onSuccess(DelAddressHttpOut result) {
                // Tells the opener that the address list changed.
                setResult(RESULT_OK);

                emptyView.setText("您的地址栏空空如也");
                setEmptyView(emptyView);

                Tools.showToast("删除成功");
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                emptyView.setText("网络错误");
                setEmptyView(emptyView);

                Tools.showLog(errInfo);
                DataBuilder.addAddress(position, address);
                mAdapter.notifyDataSetChanged();
            }
        });

        HttpClient.post(in);
    }

    /**
     * AdapterView.setEmptyView does not hide the empty view it replaces, so the old one is set
     * GONE first to keep two from showing at once.
     */
    private void setEmptyView(View emptyView) {
        View view = mListView.getEmptyView();
        if (view == null) {
            mListView.setEmptyView(emptyView);
        } else {
            view.setVisibility(View.GONE);
            mListView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, AddressEditActivity.class);
        // The id comes from AddressAdapter.getItemId, which is the address's own id, narrowed to
        // int for the extra. The add flow sends no id.
        intent.putExtra("ADDRESS_ID", (int) id);
        startActivityForResult(intent, REQUEST_CODE_ALTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.address_add:
                startActivityForResult(new Intent(this, AddressEditActivity.class), REQUEST_CODE_ADD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only redraws from the shared list and passes RESULT_OK on. No new fetch is made, so the
        // list shows whatever DataBuilder now holds.
        if (resultCode == RESULT_OK) {
            mAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onDismiss(SwipeListView listView, int position) {
        // position is the swiped row's index and is used directly as the index into the shared
        // list.
        deleteAddress(position);
    }
}
