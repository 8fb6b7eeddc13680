/*
 * Keeps one shared set of addresses in two static views that stay in step: an ordered list for
 * access by position and a SparseArray for lookup by address id. Each method that changes the data
 * updates both views, so the same addresses appear in each.
 */
package com.dg11185.nearshop.data;

import android.util.SparseArray;

import com.dg11185.nearshop.net.bean.Address;

import java.util.ArrayList;
import java.util.List;

public class DataBuilder {
	
	/** 地址数据 */
	public static List<Address> ADDRESS_ARRAY = new ArrayList<Address>();
	public static SparseArray<Address> ADDRESS_MAP = new SparseArray<Address>();
	
	public static void resetAddress() {
		ADDRESS_ARRAY.clear();
		ADDRESS_MAP.clear();
	}
	
	public static void resetAddress(List<Address> addressList) {
		ADDRESS_ARRAY.clear();
		ADDRESS_MAP.clear();
		for(Address address : addressList) {
			ADDRESS_ARRAY.add(address);
			// append is fast when ids come in ascending order and otherwise acts like put, so with
			// a duplicate id the map keeps only the last address while the list keeps both.
			ADDRESS_MAP.append(address.id, address);
		}
	}
	
	/** 移除某一地址 */
	public static Address removeAddress(int position) {
		// A position outside the list throws here, before the map is touched.
		Address address = ADDRESS_ARRAY.remove(position);
		ADDRESS_MAP.remove(address.id);
		return address;
	}
	
	/** 插入某一地址 */
	public static void addAddress(int position, Address address) {
		ADDRESS_ARRAY.add(position, address);
		ADDRESS_MAP.put(address.id, address);
	}
	
	/** 添加某一地址 */
	public static void addAddress(Address address) {
		ADDRESS_ARRAY.add(address);
		ADDRESS_MAP.put(address.id, address);
	}	
}
