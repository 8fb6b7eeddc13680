/*
 * Runs the home search screen. It loads a hot-word panel from the server once at creation, asks
 * for keyword suggestions on every edit of the search box, and lists past keywords read from
 * SearchDao. A tap on a suggestion, hot word or history entry, or the keyboard's search key, goes
 * through doSearch. doSearch posts a shop query, hands the result list to ShopData and opens
 * SearchPrefActivity titled with the keyword, then stores the keyword and reloads the history.
 * onCreate must call initData before initUI and combine, because combine wires up the adapters and
 * views those two create.
 */
package com.dg11185.nearshop.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.db.dao.SearchDao;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Recommend;
import com.dg11185.nearshop.net.support.GainShopListHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpOut;
import com.dg11185.nearshop.net.support.SearchRecommendHttpIn;
import com.dg11185.nearshop.net.support.SearchRecommendHttpOut;
import com.dg11185.nearshop.ui.HotWordView;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页 搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, HotWordView.OnItemClickListener {

    private ListView lv_recommend; // 推荐
    private ListView lv_record; // 历史搜索记录

    private RecommendAdapter recommendAdapter; // 推荐数据
    private ArrayAdapter<String> recordAdapter; // 历史记录
    /**
     * This is the same list object recordAdapter wraps, so updateRecordList refills it in place
     * instead of replacing it; a new list would leave the adapter showing the old one.
     */
    private List<String> recordList; // 历史搜索关键字
    /**
     * Starts as the resource array and is replaced by the server's keywords when the hot-word
     * request succeeds; only that server copy is passed to hotWordView here.
     */
    private String[] hotwords; // 热点

    private EditText et_search; // 搜索框
    private ImageView iv_clear; // 清理搜索内容
    private HotWordView hotWordView; // 热点view

    private View view_empty; // 没有热点或者列表内容时的显示
    private View view_delete; // 删除历史记录
    private View view_result_empty; // 搜索没有结果的显示
    /**
     * Mirrors whether view_delete is currently attached as a footer of lv_record, so the footer is
     * added or removed at most once per change of state.
     */
    private boolean isDeleteViewAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        // Created with no data, so the suggestion list stays empty (showing its empty view) until
        // a suggestion reply arrives.
        this.recommendAdapter = new RecommendAdapter(this, null);
        hotwords = this.getResources().getStringArray(R.array.search_hot_keyword);

        recordList = SearchDao.getInstance().getKeywords();

        recordAdapter = new ArrayAdapter<>(this, R.layout.item_search_record, R.id.item_search_record, recordList);

        isDeleteViewAdded = false;
    }

    private void initUI() {
        this.lv_recommend = (ListView) this.findViewById(R.id.search_recommend_list);

        this.et_search = (EditText) this.findViewById(R.id.titlebar_editor);
        this.iv_clear = (ImageView) this.findViewById(R.id.titlebar_clear);

        view_result_empty = this.findViewById(R.id.empty_result_view);
        view_empty = this.findViewById(R.id.empty_view);

        this.hotWordView = (HotWordView) this.findViewById(R.id.search_hot_word);

        this.lv_record = (ListView) this.findViewById(R.id.search_record);
        // Inflated with lv_record as parent only for layout params and not attached (false); it is
        // attached later as the footer that clears history.
        view_delete = LayoutInflater.from(this).inflate(R.layout.item_search_record_delete, lv_record, false);
    }

    private void combine() {
        this.findViewById(R.id.titlebar_return).setOnClickListener(this);

        hotWordView.setOnItemClickListener(this);
        lv_recommend.setAdapter(recommendAdapter);
        lv_recommend.setOnItemClickListener(this);
        // view_empty is the starting empty view; gainSearchRecommend later swaps between
        // view_empty and view_result_empty depending on whether a keyword was typed.
        lv_recommend.setEmptyView(view_empty);

        lv_record.setAdapter(recordAdapter);

        // The clear-history footer is attached only when there is history; onItemClick relies on
        // this by treating position == recordList.size() as that footer.
        if (recordList.size() > 0) {
            this.lv_record.addFooterView(view_delete, null, true);
            isDeleteViewAdded = true;
        }
        lv_record.setOnItemClickListener(this);
        lv_recommend.setOnItemClickListener(this);

        this.et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(this);

        this.iv_clear.setOnClickListener(this);

        // true requests hot words (16 of them) rather than suggestions, and this is the only place
        // that does so.
        gainSearchRecommend(true); // 获取热点
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Called after every edit, including the setText("") from the clear button and after a
     * keyboard search. It only flips the clear icon between INVISIBLE and VISIBLE, then asks for
     * suggestions for the current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 动态隐藏或显示清理按钮
        if (s.length() > 0) {
            if (iv_clear.getVisibility() == View.INVISIBLE) {
                iv_clear.setVisibility(View.VISIBLE);
            }
        } else if (s.length() == 0 && iv_clear.getVisibility() == View.VISIBLE) {
            iv_clear.setVisibility(View.INVISIBLE);
        }
        gainSearchRecommend(false);
    }

    /**
     * 获取搜索推荐或者热点
     * @param isHotword true 获取热点，false推荐
     */
    private void gainSearchRecommend(final boolean isHotword) {
        // Trimmed and captured final so the reply callback can check it against the text in the
        // box at the time the reply arrives.
        final String keyword = et_search.getText().toString().trim();
        // The current empty view is hidden by hand before a new one is set, since setting a new
        // empty view does not hide the old one and both could show.
        View emptyView = lv_recommend.getEmptyView();

        final SearchRecommendHttpIn in = new SearchRecommendHttpIn();
        // Both hot-word and suggestion requests are scoped to the current area.
        in.addData("areaId", CityData.getInstance().getCurrentArea().area, true);
        if (isHotword) {
            in.addData("num",16,true);
        } else {
            // Empty or whitespace-only input (e.g. "  " trims to "") sends no request: suggestions
            // are cleared and the plain empty view is restored.
            if (keyword.length() <= 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                lv_recommend.setEmptyView(this.view_empty);
                recommendAdapter.setData(null);
                return;
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                // With a keyword, an empty reply shows view_result_empty (no results) instead of
                // the plain empty view.
                lv_recommend.setEmptyView(this.view_result_empty);
                in.addData("keyWord", keyword, true);
                in.addData("num", 10, true);
            }
        }

        in.setActionListener(new HttpIn.ActionListener<SearchRecommendHttpOut>() {
            @Override
            public void onSuccess(SearchRecommendHttpOut result) {
                if (isHotword) {
                    // The array is sized to the reply and filled in reply order; an empty reply
                    // gives a zero-length array for the panel.
                    hotwords = new String[result.getRecommendList().size()];
                    int i = 0;
                    for (Recommend recmd : result.getRecommendList()) {
                        hotwords[i++] = recmd.keyword;
                    }
                    hotWordView.initHotWord(hotwords);
                } else if (keyword.equals(et_search.getText().toString().trim())) { // 输入已改变时丢弃旧关键字的推荐
                    recommendAdapter.setData(result.getRecommendList());
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // A failure only shows a toast; the lists keep what they had.
                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                this.finish();
                break;
            case R.id.titlebar_clear:
                // This triggers afterTextChanged, which hides the clear icon and, through the
                // empty-keyword branch, clears the suggestions.
                this.et_search.setText("");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both ListViews share this listener, so the parent tells a suggestion tap from a history
        // tap.
        if (parent == this.lv_recommend) {
            doSearch(recommendAdapter.getItem(position).keyword);
        } else {
            // 搜索历史记录listView，最后一项是“清空历史记录”
            if (position == recordList.size()) {
                SearchDao.getInstance().delete();
                // The list is reloaded from SearchDao rather than cleared locally, so it shows
                // whatever the store holds after delete().
                updateRecordList();
            } else {
                String searchKeyword = recordAdapter.getItem(position);
                doSearch(searchKeyword);
            }
        }
    }

    @Override
    public void onItemClick(String keyword) {
        doSearch(keyword);
    }

    private void updateRecordList() {
        // Refilling the list the adapter wraps, then calling notifyDataSetChanged at the end,
        // keeps the adapter and the footer check on the same data.
        recordList.clear();
        recordList.addAll(SearchDao.getInstance().getKeywords());

        if (recordList.size() == 0 && isDeleteViewAdded) {
            this.lv_record.removeFooterView(view_delete);
            isDeleteViewAdded = false;
        } else if (recordList.size() > 0 && !isDeleteViewAdded) {
            this.lv_record.addFooterView(view_delete);
            isDeleteViewAdded = true;
        }
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one request for the first page of at most 100 shops whose merchant name matches the
     * keyword, with the radius set to Integer.MAX_VALUE. Location, area and order come from the
     * ShopParam.
     */
    private void doSearch(final String keyword) {
        GainShopListHttpIn in = new GainShopListHttpIn();

        ShopParam shopParam = new ShopParam(true);
        shopParam.curPage = 1;
        shopParam.pageSize = 100;
        shopParam.radius = Integer.MAX_VALUE;

        in.addData("areaNum", shopParam.city.area, true);
        in.addData("longitude", shopParam.lng, true);
        in.addData("latitude", shopParam.lat, true);
        in.addData("radius", shopParam.radius, true);
        in.addData("pageNumber", shopParam.curPage, true);
        in.addData("pageSize", shopParam.pageSize, true);
        in.addData("orderType", shopParam.orderType, true);
        in.addData("merchantName", keyword, true);

        in.setActionListener(new HttpIn.ActionListener<GainShopListHttpOut>() {
            @Override
            public void onSuccess(GainShopListHttpOut result) {
                // The shop list goes into ShopData before SearchPrefActivity starts, because that
                // screen reads its rows from ShopData.SHAKE_ITEMS, not from the intent.
                ShopData.resetShakeList(result.getShopList());

                Intent intent = new Intent(SearchActivity.this, SearchPrefActivity.class);
                // "TITLE" is the key SearchPrefActivity reads for its title bar.
                intent.putExtra("TITLE", keyword);
                startActivity(intent);
                // The keyword is recorded only after a successful search; a failed search leaves
                // the history unchanged.
                SearchDao.getInstance().insertOrUpdate(keyword);
                updateRecordList();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                String keyword = et_search.getText().toString().trim();
                if (keyword.length() > 0) {
                    doSearch(keyword);
                }
                et_search.setText("");
                break;
        }

        return true;
    }
}
