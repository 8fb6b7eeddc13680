/*
 * Pages a list of Card objects in a ViewPager, one ECardImageView per card. Each page loads its
 * template image by the card's typeId and gets the card's end time, its id and a timestamp taken
 * once when the adapter is built. Tapping a page opens CardDetailActivity with that card. Each
 * page's key is the view itself, so instantiateItem, isViewFromObject and destroyItem all work on
 * the same View object.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.ui.ECardImageView;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 我的E卡适配器
 */
class ECardAdapter extends PagerAdapter {
	private Context mContext;
	private List<Card> mCardList;
	private String currentTime;

	public ECardAdapter(Context context, List<Card> cardList) {
		this.mContext = context;
		this.mCardList = cardList;
		// Minute-precision time captured once; every page built later gets this same value, not
		// the time at which it is instantiated.
		currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis());
	}

	@Override
	public int getCount() {
		return mCardList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Card card = mCardList.get(position);
		ECardImageView imageView = new ECardImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setCardInfo(card.endTime, currentTime, card.id);
		// The image path depends only on typeId, so cards of one type share the same picture; type
		// 2 options show the background colour while loading or on failure.
		ImageLoader.getInstance().displayImage("http://image.cardhost.example/cardTemplate/" + card.typeId + "/571_487.png",
				imageView, ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
		// 点击查看详情
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CardDetailActivity.class);
				// This putExtra overload requires Card to be Serializable or Parcelable.
				intent.putExtra("CARD", card);
				mContext.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}
}
