/*
 * Subclass of the platform ProgressDialog that adds nothing beyond its Context constructor.
 */
package com.dg11185.nearshop.ui;

import android.content.Context;

/**
 * 下载进度对话框
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
