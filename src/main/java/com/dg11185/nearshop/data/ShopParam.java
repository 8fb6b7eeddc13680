package com.dg11185.nearshop.data;

import com.dg11185.nearshop.db.bean.City;

/** 商家/团购列表的查询参数 */
public class ShopParam {
	/** 登录用户id, 未登录为null */
	public String userId;
	/** 查询的城市或区县 */
	public City city;
	public double lat;
	public double lng;
	public int radius;
	/** 当前页, 从1开始 */
	public int curPage;
	public int pageSize = 10;
	/** 商家类型(merType) */
	public int shopType;
	/** 商家标签(merLabel): 1 团购, 2 优惠 */
	public int shopMode;
	/** 行业id, 0为全部 */
	public int industryId;
	/** 排序字段 */
	public String orderColumn;
	/** 0 升序, 1 降序 */
	public int orderType;
	/** 排序选项下标 */
	public int orderIndex;
	/** 团购状态, 1 在售 */
	public int state = 1;
	/** 团购筛选: 免预约, 节假日可用, 多人套餐 */
	public boolean isNoReserve;
	public boolean isDate;
	public boolean isSuite;

	public ShopParam(boolean isShop) {
		if(UserData.isEnable()) {
			userId = UserData.getInstance().id;
		}
		city = getCurrentCity();
		lat = UserData.getInstance().lat == 0 ? city.lat : UserData.getInstance().lat;
		lng = UserData.getInstance().lng == 0 ? city.lng : UserData.getInstance().lng;
		if(isShop) { // 离我最近
			orderColumn = "radius";
			orderIndex = 4;
		} else { // 人气最高
			orderColumn = "sales";
		}
	}

	/** 当前地区: 选了区县为区县, 否则为城市 */
	public City getCurrentCity() {
		return CityData.getInstance().getCurrentArea();
	}
}
