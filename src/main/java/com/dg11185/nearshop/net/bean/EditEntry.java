/*
 * Serializable description of one editable input: its label, numeric input-type code and hint
 * text.
 */
package com.dg11185.nearshop.net.bean;

import java.io.Serializable;

public class EditEntry implements Serializable{

    // 提示文字
    public String tip;

    // 输入要求
    public int inputType;

    // 输入提示
    public String hint;

}
