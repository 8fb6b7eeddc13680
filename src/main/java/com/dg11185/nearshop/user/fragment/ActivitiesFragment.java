/*
 * Shows the current city's actions fetched from the server and, on tap, opens WebViewActivity with
 * the item's url and name. The list is kept in a field that survives view recreation, so a fetch
 * starts only while that list is empty. During loading the progress view is the list's empty view;
 * after success or failure the empty view takes its place.
 */
package com.dg11185.nearshop.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.home.ActionAdapter;
import com.dg11185.nearshop.home.WebViewActivity;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Action;
import com.dg11185.nearshop.net.support.GainActionHttpIn;
import com.dg11185.nearshop.net.support.GainActionHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActivitiesFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with ActionAdapter, so adding to it and then calling notifyDataSetChanged refreshes
     * the list.
     */
    private List<Action> actionList = new ArrayList<>();
    private ListView lv_action;
    private View view_progress, view_empty;

    private ActionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activities, container, false);
        lv_action = (ListView) rootView.findViewById(R.id.action_list);
        view_progress = rootView.findViewById(R.id.progress_bar);
        view_empty = rootView.findViewById(R.id.empty_view);

        adapter = new ActionAdapter(getActivity(), actionList);
        lv_action.setAdapter(adapter);
        lv_action.setOnItemClickListener(this);
        // If an earlier fetch failed or returned no items, the list is still empty and a new
        // request is sent.
        if (actionList.size() == 0) {
            gainNetData();
        }
        return rootView;
    }

    private void gainNetData() {
        lv_action.setEmptyView(view_progress);

        GainActionHttpIn in = new GainActionHttpIn();
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        // Only the first page of up to 20 actions is requested; no later pages are loaded.
        in.addData("pageNumber", 1, true);
        in.addData("pageSize", 20, true);
        in.setActionListener(new HttpIn.ActionListener<GainActionHttpOut>() {
            @Override
            public void onSuccess(GainActionHttpOut result) {
                view_progress.setVisibility(View.GONE);
                lv_action.setEmptyView(view_empty);
                // Appends rather than replaces, which relies on the list being empty when the
                // fetch started.
                actionList.addAll(result.getActionList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_progress.setVisibility(View.GONE);
                lv_action.setEmptyView(view_empty);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes actionList directly, in the same order the adapter shows.
        Action action = actionList.get(position);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("action_url", action.url);
        intent.putExtra("action_name", action.name);
        startActivity(intent);
    }
}
