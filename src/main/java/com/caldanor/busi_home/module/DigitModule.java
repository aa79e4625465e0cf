/*
 * Follows the card-list flow with its own adapter, decoration and default title. Each updateData
 * call sets the title. For a non-empty list it then builds a fresh horizontal list whose clicks go
 * to JumpHelper with the item's position and the type from updateType.
 */
package com.caldanor.busi_home.module;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.DigitItemAdapter;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.widget.DigitItemDecoration;

import java.util.List;

/**
 * 数字达州模块
 */
public class DigitModule extends BaseModule {

    private String mType;

    @Override
    int getLayoutRes() {
        // Shares the card module's layout, so it looks up the same recycler and title ids.
        return R.layout.home_module_cards;
    }

    public DigitModule(HomePageFragment baseFragment) {
        super(baseFragment);
    }

    public void updateData(List<HomePageItemBean> list, String title){
        RecyclerView recyclerView = rootView.findViewById(R.id.home_recommend_recycler);
        TextView titleTv = rootView.findViewById(R.id.home_recommend_title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setText("数字达州");
        }

        // Null or empty input stops after the title is set, and the recycler keeps any earlier
        // adapter.
        if (list == null || list.size() == 0) {
            return;
        }

        DigitItemAdapter adapter = new DigitItemAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(HomePageItemBean bean) {
                // The position is the first index of an equal item in the list captured by this
                // call.
                int position = list.indexOf(bean);
                JumpHelper.setICityBean2Jump("首页_数字达州", bean, mType, position);
            }
        });

        // Passes the last item index; for example, three items give 2.
        DigitItemDecoration decoration = new DigitItemDecoration(context, list.size() - 1);
        // The existing decoration is removed first, so exactly one remains no matter how often
        // updateData runs.
        if (recyclerView.getItemDecorationCount() != 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(decoration);

        // 设置布局管理器
        adapter.setList(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void updateType(String mType) {
        this.mType = mType;
    }
}
