package com.caldanor.busi_home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.callback.OnItemClickListener;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

/**
 * 区县服务卡片：每行两张卡片（图标+名称），点卡片回调该条目
 */
public class RegionCardLayout extends LinearLayout {
    private static final int COLUMNS = 2;
    private OnItemClickListener listener;

    public RegionCardLayout(Context context) {
        this(context, null);
    }

    public RegionCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<HomePageItemBean> list) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            HomePageItemBean bean = list.get(i);
            View card = LayoutInflater.from(getContext()).inflate(R.layout.home_layout_region_card, row, false);
            ((TextView) card.findViewById(R.id.tv_region_name)).setText(bean.name);
            PictureUtils.loadPictureIntoView(getContext(), bean.imageUrl, (ImageView) card.findViewById(R.id.iv_region_icon), R.drawable.square_icon_default);
            card.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(bean);
                }
            });
            row.addView(card, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
