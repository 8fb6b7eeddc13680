/*
 * Holds a deal's usage rules as strings and turns them into display text. The three date getters
 * fall back to "暂无" when their field is null or empty, and getUseRule joins the non-empty rule
 * fields into one multi-line string.
 */
package com.dg11185.nearshop.net.bean;

/**
 * 使用规则实体类.
 */
public class UseRule
{
	/** 使用规则ID */
	public int id;
	
	/** 有效期 */
	public String validDate;
	
	/** 使用时间，在有效期内，每天的时间 */
	public String validTime;
	
	/** 过期日期 */
	public String invalidDate;

	/** 可预约 */
	public String appointment;

	/** 包厢 */
	public String room;

	/** 接待人数 */
	public String services;

	/** 限制使用 */
	public String restriction;

	/** 超额费用 */
	public String extraCost;

	/** 预订须知 */
	public String notice;
	
	/** 是否可打包带走 */
	public String takeaway;
	
	public String getValidDate()
	{
		return validDate == null || validDate.length() == 0 ? "暂无" : validDate;
	}
	
	public String getValidTime()
	{
		return validTime == null || validTime.length() == 0 ? "暂无" : validTime;
	}
	
	public String getInvalidDate()
	{
		return invalidDate == null || invalidDate.length() == 0 ? "暂无" : invalidDate;
	}
	
	/**
	 * 获取使用规则.
	 * 
	 * @return 使用规则
	 */
	public String getUseRule()
	{
		// Fields are appended in a fixed order, services first and takeaway last, each followed by
		// a newline; null or empty ones are skipped.
		StringBuilder builder = new StringBuilder();
		
		if(services != null && services.length() > 0)
		{
			builder.append(services).append("\n");
		}
		
		if(appointment != null && appointment.length() > 0)
		{
			builder.append(appointment).append("\n");
		}
		
		if(restriction != null && restriction.length() > 0)
		{
			builder.append(restriction).append("\n");
		}
		
		if(extraCost != null && extraCost.length() > 0)
		{
			builder.append(extraCost).append("\n");
		}
		
		if(notice != null && notice.length() > 0)
		{
			builder.append(notice).append("\n");
		}
		
		if(room != null && room.length() > 0)
		{
			builder.append(room).append("\n");
		}

		if(takeaway != null && takeaway.length() > 0)
		{
			builder.append(takeaway).append("\n");
		}
		
		String useRule;
		if(builder.length() > 0)
		{
			// Drops the newline after the last field, then turns each <br>, <br/> or <br /> into a
			// newline; for example "a<br/>b\n" becomes "a\nb".
			builder.deleteCharAt(builder.length() - 1);
			useRule = builder.toString().replaceAll("<br\\s{0,1}/?>", "\n");
		}
		else
		{
			// With every field empty, the result is the same placeholder the date getters use.
			useRule = "暂无";
		}
		
		return useRule;
	}
}
