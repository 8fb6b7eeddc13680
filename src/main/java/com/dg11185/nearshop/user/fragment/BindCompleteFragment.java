/*
 * Completion screen of the binding flow; its only button finishes the host activity, not just this
 * fragment.
 */
package com.dg11185.nearshop.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.nearshop.R;

public class BindCompleteFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_complete, container, false);

        rootView.findViewById(R.id.bind_complete_commit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_complete_commit:
                getActivity().finish();
                break;
        }
    }
}
