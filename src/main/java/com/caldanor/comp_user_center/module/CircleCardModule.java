/*
 * Builds a one-row card of circle entries from a FuncItemBean list and sends taps on any entry to
 * JumpHelper. The constructor inflates the layout, sizes a grid to the list and attaches a
 * MineInfoAdapter with this class as its click listener; callers then take the result from
 * getModuleView.
 */
package com.caldanor.comp_user_center.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.comp_user_center.mine.JumpHelper;
import com.caldanor.comp_user_center.module.adapter.MineInfoAdapter;

import java.util.ArrayList;

/**
 * 圈子卡片模版
 */
public class CircleCardModule implements MineInfoAdapter.MineInfoItemClickListener {

    private View rootView;
    private RecyclerView mRecyclerView;
    private MineInfoAdapter mAdapter;
    protected Context context;

    int getLayoutRes() {
        return R.layout.user_center_mine_self_info;
    }

    /**
     * An empty list returns early and leaves every field null, so getModuleView then returns null;
     * a null list throws on size().
     */
    public CircleCardModule(ViewGroup mParent, ArrayList<FuncItemBean> list) {
        if (list.size() == 0)
            return;
        context = mParent.getContext();
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), mParent, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_mine_self_info);
        // The span count equals the number of entries, so all of them share one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, list.size()));
        mAdapter = new MineInfoAdapter(mRecyclerView);
        mAdapter.setList(list);
        mAdapter.setAdapterEventListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public View getModuleView() {
        return rootView;
    }

    @Override
    public void onMineInfoClickListener(FuncItemBean bean, int position) {
        // The tapped entry and its position are passed on with empty strings for the other two
        // arguments.
        JumpHelper.setICityBean2Jump("",bean,"",position);
    }

}
