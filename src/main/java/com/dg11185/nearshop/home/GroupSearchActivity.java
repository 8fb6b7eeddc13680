/*
 * Search screen for group deals that shows hot keywords and the stored search history. A search
 * from the keyboard, a history row or a hot word goes through doSearch. doSearch saves the keyword
 * in SearchDao, reloads the history list, then opens SearchGroupActivity with the keyword. The
 * history list and its adapter share one List object, refreshed in place, and a footer row for
 * clearing the history is attached only while the list has entries.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.db.dao.SearchDao;
import com.dg11185.nearshop.ui.HotWordView;

import java.util.List;

/**
 * 团购 搜索
 */
public class GroupSearchActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, HotWordView.OnItemClickListener {

    private ListView lv_record; // 历史搜索记录
    private ArrayAdapter<String> recordAdapter;
    /**
     * The same List object backs recordAdapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<String> recordList;

    private EditText et_search; // 搜索框
    private View iv_clear; // 清理搜索内容
    private View view_delete; // 删除历史记录
    /**
     * Tracks whether view_delete is attached, so it is neither added twice nor removed when
     * absent.
     */
    private boolean isDeleteViewAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        recordList = SearchDao.getInstance().getKeywords();
        // The adapter wraps recordList directly, so changes to the list show after
        // notifyDataSetChanged.
        recordAdapter = new ArrayAdapter<>(this, R.layout.item_search_record, R.id.item_search_record, recordList);

        et_search = (EditText) findViewById(R.id.titlebar_editor);
        iv_clear = findViewById(R.id.titlebar_clear);
        lv_record = (ListView) findViewById(R.id.search_record);
        // Inflated once and reused, so the footer can be added and removed as the history changes.
        view_delete = LayoutInflater.from(this).inflate(R.layout.item_search_record_delete, lv_record, false);

        HotWordView hotWordView = (HotWordView) findViewById(R.id.search_hot_word);
        hotWordView.initHotWord(getResources().getStringArray(R.array.search_hot_keyword));
        hotWordView.setOnItemClickListener(this);

        findViewById(R.id.titlebar_return).setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(this);
        lv_record.setAdapter(recordAdapter);
        lv_record.setOnItemClickListener(this);
        // Runs after the adapter is set, so the footer is attached when history already exists;
        // the keywords loaded above are reloaded here.
        updateRecordList();
    }

    private void updateRecordList() {
        recordList.clear();
        recordList.addAll(SearchDao.getInstance().getKeywords());

        // With history present the footer is added, and once history is empty it is removed; for
        // example clearing three keywords drops the list to 0 and removes the footer.
        if (recordList.size() == 0 && isDeleteViewAdded) {
            lv_record.removeFooterView(view_delete);
            isDeleteViewAdded = false;
        } else if (recordList.size() > 0 && !isDeleteViewAdded) {
            lv_record.addFooterView(view_delete);
            isDeleteViewAdded = true;
        }
        recordAdapter.notifyDataSetChanged();
    }

    private void doSearch(String keyword) {
        // The keyword is saved before the list reloads, so it appears at the top when the user
        // comes back.
        SearchDao.getInstance().insertOrUpdate(keyword);
        updateRecordList();
        Intent intent = new Intent(this, SearchGroupActivity.class);
        intent.putExtra("action_keyword", keyword);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows only while the box has text, and INVISIBLE keeps its layout
        // space.
        iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.titlebar_clear:
                et_search.setText("");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 最后一项是“清空历史记录”
        if (position == recordList.size()) {
            // The footer sits at index recordList.size() because the list has no header views.
            SearchDao.getInstance().delete();
            updateRecordList();
        } else {
            // Positions below the footer index map straight to the adapter's keywords.
            doSearch(recordAdapter.getItem(position));
        }
    }

    @Override
    public void onItemClick(String keyword) {
        doSearch(keyword);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = et_search.getText().toString().trim();
            // Blank or whitespace-only input is not searched, but the box is still cleared below.
            if (keyword.length() > 0) {
                doSearch(keyword);
            }
            et_search.setText("");
        }
        // Returning true consumes every editor action, not only search.
        return true;
    }
}
