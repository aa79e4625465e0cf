/*
 * Fills a horizontal card list and its title. Each updateData call builds a new adapter and
 * decoration from the given items. Clicks go to JumpHelper with the item's list position and the
 * type set by updateType.
 */
package com.caldanor.busi_home.module;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.CardsItemAdapter;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.widget.CardItemDecoration;

import java.util.List;

public class CardsModule extends BaseModule {

    private String mType;

    @Override
    int getLayoutRes() {
        return R.layout.home_module_cards;
    }

    public CardsModule(HomePageFragment baseFragment) {
        super(baseFragment);
    }

    public void updateData(List<HomePageItemBean> list, String title){
        RecyclerView recyclerView = rootView.findViewById(R.id.home_recommend_recycler);
        TextView titleTv = rootView.findViewById(R.id.home_recommend_title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            // A blank or null title falls back to this default label.
            titleTv.setText("热门活动");
        }

        // For a null or empty list the method returns after setting the title, and any earlier
        // cards stay on screen.
        if (list == null || list.size() == 0) {
            return;
        }

        CardsItemAdapter adapter = new CardsItemAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(HomePageItemBean bean) {
                // indexOf returns the first equal item, so when the list has duplicates the
                // reported position is that of the first match.
                int position = list.indexOf(bean);
                JumpHelper.setICityBean2Jump("首页_热门活动", bean, mType, position);
            }
        });

        // The decoration receives the last item index; for example, five cards give 4.
        CardItemDecoration decoration = new CardItemDecoration(context, list.size() - 1);
        // The previous decoration is removed first, so repeated updates never stack spacing and
        // only one decoration is kept.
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
