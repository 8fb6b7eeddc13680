/*
 * Caches shop data for the home list, the shake results and the carousel images in static
 * collections. The home and shake data each live in a list that keeps the order plus a SparseArray
 * keyed by shop id, and both are filled only through private helpers that add to the two at once.
 * The reset methods clear and refill the data, while appendHomeList adds to the existing home
 * data.
 */
package com.dg11185.nearshop.data;

import android.util.SparseArray;

import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.bean.ShowImage;

import java.util.ArrayList;
import java.util.List;

public class ShopData {
	/** 主页数据 */
	public static List<Shop> HOME_ITEMS = new ArrayList<Shop>();
	/** 摇一摇数据 */
	public static List<Shop> SHAKE_ITEMS = new ArrayList<Shop>();
	/** 首页轮播图数据 */
	public static List<ShowImage> IMAGE_ITEMS = new ArrayList<ShowImage>();
	
	/** 主页键值对 */
	public static SparseArray<Shop> HOME_MAP = new SparseArray<Shop>();
	/** 摇一摇键值对 */
	public static SparseArray<Shop> SHAKE_MAP = new SparseArray<Shop>();
	
	/**
	 * Shop is a plain holder with public fields. The only logic it has is the pair of getters that
	 * swap in a placeholder for missing text.
	 */
	public static class Shop {
		public int id;
		public int prfType;
		public String discount;
		public String minDiscount;
		public float avgRating; // 商家评级
		public float avgPrice;
		public double lat;
		public double lng;
		
		public String prfDescribe;
		public String name;
		public String industryName;
		public String mode; // 支付方式
		public String telephone;
		public String address;
		
		public String workTime;
		public String resume;
		
		public String logoMin;
		public String logoMid;
		public String logoMax;	
		
		public int numLike;	
		public int numFavorite;
		public int numComment;
		public String brandId; // 所属品牌
		public List<Group> groupList; // 团购信息集合
		
		public boolean isLike; // 是否赞过
		public boolean isFavorite; // 是否已收藏
		public String logoDefault;
		public String areaCode; //该店所在的城市编码
		
		
		public int industryId;
		public int radius;
		
		/**
		 * Null and empty values both return the fixed placeholder text, and any other value is
		 * returned unchanged.
		 */
		public String getTelephone() {
			return (telephone == null || telephone.length() == 0) ? "暂无" : telephone;
		}
		
		public String getResume() {
			return (resume == null || resume.length() == 0) ? "暂无" : resume;
		}
	}
	
	/** 重置主页列表数据 */
	public static void resetHomeList(List<Shop> homeList) {
		HOME_ITEMS.clear();
		HOME_MAP.clear();
		for(Shop item : homeList) {
			addHomeItem(item);
		}
	}
	
	/** 追加主页列表数据 */ 
	public static void appendHomeList(List<Shop> homeList) {
		// A shop whose id is already cached is added to the list a second time but replaces the
		// entry in the map, so the list can become longer than the map.
		for(Shop item : homeList) {
			addHomeItem(item);
		}
	}
	
	/** 重置摇一摇数据 */
	public static void resetShakeList(List<Shop> shakeList) {
		SHAKE_ITEMS.clear();
		SHAKE_MAP.clear();
		for(Shop item : shakeList) {
			addShakeItem(item);
		}
	}
	
	/** 重置轮播图数据 */
	public static void resetImageList(List<ShowImage> imageList) {
		IMAGE_ITEMS.clear();
		// Images are copied in the order given and are not indexed by id.
		IMAGE_ITEMS.addAll(imageList);
	}
	
	/** 添加主页item */
	private static void addHomeItem(Shop item) {
		HOME_ITEMS.add(item);
		// put replaces any earlier shop with the same id, so the map keeps the last one.
		HOME_MAP.put(item.id, item);
	}
	
	/** 添加摇一摇item */
	private static void addShakeItem(Shop item) {
		SHAKE_ITEMS.add(item);
		SHAKE_MAP.put(item.id, item);
	}
}
