/*
 * A dialog that sends taps on its positive and negative views to one listener. The content view
 * must be set before onCreate runs, because onCreate looks up both views by id and fails without
 * them. After that, each tap goes through onClick to the matching listener method.
 */
package com.dg11185.nearshop.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.nearshop.R;

/**
 * 自定义的dialog
 */
public class ShopDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public ShopDialog(Context context) {
        super(context, R.style.ShopDialog);
    }

    public ShopDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view_positive = findViewById(R.id.shop_dialog_positive);
        View view_negative = findViewById(R.id.shop_dialog_negative);
        // Both ids must be in the layout that was already set. Otherwise showing the dialog throws
        // here, rather than leaving a button with no handler.
        if (view_positive == null || view_negative == null) {
            throw new RuntimeException("you must call setContentView before.");
        }
        view_positive.setOnClickListener(this);
        view_negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_dialog_negative:
                // With no listener set, taps are ignored and the dialog stays open, since nothing
                // here dismisses it.
                if (mListener != null) {
                    mListener.onNegativeClick(this);
                }
                break;
            case R.id.shop_dialog_positive:
                if (mListener != null) {
                    mListener.onPositiveClick(this);
                }
                break;
        }
    }

    public static interface OnClickListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }
}
