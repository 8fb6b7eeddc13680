/*
 * Shows one card passed in through the launching Intent. onCreate reads the Serializable Card
 * under the extra "CARD", builds the card's template image address from its type id and records
 * the current time, then binds the views and fills them. initData and initUI must both run before
 * combine, because combine reads card, cardLogoUrl and currentTime and writes into the views that
 * initUI looks up. The title bar's return button closes the activity.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The activity show Card details.
 */
public class CardDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_card;
    private TextView tv_id;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_current_time;

    private Card card;
    private String cardLogoUrl;
    private String currentTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        card = (Card) getIntent().getSerializableExtra("CARD");
        // The image address depends only on typeId, so every card of the same type shows the same
        // picture.
        cardLogoUrl = "http://image.cardhost.example/cardTemplate/" + card.typeId + "/571_487.png";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // The time is captured once when the activity is created and is not refreshed while the
        // screen stays open. HH is the 24-hour field, so 2:05 PM shows as 14:05.
        currentTime = sdf.format(System.currentTimeMillis());
    }

    private void initUI() {
        iv_card = (ImageView) findViewById(R.id.bind_card_logo);
        tv_id = (TextView) findViewById(R.id.bind_card_id);
        tv_name = (TextView) findViewById(R.id.bind_card_name);
        tv_time = (TextView) findViewById(R.id.bind_valid_date);
        tv_current_time = (TextView) findViewById(R.id.bind_current_date);
    }

    private void combine() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_card_detail);
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        tv_id.setText(card.id);
        tv_name.setText(card.typeName);
        tv_time.setText(card.endTime);
        tv_current_time.setText(currentTime);

        ImageLoader.getInstance().displayImage(cardLogoUrl, iv_card, ImageLoaderConfig.init(2).getDisplayImageOptions(),
                new ImageShowListener());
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
