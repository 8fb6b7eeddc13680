/*
 * Phone-binding screen hosted by BindTelActivity, where the user enters a phone number, requests a
 * verification code and commits once a code is typed. Both buttons share onClick, which validates
 * the phone first. The code button then posts GainCodeHttpIn, while the commit button hands over
 * to the host with check(2). onAttach must have run so that the host reference is set.
 */
package com.dg11185.nearshop.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpOut;
import com.dg11185.nearshop.user.BindTelActivity;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class BindCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; the cast throws ClassCastException if this fragment is
     * attached to any other activity.
     */
    private BindTelActivity activity;
    private EditText et_tel, et_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_code, container, false);

        et_tel = (EditText) rootView.findViewById(R.id.bind_tel);
        et_code = (EditText) rootView.findViewById(R.id.bind_code);
        rootView.findViewById(R.id.bind_gain_code).setOnClickListener(this);
        rootView.findViewById(R.id.bind_code_commit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The phone is validated for both buttons; only the commit path also requires a non-empty
        // trimmed code.
        String tel = et_tel.getText().toString().trim();
        if (tel.length() == 0) {
            Tools.showToast("手机号为空");
        } else if (!Tools.checkTel(tel)) {
            Tools.showToast("请输入正确的手机号");
        } else if (v.getId() == R.id.bind_gain_code) {
            gainCode(tel);
        } else if (et_code.getText().toString().trim().length() == 0) {
            Tools.showToast("验证码为空");
        } else {
            activity.check(2);
        }
    }

    private void gainCode(String tel) {
        GainCodeHttpIn in = new GainCodeHttpIn();
        in.addData("mobilePhone", tel, true);
        in.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
            @Override
            public void onSuccess(GainCodeHttpOut result) {
                Tools.showToast("验证码已发送，请查收");
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onAttach(Activity context) {
        activity = (BindTelActivity) context;
        super.onAttach(context);
    }
}
