/*
 * Shows the logged-in user's portrait and name plus the cards bound to that user, fetched from the
 * server by the user's phone number. The cards live in an ArrayAdapter shown by a LinearList, and
 * updateView is called after every change to the adapter. The empty-state view is hidden when a
 * fetch returns cards and shown again when unbinding removes the last one. Tapping the empty view
 * or the add button starts BindStep1Activity for a result, and a RESULT_OK reply triggers a fresh
 * fetch; tapping a card opens its detail screen.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainECardHttpIn;
import com.dg11185.nearshop.net.support.GainECardHttpOut;
import com.dg11185.nearshop.net.support.UnbindHttpIn;
import com.dg11185.nearshop.net.support.UnbindHttpOut;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.uilib.LinearList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的常惠卡
 */
public class BindCardActivity extends Activity implements View.OnClickListener
        ,LinearList.OnItemClickListener{

    /**
     * Passed to startActivityForResult and matched in onActivityResult.
     */
    private final static int REQUEST_CODE_BIND = 0;

    private ImageView iv_portrait;
    private TextView tv_name;

    private LinearList ll_card;

    /**
     * Starts empty, is filled by gainCardList and shrunk by unbindCard; ArrayAdapter shows each
     * Card's toString() in the bind_card_item_id text view.
     */
    private ArrayAdapter<Card> cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);

        //标题栏
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_bind_card);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        cardAdapter = new ArrayAdapter<>(this,
                R.layout.item_bind_card, R.id.bind_card_item_id, new ArrayList<Card>());
    }

    private void initUI() {
        iv_portrait = (ImageView) findViewById(R.id.user_portrait);
        tv_name = (TextView) findViewById(R.id.user_name);

        ll_card = (LinearList) findViewById(R.id.my_bind_cards);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.bind_card_add).setOnClickListener(this);

        // The empty-state view also starts the bind flow, the same as the add button.
        findViewById(R.id.content_empty_view).setOnClickListener(this);

        //加载头像
        ImageLoader.getInstance().displayImage(UserData.getInstance().portrait,
                iv_portrait, ImageLoaderConfig.init(1)
                        .getDisplayImageOptions(), new ImageShowListener());
        tv_name.setText(UserData.getInstance().name);

        ll_card.setAdapter(cardAdapter);
        ll_card.setOnItemClickListener(this);

        // Runs after the adapter is attached so the result can be shown.
        gainCardList();
    }

    //获取常惠卡列表
    private void gainCardList() {
        GainECardHttpIn in = new GainECardHttpIn();
        in.addData("loginName", UserData.getInstance().telephone, true);
        in.setActionListener(new HttpIn.ActionListener<GainECardHttpOut>() {
            @Override
            public void onSuccess(GainECardHttpOut result) {
                // A fetch that returns no cards changes nothing, so the cards already shown and
                // the empty view stay as they are.
                if(result.getCardList().size() > 0){
                    findViewById(R.id.content_empty_view).setVisibility(View.GONE);
                    // Cleared first so a refetch after binding replaces the list instead of
                    // appending duplicates.
                    cardAdapter.clear();
                    for(Card c : result.getCardList()){
                        cardAdapter.add(c);
                    }
                    ll_card.updateView();
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * card is final so the callback can remove that same object later; ArrayAdapter.remove matches
     * it with equals.
     */
    private void unbindCard(final Card card){
        UnbindHttpIn in = new UnbindHttpIn();
        in.addData("cardFaceNo", card.id, true);
        in.setActionListener(new HttpIn.ActionListener<UnbindHttpOut>() {
            @Override
            public void onSuccess(UnbindHttpOut result) {
                cardAdapter.remove(card);
                // When the last card is removed, the empty-state view comes back.
                if(cardAdapter.getCount() == 0){
                    findViewById(R.id.content_empty_view).setVisibility(View.VISIBLE);
                }
                ll_card.updateView();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content_empty_view:
                startActivityForResult(new Intent(this, BindStep1Activity.class), REQUEST_CODE_BIND);
                break;
            case R.id.bind_card_add:
                startActivityForResult(new Intent(this, BindStep1Activity.class), REQUEST_CODE_BIND);
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(LinearList parent, View view, int position, long id) {
        Card card = cardAdapter.getItem(position);
        // Switches on the id that LinearList passes; only bind_card_item opens the detail screen,
        // and the Card is passed as the "CARD" extra.
        switch ((int)id){
            case R.id.bind_card_item:
                Intent intent = new Intent(this, CardDetailActivity.class);
                intent.putExtra("CARD", card);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and the list is not fetched again.
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case REQUEST_CODE_BIND:
                    //重新获取常惠卡列表
                    gainCardList();
                    break;
            }
        }
    }

    // 解绑确认弹出框
    private void showRemindDialog(final Card card) {
        new AlertDialog.Builder(this).setTitle("解绑确认")
                .setMessage("确定解绑此常惠卡？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindCard(card);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
