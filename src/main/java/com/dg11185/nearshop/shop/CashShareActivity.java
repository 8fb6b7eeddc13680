/*
 * Lets the user tick one or more voucher codes and one shop, then shares them as a text message
 * through the system chooser. The codes come from the cashCodes extra; the shops are fetched for
 * the groupId extra, and only a successful reply calls initUI and combine, so shopList, lv_cash
 * and lv_shop stay null until then. Code choices live in codeChecks, matched to cashCodes by
 * index, while the shop choice lives in each Shop's isLike flag, which a tap on the shop list sets
 * for the tapped shop and clears for the rest. Missing codes or a failed request finish the
 * activity.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

import org.json.JSONObject;

/**
 * 密码分享页面
 */
public class CashShareActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private int groupId;
    private String[] cashCodes;
    /**
     * Parallel to cashCodes: codeChecks[i] tells whether cashCodes[i] is ticked.
     */
    private boolean[] codeChecks;
    private View view_progress, view_content;
    private ListView lv_cash, lv_shop;

    private List<ShopData.Shop> shopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_share);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_cash_share);
        TextView tv_commit = (TextView) findViewById(R.id.titlebar_action);
        tv_commit.setText("确定");
        tv_commit.setVisibility(View.VISIBLE);
        // The confirm button works before the shops load, but no code can be ticked yet then, so
        // share stops at its first check before touching shopList.
        tv_commit.setOnClickListener(this);
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        initData();
    }

    private void initData() {
        cashCodes = getIntent().getStringArrayExtra("cashCodes");
        groupId = getIntent().getIntExtra("groupId", 0);
        // A null or empty code array shows a toast and closes the screen, and no request is made.
        if (cashCodes != null && cashCodes.length > 0) {
            codeChecks = new boolean[cashCodes.length];
            for (int i = 0; i < cashCodes.length; i++) {
                codeChecks[i] = false;
            }
            gainGroupShop();
        } else {
            Tools.showToast("页面数据错误");
            finish();
        }
    }

    /**
     * Called only from the request's success callback, so the content view replaces the spinner
     * once data exists.
     */
    private void initUI() {
        view_content.setVisibility(View.VISIBLE);
        view_progress.setVisibility(View.GONE);
        lv_cash = (ListView) findViewById(R.id.share_list_cash);
        lv_shop = (ListView) findViewById(R.id.share_list_shop);
    }

    private void combine() {
        lv_cash.setOnItemClickListener(this);
        lv_shop.setOnItemClickListener(this);
        lv_cash.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cashCodes.length;
            }

            @Override
            public String getItem(int position) {
                return cashCodes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout's root is used directly as the TextView; each bind sets both the
                // text and the left check drawable so a recycled row never shows another code's
                // tick.
                if (convertView == null) {
                    convertView = LayoutInflater.from(CashShareActivity.this)
                            .inflate(R.layout.item_cash_code, parent, false);
                }
                ((TextView) convertView).setText("密码：" + getItem(position));
                ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(codeChecks[position] ?
                        R.drawable.ic_check_box_checked : R.drawable.ic_check_box_normal, 0, 0, 0);
                return convertView;
            }
        });
        lv_shop.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return shopList.size();
            }

            @Override
            public ShopData.Shop getItem(int position) {
                return shopList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item id is the shop's id, not its position.
                return shopList.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ShopData.Shop shop = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(CashShareActivity.this)
                            .inflate(R.layout.item_cash_shop, parent, false);
                    holder = new Holder();
                    holder.iv_check = (ImageView) convertView.findViewById(R.id.item_cash_shop_check);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.item_cash_shop_name);
                    holder.tv_address = (TextView) convertView.findViewById(R.id.item_cash_shop_address);
                    holder.tv_tel = (TextView) convertView.findViewById(R.id.item_cash_shop_tel);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // The tick follows the shop's isLike flag, which onItemClick keeps up to date.
                holder.iv_check.setImageResource(
                        shop.isLike ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_normal);
                holder.tv_name.setText("店名：" + shop.name);
                holder.tv_address.setText("地址：" + shop.address);
                holder.tv_tel.setText("电话：" + shop.telephone);
                return convertView;
            }

            class Holder {
                ImageView iv_check;
                TextView tv_name, tv_address, tv_tel;
            }
        });
    }

    private void gainGroupShop() {
        // These two views are looked up here, not in initUI, because they must be toggled before
        // the request starts; initUI later reverses them.
        view_progress = findViewById(R.id.view_progress);
        view_content = findViewById(R.id.view_content);
        view_content.setVisibility(View.GONE);
        view_progress.setVisibility(View.VISIBLE);

        GroupShopHttpIn in = new GroupShopHttpIn();
        in.addData("productId", String.valueOf(groupId), true);
        // Only page 1 with a page size of 10 is asked for, so at most the first page of shops can
        // be offered.
        in.addData("pAid", CityData.getInstance().currentCity.id, true);
        in.addData("toPage", 1, true);
        in.addData("pageSize", 10, true);
        // userId is added only when UserData reports a logged-in user.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut result) {
                // shopList must be set before initUI and combine, since the shop adapter reads it
                // for its count.
                shopList = result.groupShopList;
                initUI();
                combine();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // On failure the screen closes after the toast, so the user never sees an empty
                // form.
                view_progress.setVisibility(View.GONE);
                Tools.showToast(errInfo);
                finish();
            }
        });
        HttpClient.post(in);
    }

    private void share() {
        StringBuilder data = new StringBuilder();

        // Joins ticked codes with ", " and then drops the trailing two characters: codes A, B and
        // C with A and C ticked give "A, C, ", trimmed to "A, C".
        for (int i = 0; i < codeChecks.length; i++) {
            if (codeChecks[i]) {
                data.append(cashCodes[i]).append(", ");
            }
        }
        // An empty builder means no code is ticked, so sharing stops with a prompt.
        if (data.length() != 0) {
            data.deleteCharAt(data.length() - 1);
            data.deleteCharAt(data.length() - 1);
        } else {
            Tools.showToast("至少选择一张团购券");
            return;
        }

        ShopData.Shop groupShop = null;
        // Takes the first shop whose isLike is set; none set stops sharing with a prompt.
        for (ShopData.Shop shop : shopList) {
            if (shop.isLike) {
                groupShop = shop;
                break;
            }
        }
        if (groupShop == null) {
            Tools.showToast("请选择商家地址");
            return;
        }

        String codeString = data.toString();
        // The builder is cleared and reused for the final message after the code list is copied
        // out.
        data.delete(0, data.length());
        data.append("【常惠生活】团购券：")
                .append(codeString).append("。")
                .append("店名：").append(groupShop.name).append("，")
                .append("地址：").append(groupShop.address).append("，")
                .append("电话：").append(groupShop.telephone).append("。");

        String shareInfo = data.toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        // The text goes both in EXTRA_TEXT and in the sms_body extra read by messaging apps, so
        // either kind of target receives the message.
        intent.putExtra("sms_body", shareInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "常惠分享"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.titlebar_action:
                share();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the parent tells which one was tapped.
        if (parent == lv_cash) {
            // Codes toggle independently, so any number can be ticked.
            codeChecks[position] = !codeChecks[position];
            ((BaseAdapter) lv_cash.getAdapter()).notifyDataSetChanged();
        } else if (parent == lv_shop) {
            // Radio-style pick: the tapped shop is flagged and every other one cleared; with shops
            // 0 to 2 and 1 flagged, tapping 2 leaves only 2 flagged. Tapping the shop that is
            // already flagged returns before the redraw.
            int index = 0;
            for (ShopData.Shop shop : shopList) {
                if (index == position) {
                    if (shop.isLike) return;
                    shop.isLike = true;
                } else {
                    shop.isLike = false;
                }
                index++;
            }
            ((BaseAdapter) lv_shop.getAdapter()).notifyDataSetChanged();
        }
    }
}
