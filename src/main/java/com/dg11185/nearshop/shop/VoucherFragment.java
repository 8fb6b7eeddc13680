/*
 * Shows either the available or the unavailable vouchers for an order, as the newInstance
 * arguments choose, backed by shared lists in VoucherData. onCreate reads the arguments back, and
 * onCreateView builds the list with a non-clickable reminder footer. When VoucherData.enable is
 * false, a POST request goes out with the user's phone number, group, area, industry and order
 * amount. While it runs, the progress bar serves as the list's empty view. On success the flag is
 * set and the adapter refreshed; on failure the error code is shown as a toast; either way the
 * empty view goes back to view_empty. Tapping an available voucher whose minimum spend the price
 * meets returns it to the activity as the result.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.data.VoucherData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Voucher;
import com.dg11185.nearshop.net.support.AvailableVoucherHttpIn;
import com.dg11185.nearshop.net.support.AvailableVoucherHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class VoucherFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View view_empty;
    private View view_progress;

    private boolean isAvailable; // 是否可用
    private float price; // 订单金额
    private int groupId; // 团购ID
    private int industryId; // 行业ID
    private String areaNum; // 区号

    private BaseAdapter adapter;

    /**
     * Values travel in the argument bundle so they survive the system recreating the fragment;
     * onCreate reads them with the same keys.
     */
    public static VoucherFragment newInstance(boolean isAvailable, int groupId,
                                              int industryId, float price, String areaNum) {
        VoucherFragment fragment = new VoucherFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_AVAILABLE", isAvailable);
        bundle.putInt("GROUP_ID", groupId);
        bundle.putInt("INDUSTRY_ID", industryId);
        bundle.putFloat("PRICE", price);
        bundle.putString("AREA_CODE", areaNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is null for a fragment not built with newInstance, so this line needs the
        // factory to have been used.
        isAvailable = bundle.getBoolean("IS_AVAILABLE");
        price = bundle.getFloat("PRICE");
        groupId = bundle.getInt("GROUP_ID");
        industryId = bundle.getInt("INDUSTRY_ID");
        areaNum = bundle.getString("AREA_CODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        view_empty = view.findViewById(R.id.empty_view);
        view_progress = view.findViewById(R.id.progress_bar);

        // 提示文本
        TextView tv_bottom = new TextView(getActivity());
        int padding_h = getResources().getDimensionPixelSize(R.dimen.dp16);
        int padding_v = getResources().getDimensionPixelSize(R.dimen.dp10);
        tv_bottom.setPadding(padding_h, padding_v, padding_h, padding_v);
        tv_bottom.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
        tv_bottom.setLineSpacing(0, 1.25f);
        tv_bottom.setText(R.string.voucher_remind);
        // isSelectable false means tapping the footer fires no item click; it is added before
        // setAdapter, which some platform versions require for footers.
        listView.addFooterView(tv_bottom, null, false);

        // 数据适配器
        if (isAvailable) {
            adapter = new VoucherAdapter(getActivity(), VoucherData.AVAILABLE_DATA);
        } else {
            adapter = new VoucherAdapter(getActivity(), VoucherData.UNAVAILABLE_DATA);
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // enable is a static flag shared across instances: after one successful load, later views
        // reuse the VoucherData lists without a request.
        if (!VoucherData.enable) {
            // 获取网络数据
            gainNetData();
        }

        return view;
    }

    /**
     * 获取网络数据
     */
    private void gainNetData() {
        // Hides the current empty view first, because setEmptyView does not hide the view it
        // replaces, and both would otherwise show.
        View v = listView.getEmptyView();
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        listView.setEmptyView(view_progress);

        AvailableVoucherHttpIn httpIn = new AvailableVoucherHttpIn();
        httpIn.addData("mobilePhone", UserData.getInstance().telephone, true);
        httpIn.addData("productId", groupId, true);
        httpIn.addData("areaNum", areaNum, true);
        httpIn.addData("industryId", industryId, true);
        httpIn.addData("amount", price, true);

        httpIn.setActionListener(new HttpIn.ActionListener<AvailableVoucherHttpOut>() {
            @Override
            public void onSuccess(AvailableVoucherHttpOut out) {
                // Set only on success, so after a failure the next created view requests again.
                VoucherData.enable = true;
                // The empty view here is view_progress, set before the request.
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, JSONObject errorJson) {
                listView.getEmptyView().setVisibility(View.GONE);
                listView.setEmptyView(view_empty);
                Tools.showToast(errorCode);
            }
        });

        HttpClient.post(httpIn);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (isAvailable) {
            // Position i indexes AVAILABLE_DATA directly; the footer is not selectable, so no
            // click arrives for it.
            Voucher voucher = VoucherData.AVAILABLE_DATA.get(i);
            // 订单金额不满足最低消费金额，不能选择优惠券
            if (voucher.minUseMoney > price) {
                Tools.showToast("订单金额不满" + voucher.minUseMoney + "元，无法使用本券");
            } else {
                Intent intent = new Intent();
                intent.putExtra("VOUCHER", voucher);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            Tools.showToast("本券不可使用");
        }
    }
}
