/*
 * Shows one commit button and, when it is tapped, passes the value 1 to the hosting
 * BindTelActivity's check method, so the host activity decides what happens next.
 */
package com.dg11185.nearshop.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.nearshop.R;
import com.dg11185.nearshop.user.BindTelActivity;

public class BindTypeFragment extends Fragment implements View.OnClickListener {
    private BindTelActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_type, container, false);

        rootView.findViewById(R.id.bind_type_commit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_type_commit:
                activity.check(1);
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        // The host must be a BindTelActivity, or this cast throws; onClick relies on the stored
        // reference.
        activity = (BindTelActivity) context;
        super.onAttach(context);
    }
}
