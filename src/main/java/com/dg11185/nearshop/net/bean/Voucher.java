package com.dg11185.nearshop.net.bean;

import java.io.Serializable;

public class Voucher implements Serializable
{
	public String code;	 //代金券编号
	
	public String name;  //代金券名称
	
	public int price;    // 抵用金额
	
	/**
	 * Parsers set this true only when the server sends 1.
	 */
	public boolean available; //当前订单可用标识，0-不可用(默认),1-可用
	
	public String desc;    //描述
	
	public String startTime;  //生效时间
	
	public String endTime; //失效时间
	
	public int status;     // 状态（-1-全部，1-使用中,2-过期,3-已使用）
	
	public int gainType;   //获券方式（1-下单赠送,2-广告领取,3-后台赠送,4-会员活动,5-抽奖,6-现场活动）
	
	public boolean justMobileUse;   //是否手机端专用 0-否,1-仅手机端使用
	
	/**
	 * Read with optDouble, so it is NaN when amountLimit is absent.
	 */
	public float minUseMoney;     // 满足优惠券满足金额满多少
	
	public int groupId;  //使用团购的ID
	
	public String groupName;
	
	public String useTime;   //使用时间
}
