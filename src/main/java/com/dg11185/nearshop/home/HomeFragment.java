/*
 * Drives the home screen: a pull-to-refresh list whose header rows hold an auto-rotating ad pager,
 * a category grid and a promotion grid, followed by a paged shop list. Shops are fetched page by
 * page through initHomeData using the shared ShopParam and stored in ShopData.HOME_ITEMS. A
 * captured page number lets the code drop replies that a refresh or city change has overtaken. Ads
 * come from the local AdDao cache at creation and are fetched again when the city changes. A
 * UiHandler message posted on resume and removed on pause advances the pager every eight seconds.
 * The city can change through a county drop-down, a city picker activity, or location plus reverse
 * geocoding; each updates CityData and may restart the list from page one.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nearshop.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.Ad;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.AdDao;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.nearshop.map.MapShakeActivity;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.mode.ShakeMode;
import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.more.CheckHelpActivity;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainAdHttpIn;
import com.dg11185.nearshop.net.support.GainAdHttpOut;
import com.dg11185.nearshop.net.support.GainShopListHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpOut;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.ui.ScrollGridView;
import com.dg11185.nearshop.user.LoginActivity;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.scan.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, BDLocationListener, OnGetGeoCoderResultListener {
    /**
     * Request code for the city picker started from the popup's change button; onActivityResult
     * matches on it.
     */
    private static final int REQUEST_CODE_CITY_PICKER = 0;

    /**
     * The what value of the ad rotation tick. ADVERTISEMENT_DELAY is its interval in milliseconds,
     * so 8 * 1000 gives eight seconds between pages.
     */
    private static final int HANDLER_ADVERTISEMENT = 0;
    private static final int ADVERTISEMENT_DELAY = 8 * 1000;
    private UiHandler uiHandler;
    /**
     * Index of the next ad page to show. Being static, it is shared by every instance and survives
     * view recreation. changeAdvertisement reduces it modulo the ad count, and onPageSelected
     * overwrites it when the user swipes.
     */
    private static int adPosition = 0;
    /**
     * Kept from onCreateView so the header builders and updateAdvertisement can inflate rows
     * without an inflater argument.
     */
    private LayoutInflater inflater;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_city;
    private ImageView iv_shake;
    private ProgressBar pb_progress;

    private ListView lv_list;
    private ViewPager pager;
    private RadioGroup radioGroup;
    private ScrollGridView gv_classify;
    private ScrollGridView gv_promote;
    /**
     * adList and adViewList stay index-aligned: entry i of each is the ad and the ImageView on
     * pager page i. The image view's tag holds i so a click can look the ad back up.
     */
    private List<Ad> adList;
    private List<ImageView> adViewList;

    /**
     * Views of the county popup stay null until popCityPicker first runs, so code that refreshes
     * them after a city change checks for null first.
     */
    private TextView tv_current_city;
    private PopupWindow popupWindow;
    private GridView gv_city_picker;
    private BaseAdapter cityAdapter;

    /**
     * curCounty is null when the whole city is selected. countyList holds the child areas of
     * curCity, with a whole-city entry of id 0 at index 0, or is null if it was never built.
     */
    private City curCity;
    private City curCounty;
    private List<City> countyList;

    private LocationClient mLocClient;
    private GeoCoder mSearch = null;
    private ShopAdapter shopAdapter;
    private ShakeMode shakeMode;
    private ShopParam param;

    /**
     * continueLoad turns false once the server's total equals the number of loaded shops. That
     * stops scroll-triggered paging until a refresh or city change sets it back to true.
     */
    private boolean continueLoad;
    private boolean isLoading; // 是否有请求未返回

    /**
     * Starts the shake icon animation. iv_shake was given an animation drawable in onCreateView,
     * and onPause stops the same drawable.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_shake.getDrawable();
        animationDrawable.start();
    }

    /**
     * Handles the city chosen in the picker activity. It stores the city in CityData, shows it in
     * the title bar and rebuilds the county list. If the popup has been shown, it also refreshes
     * the popup's grid and label. Finally it fetches ads for the new city.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CITY_PICKER:
                    if (data != null) {
                        curCity = (City) data.getSerializableExtra("CITY");
                        CityData.getInstance().syncCurrentCity(curCity);
                        tv_city.setText(curCity.name);
                        countyList = CityDao.getInstance().getChildCity(curCity.id);
                        // The whole-city entry is 全 plus the city name's last character: for 深圳市
                        // the substring from length-1 to length is 市, giving 全市. Its id 0 matches
                        // the value CityData uses for no county.
                        countyList.add(0, new City(0, "全" + curCity.name.substring(curCity.name.length() - 1, curCity.name.length())));
                        if (cityAdapter != null) cityAdapter.notifyDataSetChanged();
                        if (tv_current_city != null) tv_current_city.setText("当前城市：" + curCity.name);
                        gainAdData();
                    }
                    break;
            }
        }
    }

    /**
     * Requests ads for CityData's current city area. On success the list is written to AdDao and
     * displayed. On failure updateAdvertisement(false) falls back to whatever AdDao has cached for
     * that area. Both callbacks touch the pager and radio group, so they need the views built in
     * onCreateView.
     */
    private void gainAdData() {
        GainAdHttpIn in = new GainAdHttpIn();
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.addData("advertType", 3, true);
        in.setActionListener(new HttpIn.ActionListener<GainAdHttpOut>() {
            @Override
            public void onSuccess(GainAdHttpOut result) {
                AdDao.getInstance().insertAdData(result.getAdList(), false);
                adList = result.getAdList();
                updateAdvertisement(true);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                updateAdvertisement(false);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Called from UiHandler on each tick. It shows page adPosition modulo the ad count, advances
     * adPosition and schedules the next tick; with three ads and adPosition 4 the pager goes to
     * page 1. With zero or one ad nothing is shown or scheduled, so the chain ends until onResume
     * or updateAdvertisement posts again.
     */
    public void changeAdvertisement() {
        if (adList.size() > 1) {
            pager.setCurrentItem(adPosition % adList.size());
            adPosition++;
            uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
        }
    }

    /**
     * Sets up state that outlives the view: the handler, the shop query parameters, the current
     * city and county, the cached ads, and the reverse geocoder that reports back to this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new UiHandler(this);
        param = new ShopParam(true);
        continueLoad = true;
        curCity = CityData.getInstance().currentCity;
        // The county list is built only when the current city's area code is longer than five
        // characters. Otherwise countyList stays null and the picker grid shows no cells.
        if (curCity.area != null && curCity.area.length() > 5) {
            countyList = CityDao.getInstance().getChildCity(curCity.id);
            countyList.add(0, new City(0, "全" + curCity.name.substring(curCity.name.length() - 1, curCity.name.length())));
        }
        // A stored county id of 0 means no county is selected, which leaves curCounty null.
        if (CityData.getInstance().currentCounty != 0) {
            curCounty = CityDao.getInstance().getCity(CityData.getInstance().currentCounty);
        }
        // Ads are read from the local cache first, so the pager has content before any network
        // call; initAdvertisement sizes the pager from this list.
        adList = AdDao.getInstance().getAds(curCity.area);
        // ---- 地图相关
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        // Pull to refresh restarts paging: curPage 0 becomes 1 inside initHomeData, so the reply
        // replaces the list instead of appending to it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                param.curPage = 0;
                continueLoad = true;
                initHomeData();
            }
        });
        iv_shake = (ImageView) rootView.findViewById(R.id.titlebar_shake);
        iv_shake.setImageResource(R.drawable.home_shake);
        pb_progress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        pb_progress.setVisibility(View.GONE);
        tv_city = (TextView) rootView.findViewById(R.id.titlebar_city);
        // The title shows the county when one is selected, otherwise the city.
        if (curCounty != null) {
            tv_city.setText(curCounty.name);
        } else {
            tv_city.setText(curCity.name);
        }
        tv_city.setOnClickListener(this);
        rootView.findViewById(R.id.titlebar_searchbar).setOnClickListener(this);
        rootView.findViewById(R.id.titlebar_scan).setOnClickListener(this);
        rootView.findViewById(R.id.titlebar_shake).setOnClickListener(this);
        // 主视图
        lv_list = (ListView) rootView.findViewById(R.id.home_list);
        initAdvertisement();
        // Dividers are added as non-selectable headers so they take no clicks.
        lv_list.addHeaderView(inflater.inflate(R.layout.layout_divider, lv_list, false), null, false);
        initClassification();
        lv_list.addHeaderView(inflater.inflate(R.layout.layout_divider, lv_list, false), null, false);
        initPromotion();
        lv_list.addHeaderView(inflater.inflate(R.layout.layout_divider, lv_list, false), null, false);

        lv_list.addHeaderView(inflater.inflate(R.layout.layout_home_list_title, lv_list, false), null, false);
        shopAdapter = new ShopAdapter(getActivity(), ShopData.HOME_ITEMS);
        lv_list.setAdapter(shopAdapter);
        lv_list.setOnItemClickListener(this);
        lv_list.setOnScrollListener(scrollListener);

        // ShopData.HOME_ITEMS outlives the view, so the first page is fetched only when it is
        // empty; a recreated view reuses the items already loaded.
        if (ShopData.HOME_ITEMS.size() == 0) {
            initHomeData();
        }
        return rootView;
    }

    /**
     * Requests the next page of shops. curPage is incremented first and captured as page. Page 1
     * replaces ShopData.HOME_ITEMS and later pages append. On failure curPage steps back, so the
     * next attempt asks for the same page.
     */
    private void initHomeData() {
        param.curPage++;
        param.shopType = 3;
        param.radius = Integer.MAX_VALUE;
        pb_progress.setVisibility(View.VISIBLE);
        GainShopListHttpIn in = new GainShopListHttpIn();
        // userId is sent only when it is set.
        if (param.userId != null) in.addData("userId", param.userId, true);
        // Without a city no request is made. The spinners are cleared and curPage returns to 0,
        // undoing the increment above.
        if (param.city == null) {
            pb_progress.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            param.curPage = 0;
        } else {
            isLoading = true;
            // Captured so the callbacks can tell whether a newer request has replaced this one.
            // For example, a refresh while page 3 loads makes curPage 1, and the page-3 reply then
            // returns early.
            final int page = param.curPage;
            in.addData("areaNum", param.city.area, true);
            // industryId 0 means no industry filter, so the field is left out.
            if (param.industryId != 0) in.addData("industryId", param.industryId, true);
            in.addData("merType", param.shopType, true);
            in.addData("longitude", param.lng, true);
            in.addData("latitude", param.lat, true);
            in.addData("radius", param.radius, true);
            in.addData("pageNumber", page, true);
            in.addData("orderName", param.orderColumn, true);
            in.addData("orderType", param.orderType, true);
            in.setActionListener(new HttpIn.ActionListener<GainShopListHttpOut>() {
                @Override
                public void onSuccess(GainShopListHttpOut result) {
                    if (page != param.curPage) return; // 已被刷新取代的请求
                    isLoading = false;
                    pb_progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (param.curPage == 1) ShopData.resetHomeList(result.getShopList());
                    else ShopData.appendHomeList(result.getShopList());
                    // Paging stops when the server total equals the loaded count; a total of 45
                    // with 45 items loaded sets continueLoad to false.
                    if (result.getTotal() == ShopData.HOME_ITEMS.size()) {
                        continueLoad = false;
                    }
                    shopAdapter.notifyDataSetInvalidated();
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    if (page != param.curPage) return;
                    isLoading = false;
                    pb_progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Undoes the increment so the next scroll to the end retries the same page.
                    param.curPage--;
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shakeMode == null) {
            shakeMode = new ShakeMode();
            shakeMode.setOnShakeListener(new ShakeMode.OnShakeListener() {
                @Override
                public void onShake() {
                    startActivity(new Intent(getActivity(), MapShakeActivity.class));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeMode.start();
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        shakeMode.stop();
        MobclickAgent.onPageEnd("MainScreen");
        if (mLocClient != null) mLocClient.stop();
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_shake.getDrawable();
        animationDrawable.stop();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearch.destroy();
    }

    /**
     * Builds the ad header from the cached adList: one indicator radio button and one image page
     * per ad. The pager adapter serves these prebuilt image views.
     */
    private void initAdvertisement() {
        adViewList = new ArrayList<>();
        View layout = inflater.inflate(R.layout.layout_advertisement, lv_list, false);
        pager = (ViewPager) layout.findViewById(R.id.advertisement_pager);
        // The offscreen limit equals the ad count, so the pager keeps every page around;
        // destroyItem below leaves views in the container.
        pager.setOffscreenPageLimit(adList.size());
        radioGroup = (RadioGroup) layout.findViewById(R.id.advertisement_group);
        radioGroup.setOnCheckedChangeListener(this);
        int indexSize = getResources().getDimensionPixelSize(R.dimen.index_size);
        for (int i = 0; i < adList.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(indexSize, indexSize);
            // Each indicator after the first gets a left margin of one indicator width, spacing
            // the dots evenly.
            if (i > 0) {
                lp.setMargins(indexSize, 0, 0, 0);
            }
            // Indicator ids are R.id.shop_town plus the index, so onPageSelected can check the dot
            // for page i as R.id.shop_town + i.
            rb.setId(i + R.id.shop_town);
            // A transparent button drawable hides the radio circle, leaving the background
            // selector as the dot.
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setBackgroundResource(R.drawable.view_pager_index);
            radioGroup.addView(rb, lp);

            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_advertisement, pager, false);
            ImageLoader.getInstance().displayImage(adList.get(i).url, imageView,
                    ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
            adViewList.add(imageView);
            imageView.setId(i + R.id.image_view);
            imageView.setTag(i);
            // The tag holds the ad index. Action 0 opens a web view with the ad's keyWord as URL
            // and its name as title. Action 1 opens group search with keyWord as the search term.
            // Other actions do nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Ad ad = adList.get(position);
                    switch (ad.action){
                        case 0:
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("action_name", ad.name);
                            intent.putExtra("action_url", ad.keyWord);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent search = new Intent(getActivity(), SearchGroupActivity.class);
                            search.putExtra("action_keyword", ad.keyWord);
                            startActivity(search);
                            break;
                    }
                }
            });
        }
        // Checks the first dot only when there is at least one ad.
        if (adList.size() > 0)
            radioGroup.check(R.id.shop_town);
        // Pages are the prebuilt views in adViewList. instantiateItem returns the view itself as
        // the page key, so isViewFromObject compares identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(adViewList.get(position));
                return adViewList.get(position);
            }
        });
        pager.setOnPageChangeListener(this);
        // This is the first header, placed before the dividers and grids that onCreateView adds.
        lv_list.addHeaderView(layout);
    }

    /**
     * Rebuilds the ad header in place after a fetch. With isDataExist false, adList is reloaded
     * from the AdDao cache for the current city. Then dots and pages are recreated and a new
     * adapter is set. The pager and adPosition return to the first page, and rotation restarts if
     * the fragment is resumed.
     */
    public void updateAdvertisement(boolean isDataExist) {
        if (!isDataExist) {
            adList = AdDao.getInstance().getAds(CityData.getInstance().currentCity.area);
        }
        int indexSize = getResources().getDimensionPixelSize(R.dimen.index_size);
        // Old dots and pages are dropped first, so indices restart at 0 and stay aligned with
        // adList.
        radioGroup.removeAllViews();
        adViewList.clear();
        for (int i = 0; i < adList.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(indexSize, indexSize);
            if (i > 0) {
                lp.setMargins(indexSize, 0, 0, 0);
            } else {
                // The first dot is marked checked as it is created; radioGroup.check below selects
                // it again by id once all dots are added.
                rb.setChecked(true);
            }
            rb.setId(i + R.id.shop_town);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setBackgroundResource(R.drawable.view_pager_index);
            radioGroup.addView(rb, lp);

            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_advertisement, pager, false);
            ImageLoader.getInstance().displayImage(adList.get(i).url, imageView,
                    ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
            adViewList.add(imageView);
            imageView.setId(i + R.id.image_view);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Ad ad = adList.get(position);
                    switch (ad.action){
                        case 0:
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("action_url", ad.keyWord);
                            intent.putExtra("action_name", ad.name);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent search = new Intent(getActivity(), SearchGroupActivity.class);
                            search.putExtra("action_keyword", ad.keyWord);
                            startActivity(search);
                            break;
                    }
                }
            });
        }
        // Setting a fresh adapter makes the pager build its pages from the new adViewList instead
        // of keeping the old views.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(adViewList.get(position));
                return adViewList.get(position);
            }
        });
        pager.setOffscreenPageLimit(adList.size());
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0, true);
        adPosition = 0;
        if (adList.size() > 0)
            radioGroup.check(R.id.shop_town);
        if (isResumed()) { // 广告更新后重新开始轮播
            // Removing the pending tick before posting keeps a single rotation chain; two chains
            // would advance pages twice as often.
            uiHandler.removeMessages(HANDLER_ADVERTISEMENT);
            uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
        }
    }

    /**
     * Adds the category grid as a list header. Its clicks go to onItemClick, which maps the cell
     * position through industryIds.
     */
    private void initClassification() {
        gv_classify = (ScrollGridView) inflater.inflate(R.layout.layout_classification, lv_list, false);
        gv_classify.setAdapter(new ClassifyAdapter(getActivity()));
        lv_list.addHeaderView(gv_classify);
        gv_classify.setOnItemClickListener(this);
    }

    /**
     * Industry ids for the category grid, indexed by the clicked cell position; cell positions map
     * one to one onto these six entries in order.
     */
    private int[] industryIds = {100, 101100, 102, 101101, 103, 106};

    /**
     * Adds the promotion grid as a list header. onItemClick opens the activity list for cell 0 and
     * shows a notice for every other cell.
     */
    private void initPromotion() {
        gv_promote = (ScrollGridView) inflater.inflate(R.layout.layout_promotion, lv_list, false);
        gv_promote.setAdapter(new PromoteAdapter(getActivity()));
        gv_promote.setOnItemClickListener(this);
        lv_list.addHeaderView(gv_promote);
    }

    /**
     * Shows the county drop-down under the title bar city. Choosing a cell updates CityData and
     * calls dismiss. The overridden dismiss then reloads shops when ShopParam's current city
     * differs from the one last queried.
     */
    private void popCityPicker(View anchor) {
        tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View contentView = mInflater.inflate(R.layout.window_city, null, false);
        tv_current_city = (TextView) contentView.findViewById(R.id.city_current);
        tv_current_city.setText("当前城市：" + curCity.name);
        contentView.findViewById(R.id.city_change).setOnClickListener(this);
        gv_city_picker = (GridView) contentView.findViewById(R.id.city_grid);
        // Reads countyList on every call instead of copying it, so replacing countyList and then
        // calling notifyDataSetChanged updates the grid. Item ids are city ids. The cell matching
        // CityData's current county gets the checked background, so with no county selected the
        // whole-city cell, id 0, is highlighted.
        cityAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return countyList == null ? 0 : countyList.size();
            }

            @Override
            public City getItem(int position) {
                return countyList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_grid_city, parent, false);
                }
                TextView tv_county = (TextView) convertView;
                tv_county.setText(getItem(position).name);
                if (CityData.getInstance().currentCounty == (int) getItemId(position)) {
                    tv_county.setBackgroundResource(R.drawable.widget_city_checked);
                } else {
                    tv_county.setBackgroundResource(R.drawable.widget_city_normal);
                }
                return convertView;
            }
        };
        gv_city_picker.setAdapter(cityAdapter);
        gv_city_picker.setOnItemClickListener(this);

        // Runs however the popup closes, by grid click or outside touch, and restores the down
        // arrow. It then compares param.getCurrentCity() with param.city. If param.city is null or
        // the ids differ, paging restarts from page 1, a MessageEvent with code 1 is dispatched
        // and shops are fetched.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
            @Override
            public void dismiss() {
                tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                City curCity = param.getCurrentCity();
                if (param.city == null || curCity.id != param.city.id) {
                    param.city = curCity;
                    param.curPage = 0;
                    continueLoad = true;
                    DataModel.getInstance().dispatch(new MessageEvent(1, null));
                    initHomeData();
                }
                super.dismiss();
            }
        };
        popupWindow.setAnimationStyle(0);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchor);
        popupWindow.update();
    }

    /**
     * The first call creates and starts a location client using GPS, bd09ll coordinates and a 500
     * ms scan span, delivering fixes to onReceiveLocation. Later calls ask the existing client for
     * a fix. onPause stops the client but keeps the reference, so later calls go through
     * requestLocation rather than creating a new client.
     */
    public void doLocation() {
        if (mLocClient != null) mLocClient.requestLocation();
        else {
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(500);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        adPosition = position;
        radioGroup.check(R.id.shop_town + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //do nothing
    }

    /**
     * Loads the next page when a scroll comes to rest with the last row visible. onScroll only
     * sets isLastRow. The load fires in onScrollStateChanged on idle, and only while continueLoad
     * is true and no request is pending.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                isLastRow = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (continueLoad && !isLoading && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                initHomeData();
                // Cleared after firing, so the next load needs onScroll to reach the end again.
                isLastRow = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_card_item: {
                Intent intent = new Intent(getActivity(), CheckHelpActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.titlebar_city:
                popCityPicker(v);
                break;
            case R.id.titlebar_searchbar: {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.titlebar_scan: {
                if (UserData.isEnable()) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Tools.showToast("验证前请先登陆");
                }
                break;
            }
            case R.id.titlebar_shake:
                shakeMode.onShake();
                break;
            case R.id.city_change: {
                Intent intent = new Intent(getActivity(), CityPicker.class);
                startActivityForResult(intent, REQUEST_CODE_CITY_PICKER);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == gv_city_picker) {
            if (position == 0) {
                CityData.getInstance().syncCurrentCounty(0);
                curCounty = null;
                tv_city.setText(curCity.name);
            } else if ((int) id != CityData.getInstance().currentCounty) {
                CityData.getInstance().syncCurrentCounty((int) id);
                curCounty = countyList.get(position);
                tv_city.setText(curCounty.name);
            }
            popupWindow.dismiss();
        } else if (parent == lv_list) {
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", ShopData.HOME_ITEMS.get(position - lv_list.getHeaderViewsCount()).id);
            startActivity(intent);
        } else if (parent == gv_classify) {
            ((MainActivity) getActivity()).check(industryIds[position]);
        } else if (parent == gv_promote) {
            if (position == 0) {
                startActivity(new Intent(getActivity(), ActionListActivity.class));
            } else {
                Tools.showToast("积分暂未开通，敬请期待");
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        UserData.getInstance().lng = bdLocation.getLongitude();
        UserData.getInstance().lat = bdLocation.getLatitude();
        UserData.getInstance().syncLocationData();
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // do nothing
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult.getAddressDetail() == null) return; // 反地理编码失败
        String cityName = reverseGeoCodeResult.getAddressDetail().city;
        City city = CityDao.getInstance().getCityByName(cityName);
        if (city != null && CityData.getInstance().currentCity.pid == 1) {
            if ((city.id != curCity.id)) {
                tv_city.setText(city.name);
                countyList = CityDao.getInstance().getChildCity(city.id);
                countyList.add(0, new City(0, "全" + city.name.substring(city.name.length() - 1, city.name.length())));
                if (cityAdapter != null) cityAdapter.notifyDataSetChanged();
                if (tv_current_city != null) tv_current_city.setText("当前城市：" + city.name);
                param.city = city;
                param.lat = UserData.getInstance().lat;
                param.lng = UserData.getInstance().lng;
                param.curPage = 0;
                continueLoad = true;
                DataModel.getInstance().dispatch(new MessageEvent(1, null));
                initHomeData();
            }
            curCity = city;
            CityData.getInstance().syncCurrentCity(city);
            CityDao.getInstance().updateCurrentArea(city);
            gainAdData();
        }
    }

    // 内部类，静态内部类，避免Handler造成内存泄漏
    static class UiHandler extends Handler {
        WeakReference<HomeFragment> mFragment;

        UiHandler(HomeFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = mFragment.get();
            switch (msg.what) {
                case HANDLER_ADVERTISEMENT:
                    fragment.changeAdvertisement();
                    break;
                default:
                    break;
            }
        }
    }
}
