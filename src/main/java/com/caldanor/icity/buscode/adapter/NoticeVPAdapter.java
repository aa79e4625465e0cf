/*
 * Pages through a list of banner items, each shown as an image that opens the item's target when
 * tapped. instantiateItem inflates a page, loads imageUrl with a default drawable, attaches a
 * click listener and adds the view to the container. destroyItem removes that view again, and
 * isViewFromObject uses the page view itself as the page key. setICityBean2Jump copies the item
 * and its detail into an IcityBean marked as internal and hands it to ClickHelperUtil for
 * navigation.
 */
package com.caldanor.icity.buscode.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class NoticeVPAdapter extends PagerAdapter {
    private static final String TAG = "NoticeVPAdapter";
    /**
     * Held by reference, not copied; getCount reads its size and gives 0 when it is null.
     */
    private List<CodeItemBean.ItemBean> bannerList;
    private Context mContext;

    public NoticeVPAdapter(List<CodeItemBean.ItemBean> mBannerList, Context context) {
        bannerList = mBannerList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return bannerList == null ? 0 : bannerList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final CodeItemBean.ItemBean itemBean = bannerList.get(position);
        // Inflated without a parent; the view is attached by the addView call below.
        View noticeView = LayoutInflater.from(mContext).inflate(R.layout.bus_item_notice, null);
        ImageView picture = noticeView.findViewById(R.id.app_icon_item);
        picture.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tap passes fixed fromPage and action-code strings along with this page's
                // position.
                setICityBean2Jump("通达码", itemBean, "icon_box_new_type_click", position);
            }
        });

        PictureUtils.loadPictureIntoView(mContext, itemBean.imageUrl, picture, R.drawable.icity_default);
        container.addView(noticeView);
        return noticeView;
    }

    /**
     * 准备好跳转需要的数据信息
     *
     * @param fromPage
     * @param detail
     * @param actionCode
     */
    public void setICityBean2Jump(String fromPage, CodeItemBean.ItemBean detail, String actionCode, int position) {
        // Every field except the name is read from the item or its detail, so detail.detail must
        // be present.
        IcityBean iCityBean2Jump = new IcityBean();
        iCityBean2Jump.setType(detail.type);
        iCityBean2Jump.setCode(detail.detail.code);
        iCityBean2Jump.setGotoUrl(detail.detail.gotoUrl);
        iCityBean2Jump.setIsShare(detail.detail.isShare);
        iCityBean2Jump.setLevel(detail.detail.level);
        // The name is set only for a non-empty title; otherwise the bean keeps whatever name it
        // starts with.
        if (!TextUtils.isEmpty(detail.title)) {
            iCityBean2Jump.setName(detail.title);
        }
        iCityBean2Jump.setDescription(detail.detail.description);
        iCityBean2Jump.setId(detail.detail.id);
        iCityBean2Jump.setImgUrl(detail.imageUrl);
        iCityBean2Jump.setSecurity(detail.detail.security);
        iCityBean2Jump.setFromPage(fromPage);
        iCityBean2Jump.isSupportShortcut = detail.detail.isSupportShortcut;
        iCityBean2Jump.isShowTopTitle = detail.detail.isShowTopTitle;
        // appType is always "internal", whatever the item holds.
        iCityBean2Jump.appType = "internal";
        iCityBean2Jump.comment = detail.comment;
        iCityBean2Jump.levelJson = detail.detail.levelJson;
        iCityBean2Jump.hintJson = detail.detail.hintJson;

        ClickHelperUtil.getInstance().doJump(iCityBean2Jump, false);


    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Casts the key back to the view that instantiateItem added and removes it from the
        // container.
        container.removeView((View) object);
    }
}
