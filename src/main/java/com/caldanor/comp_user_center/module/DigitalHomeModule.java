/*
 * Builds a single-row grid of digital-home entries and forwards taps on them to JumpHelper. The
 * constructor inflates the layout, sets a grid with one column per entry and attaches a
 * NumHomeAdapter that reports clicks back to this class; callers read the view through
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
import com.caldanor.comp_user_center.module.adapter.NumHomeAdapter;

import java.util.ArrayList;

public class DigitalHomeModule implements NumHomeAdapter.NumHomeItemClickListener {

    private View rootView;
    private RecyclerView mRecyclerView;
    private NumHomeAdapter mAdapter;
    protected Context context;

    int getLayoutRes() {
        return R.layout.user_center_num_home;
    }

    /**
     * With an empty list nothing is inflated and rootView stays null, so getModuleView returns
     * null; a null list throws on size().
     */
    public DigitalHomeModule(ViewGroup mParent, ArrayList<FuncItemBean> list) {
        if (list.size() == 0)
            return;
        context = mParent.getContext();
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), mParent, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_mine_self_info);
        // One column per entry, so four entries give four equal columns in one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, list.size()));
        mAdapter = new NumHomeAdapter(mRecyclerView);
        mAdapter.setList(list);
        mAdapter.setAdapterEventListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public View getModuleView() {
        return rootView;
    }

    @Override
    public void onNumHomeItemClickListener(FuncItemBean bean, int position) {
        // The jump gets the tapped bean and its position, with empty strings for the other two
        // arguments.
        JumpHelper.setICityBean2Jump("", bean, "", position);
    }

}
