/*
 * Holds one delivery address and offers three ways to copy one, plus ordering by orderNum. clone
 * makes a shallow copy of every field, orderNum included. The copy constructor copies every field
 * except orderNum, which is left at 0. setAddress overwrites everything except id and orderNum, so
 * an existing record keeps its identity and position while taking another address's contents.
 */
package com.dg11185.nearshop.net.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 用于保存地址信息
 */
public class Address implements Cloneable, Comparable<Address>, Serializable {
    //地址id
    public int id;
    //收货人名字
    public String userName;
    //收货人手机号
    public String userTel;
    //省级地址
    public String province;
    //市级地址
    public String city;
    //县或地区级地址
    public String county;
    //详细地址
    public String detail;
    //地区编号ID
    public String areaNum;
    //邮政编码
    public String postCode;
    //备注信息【配送说明】
    public String remark;
    //是否为默认收货地址
    public boolean isDefault;

    @Override
    public Address clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is, so the copy and the original share the same String
        // instances.
        return (Address) super.clone();
    }

    public Address() {
    }

    /**
     * orderNum is not copied, so a copy made this way sorts as 0 until its orderNum is set.
     */
    public Address(Address clone) {
        id = clone.id;
        userName = clone.userName;
        userTel = clone.userTel;
        province = clone.province;
        city = clone.city;
        county = clone.county;
        detail = clone.detail;
        areaNum = clone.areaNum;
        postCode = clone.postCode;
        remark = clone.remark;
        isDefault = clone.isDefault;

    }

    /**
     * Leaves id untouched, so editing a saved address through this keeps the server id it was
     * loaded with.
     */
    public void setAddress(Address address) {
        this.userName = address.userName;
        this.userTel = address.userTel;
        this.province = address.province;
        this.city = address.city;
        this.county = address.county;
        this.detail = address.detail;
        this.areaNum = address.areaNum;
        this.postCode = address.postCode;
        this.remark = address.remark;
        this.isDefault = address.isDefault;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id).append("\n");
        builder.append("userName:").append(userName).append("\n");
        builder.append("userTel:").append(userTel).append("\n");
        builder.append("province:").append(province).append("\n");
        builder.append("city:").append(city).append("\n");
        builder.append("county:").append(county).append("\n");
        builder.append("detail:").append(detail).append("\n");
        builder.append("areaNum:").append(areaNum).append("\n");
        builder.append("postCode:").append(postCode).append("\n");
        builder.append("remark:").append(remark).append("\n");
        builder.append("isDefault:").append(isDefault).append("\n");
        return builder.toString();
    }

    @Override
    public int compareTo(@NonNull Address another) {
        // Ascending order by orderNum: for example, 3 compared with 1 returns 2, so the address
        // numbered 3 sorts after the one numbered 1.
        return orderNum - another.orderNum;
    }

    // 排序序号
    public int orderNum;
}
