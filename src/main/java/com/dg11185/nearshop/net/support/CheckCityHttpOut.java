/*
 * Reads the area response into a version number from "versionCode" and, only when that number is
 * above 0, a list of City beans from "areaList". Callers read them through getCityVersion and
 * getCityList.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the CheckCity-Interface 'common/getAllAreas'.
 */
public class CheckCityHttpOut extends HttpOut
{
	/** 城市版本 */
	private float cityVersion;

	/** 城市列表 */
	private List<City> cityList;

	public float getCityVersion()
	{
		return cityVersion;
	}

	public List<City> getCityList()
	{
		return cityList;
	}

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		cityVersion = (float) data.optDouble("versionCode", 0d);
		// With a version of 0, below 0 or missing, cityList is not assigned, so getCityList
		// returns what an earlier parse left, or null.
		if(cityVersion > 0f)
		{
			JSONArray areaArray = data.optJSONArray("areaList");

			cityList = new ArrayList<City>();
			if(areaArray != null && areaArray.length() > 0)
			{
				for(int i = 0; i < areaArray.length(); i++)
				{
					JSONObject tObj = areaArray.optJSONObject(i);
					City city = new City();
					city.id = tObj.optInt("id");
					city.name = tObj.optString("name");
					String cityCode = tObj.optString("postNum");
					// A JSON null comes back from optString as the text "null"; it maps to null
					// for the codes and to 0 for lat, lng and parent id.
					city.code = cityCode.equals("null") ? null : cityCode;
					String area = tObj.optString("areaNum");
					city.area = area.equals("null") ? null : area;
					String lat = tObj.optString("lat");
					// Other text is parsed as a number, so lat "23.5" gives 23.5, while
					// non-numeric text, including the empty string from a missing key, makes
					// parsing throw NumberFormatException.
					city.lat = lat.equals("null") ? 0 : Double.parseDouble(lat);
					String lng = tObj.optString("lng");
					city.lng = lng.equals("null") ? 0 : Double.parseDouble(lng);
					String pid = tObj.optString("parentId");
					city.pid = pid.equals("null") ? 0 : Integer.parseInt(pid);
					cityList.add(city);
				}
			}
		}
	}
}
