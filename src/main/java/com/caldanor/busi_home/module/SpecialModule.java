/*
 * Shows featured-zone items in a two-column grid where the first two items span the full width.
 * Its header control opens TSMoreActivity with the full item list. Each updateData call builds a
 * new adapter and layout manager from the given ServiceBean.
 */
package com.caldanor.busi_home.module;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.TSMoreActivity;
import com.caldanor.busi_home.adapter.SpecialItemAdapter;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.TSDecoration;
import com.caldanor.icity.base.NoDoubleClickListener;

/**
 * 简介: 特色专区
 */
public class SpecialModule extends BaseModule {

    @Override
    int getLayoutRes() {
        return R.layout.home_module_special;
    }

    public SpecialModule(HomePageFragment fragment) {
        super(fragment);
    }

    public void updateData(final ServiceBean serviceBean, String title) {
        // These are the same view ids that RecommendModule looks up.
        RecyclerView recyclerView = rootView.findViewById(R.id.home_recommend_recycler);
        TextView titleView = rootView.findViewById(R.id.home_recommend_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // With no items the title still updates, but the grid and the more listener keep whatever
        // an earlier call set.
        if (serviceBean == null || serviceBean.getLowerList() == null || serviceBean.getLowerList().size() == 0) {
            return;
        }
        // The list goes to TSMoreActivity through its static field before startActivity. The title
        // extra is always the fixed zone name, not the title argument.
        rootView.findViewById(R.id.home_recommend_click).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(context, TSMoreActivity.class);
                intent.putExtra("title", "特色专区");
                TSMoreActivity.list = serviceBean.getLowerList();
                context.startActivity(intent);
            }
        });

        SpecialItemAdapter adapter = new SpecialItemAdapter(context);
        adapter.setList(serviceBean.getLowerList());
        GridLayoutManager ControlGridLayoutManager = new GridLayoutManager(context, 2);
        ControlGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 1 take both spans, so each fills its own row; from position 2
                // on, items pair up. Five items give the rows {0}, {1}, {2,3}, {4}.
                if (position == 0 || position == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(ControlGridLayoutManager);
        // The decoration is added only once, so repeated updates do not stack spacing.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new TSDecoration(context, 2));
        recyclerView.setAdapter(adapter);

    }
}
