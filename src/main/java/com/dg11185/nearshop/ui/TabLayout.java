package com.dg11185.nearshop.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.bean.Industry;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.nearshop.db.dao.IndustryDao;

import java.util.Arrays;
import java.util.List;

/**
 * 筛选栏：点击标签弹出下拉列表，选择结果写入ShopParam
 */
public class TabLayout extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    // 商家排序：名称、字段、类型(0升序 1降序)，第4项与MapShakeActivity的orderIndex一致
    private static final String[] SHOP_ORDERS = {"人气最高", "评价最高", "人均最低", "人均最高", "离我最近"};
    private static final String[] SHOP_COLUMNS = {"totalLikes", "avgRating", "avgPrice", "avgPrice", "radius"};
    private static final int[] SHOP_TYPES = {1, 1, 0, 1, 0};
    // 团购排序：字段后不带asc为降序
    private static final String[] GROUP_ORDERS = {"人气最高", "评价最高", "价格最低"};
    private static final String[] GROUP_COLUMNS = {"sales", "score", "price asc"};
    // 商家类型，下标即shopMode(1 团购 2 优惠)
    private static final String[] SHOP_MODES = {"全部", "团购", "优惠"};
    // 团购筛选
    private static final String[] FILTERS = {"免预约", "节假日可用", "多人套餐"};

    private TabParam[] tabParams;
    private ShopParam param;
    private boolean isShop;
    private OnDismissListener onDismissListener;

    private PopupWindow popupWindow;
    private ListView lv_list, lv_sub;
    private int curIndex; // 当前展开的标签
    private String lastState; // 展开前的参数
    private List<Industry> industryList, subList;
    private List<City> countyList;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(TabParam[] tabParams, ShopParam param, boolean isShop) {
        this.tabParams = tabParams;
        this.param = param;
        this.isShop = isShop;
        removeAllViews();
        for (TabParam tab : tabParams) {
            TextView tv_tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tab, this, false);
            tv_tab.setText(tab.label);
            tv_tab.setOnClickListener(this);
            addView(tv_tab);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setTabText(int index, String text) {
        tabParams[index].label = text;
        ((TextView) getChildAt(index)).setText(text);
    }

    /**
     * 城市切换后回到全市
     */
    public void updateCityData() {
        param.city = CityData.getInstance().currentCity;
        for (int i = 0; i < tabParams.length; i++) {
            if (tabParams[i].kind == 1) {
                setTabText(i, "全市");
            }
        }
    }

    @Override
    public void onClick(View v) {
        curIndex = indexOfChild(v);
        TabParam tab = tabParams[curIndex];
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.window_tab_list, null, false);
        lv_list = (ListView) contentView.findViewById(R.id.tab_list);
        lv_sub = (ListView) contentView.findViewById(R.id.tab_sub_list);
        lv_list.setOnItemClickListener(this);
        lv_sub.setOnItemClickListener(this);

        switch (tab.kind) {
            case 0: // 行业
                industryList = IndustryDao.getInstance().getChildren(0);
                int topId = param.industryId >= 1000 ? param.industryId / 1000 : param.industryId;
                int top = 0;
                for (int i = 0; i < industryList.size(); i++) {
                    if (industryList.get(i).id == topId) {
                        top = i;
                    }
                }
                showList(lv_list, industryList, top);
                if (tab.style == 1) {
                    showSubList(top);
                }
                break;
            case 1: // 区县
                countyList = CityDao.getInstance().getChildCity(CityData.getInstance().currentCity.id);
                countyList.add(0, new City(0, "全市"));
                int checked = 0;
                for (int i = 1; i < countyList.size(); i++) {
                    if (countyList.get(i).id == param.city.id) {
                        checked = i;
                    }
                }
                showList(lv_list, countyList, checked);
                break;
            case 2: // 排序
                showList(lv_list, Arrays.asList(isShop ? SHOP_ORDERS : GROUP_ORDERS), param.orderIndex);
                break;
            case 3: // 商家类型
                showList(lv_list, Arrays.asList(SHOP_MODES), param.shopMode);
                break;
            default: // 团购筛选，可多选
                lv_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lv_list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, FILTERS));
                lv_list.setItemChecked(0, param.isNoReserve);
                lv_list.setItemChecked(1, param.isDate);
                lv_list.setItemChecked(2, param.isSuite);
                break;
        }

        lastState = getState();
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
        popupWindow.showAsDropDown(this);
    }

    private void showList(ListView listView, List<?> items, int checked) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        listView.setItemChecked(checked, true);
    }

    /**
     * 显示大行业下的小行业，第一项为大行业本身；没有小行业时返回false
     */
    private boolean showSubList(int position) {
        Industry industry = industryList.get(position);
        if (industry.id == 0) {
            return false;
        }
        subList = IndustryDao.getInstance().getChildren(industry.id);
        if (subList.isEmpty()) {
            return false;
        }
        subList.add(0, industry);
        int checked = 0;
        for (int i = 1; i < subList.size(); i++) {
            if (subList.get(i).id == param.industryId) {
                checked = i;
            }
        }
        showList(lv_sub, subList, checked);
        lv_sub.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text;
        switch (tabParams[curIndex].kind) {
            case 0:
                Industry industry;
                if (parent == lv_sub) {
                    industry = subList.get(position);
                } else if (tabParams[curIndex].style == 1 && showSubList(position)) {
                    return;
                } else {
                    industry = industryList.get(position);
                }
                param.industryId = industry.id;
                text = industry.name;
                break;
            case 1:
                param.city = position == 0 ? CityData.getInstance().currentCity : countyList.get(position);
                text = countyList.get(position).name;
                break;
            case 2:
                param.orderIndex = position;
                param.orderColumn = isShop ? SHOP_COLUMNS[position] : GROUP_COLUMNS[position];
                if (isShop) {
                    param.orderType = SHOP_TYPES[position];
                }
                text = isShop ? SHOP_ORDERS[position] : GROUP_ORDERS[position];
                break;
            case 3:
                param.shopMode = position;
                text = SHOP_MODES[position];
                break;
            default: // 多选，关闭时生效
                return;
        }
        setTabText(curIndex, text);
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        if (tabParams[curIndex].kind == 4) {
            param.isNoReserve = lv_list.isItemChecked(0);
            param.isDate = lv_list.isItemChecked(1);
            param.isSuite = lv_list.isItemChecked(2);
        }
        ((TextView) getChildAt(curIndex)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        if (onDismissListener != null) {
            onDismissListener.dismiss(!getState().equals(lastState));
        }
    }

    private String getState() {
        return param.industryId + "," + param.city.id + "," + param.orderIndex + "," + param.shopMode
                + "," + param.isNoReserve + param.isDate + param.isSuite;
    }

    public static class TabParam {
        int kind; // 0 行业 1 区县 2 排序 3 商家类型 4 团购筛选
        int style; // 1 两级或多选 2 单选列表
        String label;

        public TabParam(int kind, int style, String label) {
            this.kind = kind;
            this.style = style;
            this.label = label;
        }
    }

    public interface OnDismissListener {
        void dismiss(boolean isNeedUpdate);
    }
}
