package com.caldanor.icity.message.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.caldanor.comp_user_center.model.MessageBean;

import java.util.List;

/**
 * 消息分类页：每个分类一页，标题为分类名
 */
public class MessageViewPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final MessageBean messageBean;

    public MessageViewPagerAdapter(List<View> pages, MessageBean messageBean) {
        this.pages = pages;
        this.messageBean = messageBean;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MessageBean.MessageTypeBean type = messageBean.getCityMsgTypeList().get(position);
        return type.getModule_name();
    }
}
