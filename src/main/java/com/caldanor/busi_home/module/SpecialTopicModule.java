/*
 * Lists topic services vertically and offers a see-all control that jumps to a URL. The adapter,
 * the layout and both click handlers are set up once in the constructor. updateData only swaps the
 * data and the link target, which the handlers read at tap time.
 */
package com.caldanor.busi_home.module;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.SpecialTopicAdapter;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;

import java.util.List;

/**
 * 简介: 专题服务
 */
public class SpecialTopicModule extends BaseModule {
    /**
     * The see-all control shows only when there are more items than this; at exactly four it is
     * hidden.
     */
    private static final int MAX_ITEM = 4; // 超过的个数需要展示查看更多按钮
    private String gotoUrl;
    private List<HomePageItemBean> mList;
    private String mType = "common_special_service_click";
    private final SpecialTopicAdapter topicAdapter;
    private final View mShowMore;

    public SpecialTopicModule(HomePageFragment fragment) {
        super(fragment);
        RecyclerView recyclerView = rootView.findViewById(R.id.home_special_topic_recycler);
        mShowMore = rootView.findViewById(R.id.home_special_topic_click_all);
        // Nested scrolling is off so the list scrolls with the enclosing page.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        topicAdapter = new SpecialTopicAdapter(context);
        recyclerView.setAdapter(topicAdapter);
        topicAdapter.setOnItemClickListener(bean -> {
            String title = fragment.getString(R.string.home_tab_title) + "_" + "专题服务";
            // The position is looked up in the list from the last updateData call, giving -1 if
            // the bean is absent.
            int index = mList.indexOf(bean);
            JumpHelper.setICityBean2Jump(title, bean, mType, index);
        });
        mShowMore.setOnClickListener(v -> {
            // A bare IcityBean carrying only the URL is built for the jump. gotoUrl holds whatever
            // updateData stored last, and is null before the first call.
            IcityBean icityBean = new IcityBean();
            icityBean.gotoUrl = gotoUrl;
            ClickHelperUtil.getInstance().doJump(icityBean, false);
        });
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_special_topic;
    }


    public void updateData(List<HomePageItemBean> list, String gotoUrl) {
        if (list == null) return;
        this.mList = list;
        this.gotoUrl = gotoUrl;
        topicAdapter.setData(list);
        // INVISIBLE rather than GONE keeps the control's space in the layout. Example: five items
        // show it, four hide it.
        mShowMore.setVisibility(list.size() > MAX_ITEM ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateType(String mType) {
        this.mType = mType;
    }
}
