/*
 * Confirms a group-buy order: product data arrives as intent extras, the user sets a quantity, may
 * pick a voucher, and for group type 3 must pick a delivery address. Quantity changes from the
 * plus and minus buttons or typed text all pass through checkLimitNum. That method clamps the
 * count, recomputes totalPrice and orderPrice, and re-checks the voucher. The voucher and address
 * screens return through onActivityResult, told apart by request code. Submitting posts the order
 * and then opens the payment screen, or the result screen when nothing is left to pay.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.data.VoucherData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Address;
import com.dg11185.nearshop.net.bean.Voucher;
import com.dg11185.nearshop.net.support.SubmitOrderHttpIn;
import com.dg11185.nearshop.net.support.SubmitOrderHttpOut;
import com.dg11185.nearshop.ui.ShopDialog;
import com.dg11185.nearshop.utils.Tools;

import java.util.Locale;

import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell voucher results from address results.
     */
    private static final int REQUEST_CODE_VOUCHER = 1;
    private static final int REQUEST_CODE_ADDRESS = 2;

    private int groupId;
    private String groupName;
    private int industryId;
    private String areaNum;
    private String supportAreaNum;
    private float price;
    private int limitNum;
    private int groupType;
    /**
     * oldCount holds the quantity before the latest change, so it can be restored after bad input
     * or when the user keeps the voucher.
     */
    private int count, oldCount;
    /**
     * totalPrice is price times count; orderPrice is what is left to pay after any applied
     * voucher.
     */
    private float totalPrice, orderPrice;
    private Voucher voucher;
    private Address address;

    /**
     * When false, the next text change was made by code: the watcher skips it once and sets the
     * flag back to true.
     */
    private boolean isWatchDo;

    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_tel;
    private EditText et_count;
    private ImageView iv_plus;
    private ImageView iv_minus;
    private TextView tv_total_price;
    private TextView tv_voucher;
    private TextView tv_order_price;

    private FrameLayout fl_address;
    private LinearLayout ll_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_order);

        initData();
        initView();
        combine();
    }

    private void initData() {
        groupId = getIntent().getIntExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");
        industryId = getIntent().getIntExtra("industry_id", 0);
        price = getIntent().getFloatExtra("price", 0.0f);
        // With no limit_num extra, the limit is Integer.MAX_VALUE, so only the lower bound of 1
        // applies.
        limitNum = getIntent().getIntExtra("limit_num", Integer.MAX_VALUE);
        areaNum = getIntent().getStringExtra("area_num");
        // Group type 3 is the case that shows and requires an address; without the extra the type
        // is 2.
        groupType = getIntent().getIntExtra("group_type", 2);
        supportAreaNum = getIntent().getStringExtra("support_area");
        count = 1;
        oldCount = count;
        // The starting quantity is 1, so totalPrice and orderPrice both start equal to the unit
        // price.
        totalPrice = count * price;
        orderPrice = totalPrice;

        isWatchDo = true;
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.order_product_name);
        tv_price = (TextView) findViewById(R.id.order_product_price);
        tv_tel = (TextView) findViewById(R.id.order_bind_tel);
        et_count = (EditText) findViewById(R.id.order_product_count);
        iv_plus = (ImageView) findViewById(R.id.order_product_count_plus);
        iv_minus = (ImageView) findViewById(R.id.order_product_count_minus);
        tv_total_price = (TextView) findViewById(R.id.order_total_price);
        tv_voucher = (TextView) findViewById(R.id.order_voucher_price);
        tv_order_price = (TextView) findViewById(R.id.order_price);

        fl_address = (FrameLayout) findViewById(R.id.order_address_content);
        ll_address = (LinearLayout) findViewById(R.id.order_address);

        findViewById(R.id.order_use_voucher).setOnClickListener(this);
    }

    private void combine() {
        tv_name.setText(groupName);
        tv_price.setText(price + "元");
        tv_total_price.setText(totalPrice + "元");
        tv_order_price.setText(orderPrice + "元");
        et_count.setText(String.valueOf(count));
        // The watcher is attached after the initial text is set, so that first setText is not
        // parsed as user input.
        et_count.addTextChangedListener(textWatcher);
        tv_tel.setText(UserData.getInstance().telephone);

        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.order_submit).setOnClickListener(this);

        // For type 3, the address frame starts with an "add address" layout and opens the picker
        // when tapped; onActivityResult later swaps in the chosen address.
        if (groupType == 3) {
            ll_address.setVisibility(View.VISIBLE);
            fl_address.setOnClickListener(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_order_address_add, fl_address, false);
            fl_address.addView(view);
        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int c) {
            // For a user edit, the previous count is saved before parsing. If the text is not a
            // number, such as an empty field, the saved count is written back; that write runs
            // through this watcher again and is validated as normal.
            if (isWatchDo) {
                try {
                    oldCount = count;
                    count = Integer.parseInt(s.toString());
                    checkLimitNum();
                } catch (NumberFormatException e) {
                    //数字取值错误
                    et_count.setText(String.valueOf(oldCount));
                }
            } else {
                // A change made by checkLimitNum is skipped here, which stops its own setText from
                // looping back into checkLimitNum.
                isWatchDo = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clamps count to 1..limitNum, e.g. limitNum 3 and count 5 give 3 with a toast. The flag is
     * cleared before setText because setText fires the watcher. Prices are then recomputed from
     * the clamped count.
     */
    private void checkLimitNum() {
        if (count < 1) {
            count = 1;
            Tools.showToast("至少购买1份");
        } else if (count > limitNum) {
            count = limitNum;
            Tools.showToast("特价商品，限购" + count + "份");
        }
        isWatchDo = false;
        et_count.setText(String.valueOf(count));
        totalPrice = price * count;
        if (voucher != null) {
            // If the new total falls below the voucher's minimum, e.g. minimum 50 and unit price
            // 20 with count dropping from 3 to 2 (total 40), the discount is removed and a dialog
            // asks whether to drop the voucher. The voucher field stays set until the user
            // answers.
            if (voucher.minUseMoney > totalPrice) {
                popDialog();
                tv_voucher.setTextColor(getResources().getColor(R.color.tertiary_text_dark));
                tv_voucher.setText("使用抵用券(每单仅限一张)");
                orderPrice = totalPrice;
            } else {
                // Voucher applies: e.g. total 60 with a 10 voucher gives 50.
                orderPrice = totalPrice - voucher.price;
            }
        } else {
            orderPrice = totalPrice;
        }
        // Here both prices are shown with two decimals, e.g. 40 shows as "40.00元".
        tv_total_price.setText(String.format("%.2f", totalPrice) + "元");
        tv_order_price.setText(String.format("%.2f", orderPrice) + "元");
    }

    /**
     * Confirm drops the voucher and keeps the new quantity. Cancel or the back key restores
     * oldCount and the voucher label, then reruns checkLimitNum to recompute the prices. Touching
     * outside does not close the dialog.
     */
    private void popDialog() {
        ShopDialog dialog = new ShopDialog(this, R.style.ShopDialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                setContentView(R.layout.dialog_voucher);
                super.onCreate(savedInstanceState);
                ((TextView) findViewById(R.id.shop_dialog_remind)).setText("您的订单发生变化，所选抵用券不满足使用条件，确定修改订单吗？");
            }

            @Override
            public void onBackPressed() {
                // Back acts like the negative button, rolling the quantity back instead of
                // silently keeping the change.
                count = oldCount;
                tv_voucher.setTextColor(getResources().getColor(R.color.primary));
                tv_voucher.setText("抵用金额 " + voucher.price + "元");
                checkLimitNum();
                super.onBackPressed();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new ShopDialog.OnClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // The voucher label and orderPrice were already reset in checkLimitNum before the
                // dialog opened, so only the field needs clearing.
                voucher = null;
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                count = oldCount;
                tv_voucher.setTextColor(getResources().getColor(R.color.primary));
                tv_voucher.setText("抵用金额 " + voucher.price + "元");
                checkLimitNum();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_product_count_minus:
                // Each step saves the old count first so the voucher dialog can roll it back; e.g.
                // minus at 1 gives 0, which checkLimitNum raises back to 1.
                oldCount = count;
                count--;
                checkLimitNum();
                break;
            case R.id.order_product_count_plus:
                oldCount = count;
                count++;
                checkLimitNum();
                break;
            case R.id.order_use_voucher:
                Intent intent = new Intent(this, AvailableVoucherActivity.class);
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("INDUSTRY_ID", industryId);
                // Sends the current pre-discount total along with the product, industry and area
                // for the voucher screen.
                intent.putExtra("PRICE", totalPrice);
                intent.putExtra("AREA_CODE", areaNum);
                startActivityForResult(intent, REQUEST_CODE_VOUCHER);
                break;
            case R.id.order_address_content:
                Intent addressIntent = new Intent(this, AddressPickerActivity.class);
                addressIntent.putExtra("SUPPORT_AREA", supportAreaNum);
                startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS);
                break;
            case R.id.order_submit:
                // Type 3 orders cannot be submitted until an address is chosen.
                if (groupType == 3 && address == null) {
                    Tools.showToast("请选择收货地址");
                    break;
                }
                SubmitOrderHttpIn in = new SubmitOrderHttpIn();
                in.addData("userId", UserData.getInstance().id, true);
                in.addData("mobilePhone", UserData.getInstance().telephone, true);
                in.addData("productId", groupId, true);
                in.addData("quantity", count, true);
                // The voucher code is sent only when a voucher is applied, and the address fields
                // only for type 3.
                if (voucher != null) {
                    in.addData("voucherNum", voucher.code, true);
                }
                if (groupType == 3 && address != null) {
                    in.addData("postAreaNum", address.areaNum, true);
                    in.addData("contacts", address.userName, true);
                    in.addData("contactsPhone", address.userTel, true);
                    // Builds "province city [county ]detail, postCode"; the county and its space
                    // are left out when the county is null or empty.
                    StringBuilder sb = new StringBuilder();
                    sb.append(address.province).append(" ").append(address.city).append(" ");
                    if (address.county != null && address.county.length() > 0) {
                        sb.append(address.county).append(" ");
                    }
                    sb.append(address.detail).append(", ").append(address.postCode);
                    in.addData("addressDetail", sb.toString(), true);
                }
                in.setActionListener(new HttpIn.ActionListener<SubmitOrderHttpOut>() {
                    @Override
                    public void onSuccess(SubmitOrderHttpOut out) {
                        // Anything left to pay goes to the payment screen. The amount is rounded
                        // to two decimals with Locale.US, so parseFloat sees a dot separator, e.g.
                        // 39.999 becomes "40.00" and then 40.0. Otherwise the order goes straight
                        // to the result screen. Both paths finish this activity.
                        if (orderPrice > 0) {
                            Intent payIntent = new Intent();
                            payIntent.setClass(OrderActivity.this, PayActivity.class);
                            payIntent.putExtra("name", groupName);
                            payIntent.putExtra("order", out.order);
                            payIntent.putExtra("price", Float.parseFloat(String.format(Locale.US, "%.2f", orderPrice)));
                            startActivity(payIntent);
                            finish();
                        } else {
                            //跳转到结果页
                            Intent resultIntent = new Intent();
                            resultIntent.setClass(OrderActivity.this, PayResultActivity.class);
                            resultIntent.putExtra("name", groupName);
                            resultIntent.putExtra("order", out.order);
                            startActivity(resultIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errInfo, JSONObject jsonObject) {
                        // On failure the server's error text is shown and the form stays as it
                        // was.
                        Tools.showToast(errInfo);
                    }
                });
                HttpClient.post(in);
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of either picker changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VOUCHER:
                    // The shared VoucherData state is cleared on every OK voucher result, even
                    // when no voucher comes back.
                    VoucherData.enable = false;
                    VoucherData.reset();
                    if (data != null) {
                        voucher = (Voucher) data.getSerializableExtra("VOUCHER");
                        if (voucher != null) {
                            tv_voucher.setTextColor(getResources().getColor(R.color.primary));
                            tv_voucher.setText("抵用金额 " + voucher.price + "元");
                            // Uses the current total, e.g. 60 minus a 10 voucher gives 50; unlike
                            // checkLimitNum, the text is plain float concatenation such as
                            // "50.0元".
                            orderPrice = totalPrice - voucher.price;
                            tv_order_price.setText(orderPrice + "元");
                        }
                    }
                    break;
                case REQUEST_CODE_ADDRESS:
                    // The placeholder is replaced with the chosen address. The postcode gets its
                    // own field here, unlike the single string built for submission.
                    if (data != null) {
                        address = (Address) data.getSerializableExtra("ADDRESS");
                        fl_address.removeAllViews();
                        View view = LayoutInflater.from(this).inflate(R.layout.layout_order_address_info, fl_address, false);
                        ((TextView) view.findViewById(R.id.item_address_user)).setText(address.userName);
                        ((TextView) view.findViewById(R.id.item_address_tel)).setText(address.userTel);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.province).append(" ").append(address.city).append(" ");
                        if (address.county != null && address.county.length() > 0) {
                            sb.append(address.county).append(" ");
                        }
                        sb.append(address.detail);
                        ((TextView) view.findViewById(R.id.item_address_name)).setText(sb.toString());
                        ((TextView) view.findViewById(R.id.item_address_code)).setText(address.postCode);
                        fl_address.addView(view);
                    } else {
                        Tools.showToast("数据不同步，请重新选择");
                    }
                    break;
            }
        }
    }
}
