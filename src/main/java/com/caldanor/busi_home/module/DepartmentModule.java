/*
 * Shows department-service items in a two-column grid, with a show-more control that opens
 * CardsMoreActivity with the full list. The constructor wires the grid, the adapter and both click
 * handlers once. updateData later supplies the list. Both handlers read mList, so they rely on
 * updateData having already received a non-null list.
 */
package com.caldanor.busi_home.module;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.CardsMoreActivity;
import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.DepartmentAdapter;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.widget.DepartmentItemDecoration;

import java.util.List;

/**
 * 部门服务模块
 */
public class DepartmentModule extends BaseModule {
    /**
     * The show-more control appears only when there are more items than this; for example, 5 items
     * show it and 4 do not.
     */
    private static final int MAX_ITEM = 4;

    private final DepartmentAdapter topicAdapter;
    private String mType = "common_special_service_click";
    private final View mShowMore;
    private final TextView mTitleTv;
    private List<HomePageItemBean> mList;

    public DepartmentModule(HomePageFragment fragment) {
        super(fragment);
        RecyclerView topicRecycler = rootView.findViewById(R.id.home_special_topic_recycler);
        mShowMore = rootView.findViewById(R.id.home_special_topic_click_all);
        mTitleTv = rootView.findViewById(R.id.home_special_topic_title);
        ViewCompat.setNestedScrollingEnabled(topicRecycler, false);
        DepartmentItemDecoration topicItemDecoration = new DepartmentItemDecoration(context);
        topicRecycler.addItemDecoration(topicItemDecoration);
        topicRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        topicAdapter = new DepartmentAdapter(context);
        topicRecycler.setAdapter(topicAdapter);
        topicAdapter.setOnItemClickListener(item -> {
            String currentPageId = fragment.getString(R.string.home_tab_title) + "_部门服务";
            // The position is the index of the first equal item in the stored list.
            int position = mList.indexOf(item);
            JumpHelper.setICityBean2Jump(currentPageId, item, mType, position);
        });
        mShowMore.setOnClickListener(v -> {
            Intent intent = new Intent(context, CardsMoreActivity.class);
            intent.putExtra("title", "部门服务");
            // The list reaches the activity through a static field rather than the intent, so it
            // is assigned just before the activity starts.
            CardsMoreActivity.list = mList;
            context.startActivity(intent);
        });
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_special_topic;
    }

    /**
     * 设置数据
     */
    public void updateData(List<HomePageItemBean> list, String title) {
        // A null list is ignored, and the previous data and title stay.
        if (list != null) {
            this.mList = list;
            if (!TextUtils.isEmpty(title)) {
                mTitleTv.setText(title);
            }
            topicAdapter.setData(list);
            // INVISIBLE rather than GONE keeps the control's space in the layout.
            mShowMore.setVisibility((list.size() > MAX_ITEM) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateType(String mType) {
        this.mType = mType;
    }
}
