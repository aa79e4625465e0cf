/*
 * Shows activity-zone items in a two-column grid under a title. The RecyclerView is set up once,
 * and later calls only replace the adapter's list. updateType must come before the first
 * updateData, because the type is read only when the adapter is created.
 */
package com.caldanor.busi_home.module;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.RecommendItemNewAdapter;
import com.caldanor.busi_home.model.HomePageItemBean;

import java.util.ArrayList;

/**
 * 简介: 活动专区
 */
public class OperationServiceModule extends BaseModule {
    /**
     * Given to the adapter when it is created. Later changes do not reach an existing adapter.
     */
    private String mType;
    public static final int SPAN_COUNT = 2;
    private RecommendItemNewAdapter hotServiceAdapter;

    @Override
    int getLayoutRes() {
        return R.layout.home_layout_cards;
    }

    public OperationServiceModule(HomePageFragment fragment) {
        super(fragment);
        // The shared card layout's more control is hidden for this module.
        rootView.findViewById(R.id.cards_more).setVisibility(View.GONE);
    }

    public void updateData(ArrayList<HomePageItemBean> data, String title) {
        // Null data leaves the previous items and title in place.
        if (data == null) return;
        final RecyclerView rv_serviceHotContent = (RecyclerView) (rootView.findViewById(R.id.cards_recyclerView));
        View titleView = rootView.findViewById(R.id.cards_title);
        if (titleView instanceof TextView) {
            // A null or empty title falls back to the module's fixed default name.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) titleView).setText(title);
            } else {
                ((TextView) titleView).setText("活动专区");
            }
        }

        // A missing adapter marks first-time setup, so the layout manager and adapter are created
        // only once per view.
        if (rv_serviceHotContent.getAdapter() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT);
            rv_serviceHotContent.setLayoutManager(layoutManager);
            rv_serviceHotContent.setHasFixedSize(true);
            rv_serviceHotContent.setNestedScrollingEnabled(false);
            hotServiceAdapter = new RecommendItemNewAdapter(mType);
            rv_serviceHotContent.setAdapter(hotServiceAdapter);
        }
        // Every call replaces the whole list and redraws all items.
        hotServiceAdapter.setList(data);
        hotServiceAdapter.notifyDataSetChanged();
    }


    public void updateType(String mType) {
        this.mType = mType;
    }
}
