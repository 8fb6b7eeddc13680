/*
 * Shows the images in ShopData.IMAGE_ITEMS full-screen in a swipeable pager, opening on the index
 * passed as the "POSITION" extra. onCreate must run initData, initUI and combine in that order,
 * because combine needs both the image list and the pager. Each page shows its image, a
 * "current/total" counter and an optional description. Tapping the image or its page finishes the
 * activity.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.ShowImage;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageShowActivity extends Activity implements View.OnClickListener {

    private List<ShowImage> imageList;
    private int position;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        imageList = ShopData.IMAGE_ITEMS;
        // The start index is clamped to the last image, e.g. with 4 images a POSITION of 9 becomes
        // 3.
        position = getIntent().getIntExtra("POSITION", 0);
        if (position >= imageList.size()) {
            position = imageList.size() - 1;
        }
    }

    private void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.image_view_pager);
    }

    @Override
    public void onClick(View v) {
        // Both the image and the page root close the viewer; other ids are ignored.
        switch (v.getId()) {
            case R.id.item_image_show:
            case R.id.image_content:
                finish();
                break;
        }
    }

    private void combine() {
        // Keeps up to 5 pages on each side of the current one alive, so nearby images are not torn
        // down and loaded again while swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page's root view as its key, so a page matches only
                // when it is that same view.
                return view == o;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added to the container.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated fresh, and its image request goes to the shared
                // ImageLoader with the options from ImageLoaderConfig.init(2).
                ShowImage image = imageList.get(position);
                View view = LayoutInflater.from(ImageShowActivity.this).inflate(R.layout.item_image_show, container, false);
                ImageView iv_image = (ImageView) view.findViewById(R.id.image_content);
                TextView tv_page = (TextView) view.findViewById(R.id.image_page);
                TextView tv_name = (TextView) view.findViewById(R.id.image_name);

                ImageLoader.getInstance().displayImage(image.url, iv_image, ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
                // The counter is 1-based, e.g. position 0 of 3 images shows "1/3".
                tv_page.setText((position + 1) + "/" + getCount());
                // The description is set only when present; otherwise the layout's own text for
                // that view stays.
                if (image.describe != null && image.describe.length() > 0) {
                    tv_name.setText(image.describe);
                }

                iv_image.setOnClickListener(ImageShowActivity.this);
                view.setOnClickListener(ImageShowActivity.this);

                // A PagerAdapter must add the page to the container itself before returning it.
                container.addView(view);
                return view;
            }
        });
        // Jumps to the requested image only after the adapter is set, so the index refers to a
        // populated pager.
        mViewPager.setCurrentItem(position);
    }
}
