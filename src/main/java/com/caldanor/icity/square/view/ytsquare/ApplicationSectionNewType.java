/*
 * Renders one titled group of app shortcuts inside a sectioned RecyclerView, switching between a
 * normal mode where tapping an item opens the app and an editing mode where each item shows a
 * delete icon. The section reports one more content position than it has items; that trailing slot
 * becomes an empty placeholder while editing if the group is still under its app limit, and is
 * hidden otherwise. Views carry their list position as an Integer tag set at bind time, and the
 * two shared click listeners read that tag back to find the item in squareBean.list. Deletions and
 * header edit-button taps are handed to a RemoveFromCollectionListener, which has to be set before
 * the header's edit button can be tapped.
 */
package com.caldanor.icity.square.view.ytsquare;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.view.BadgeView;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.square.R;
import com.caldanor.icity.square.model.SquareBean;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class ApplicationSectionNewType extends StatelessSection {

    private int type;
    private Context context;
    private SquareBean squareBean;
    /**
     * Single launch descriptor reused for every tap; ItemOnClickListener overwrites each field it
     * uses before every jump, so values from the previously tapped item are replaced.
     */
    private IcityBean mIcityBean;
    /**
     * One listener instance of each kind is shared by every bound view; they tell items apart only
     * by the view's tag.
     */
    private DeleteOnClickListener deleteOnClickListener;
    private ItemOnClickListener itemOnClickListener;
    /**
     * Read only while binding, so changing it has no visible effect until the adapter rebinds this
     * section.
     */
    private boolean isEditing = false;

    public void setRemoveFromCollectionListener(RemoveFromCollectionListener removeFromCollectionListener) {
        this.removeFromCollectionListener = removeFromCollectionListener;
    }

    private RemoveFromCollectionListener removeFromCollectionListener;
    /**
     * Unread counts looked up by fixed app code in onBindItemViewHolder, using slots 0 to 3; when
     * null, no badge is configured at all.
     */
    private int[] messageCount;

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    /**
     * The item layout is used for every content position, including the trailing placeholder slot;
     * the header layout holds the title and the edit controls.
     */
    public ApplicationSectionNewType(Context context, SquareBean squareBean, int[] messageCount,int type) {
        super(new SectionParameters.Builder(R.layout.sq_section_application_item)
                .headerResourceId(R.layout.sq_application_header)
                .build());
        this.context = context;
        this.squareBean = squareBean;
        this.messageCount = messageCount;
        mIcityBean = new IcityBean();
        deleteOnClickListener = new DeleteOnClickListener();
        itemOnClickListener = new ItemOnClickListener();
        this.type = type;
    }

    /**
     * Only attached in editing mode, to the delete icon; it maps the icon's tag back to the item
     * and forwards it, and does nothing when no listener has been set.
     */
    private class DeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (removeFromCollectionListener != null) {
                // The tag holds the position stored when this view was last bound, so the list
                // must not be reordered or shrunk without a rebind.
                int position = (int) v.getTag();
                SquareBean.SquareItemBean itemBean = squareBean.list.get(position);
                removeFromCollectionListener.removeFromCollectionFromSection(itemBean);
            }
        }
    }

    /**
     * Only attached in normal mode: records the tap in local app history for logged-in users,
     * copies the item into mIcityBean and asks ClickHelperUtil to open it.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            SquareBean.SquareItemBean itemBean = squareBean.list.get(position);
            if (LoginUtil.getInstance().isLogin()) {
                ICityDbOperate.getInstance().AppHistoryInsert(itemBean.id);
            }
            // Only native and web keep their own value; app and any unknown string both launch as
            // app. Switching on a null type throws a NullPointerException.
            switch (itemBean.type) {
                case "native":
                    mIcityBean.setType("native");
                    break;
                case "app":
                    mIcityBean.setType("app");
                    break;
                case "web":
                    mIcityBean.setType("web");
                    break;
                default:
                    mIcityBean.setType("app");
                    break;
            }

            mIcityBean.setCode(itemBean.code);
            mIcityBean.setGotoUrl(itemBean.gotoUrl);
            mIcityBean.setIsShare(itemBean.isShare);
            mIcityBean.setLevel(itemBean.level);
            mIcityBean.setName(itemBean.name);
            mIcityBean.setDescription(itemBean.description);
            mIcityBean.setId(itemBean.id);
            mIcityBean.setImgUrl(itemBean.imgUrl);
            // The share URL is always cleared rather than copied from the item.
            mIcityBean.setShareUrl("");
            mIcityBean.isSupportShortcut = itemBean.isSupportShortcut;
            mIcityBean.setSecurity(itemBean.security);
            mIcityBean.isShowTopTitle = itemBean.isShowTopTitle;
            mIcityBean.appType = itemBean.appType;
            mIcityBean.disableTip = itemBean.tip;
            mIcityBean.setLevelJson(itemBean.levelJson);
            mIcityBean.setHintJson(itemBean.hintJson);
            ClickHelperUtil mClickHelperUtil = ClickHelperUtil.getInstance();
            CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();
            markPointBean.setType("");
            markPointBean.setName(itemBean.name);
            markPointBean.setId(String.valueOf(itemBean.id));
            markPointBean.setCode(itemBean.code);
            mClickHelperUtil.doJumpWithCheck(mIcityBean, "", false);
        }
    }


    @Override
    public int getContentItemsTotal() {
        // One extra position beyond the items: with 3 items this returns 4, and position 3 is the
        // placeholder slot handled in onBindItemViewHolder.
        return squareBean.list.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.titleTextView.setText(squareBean.name);
        headerHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromCollectionListener.callClickFromAppSection();
            }
        });

        // While editing, the hint replaces the edit button, so the button cannot be tapped again
        // until editing ends and the header is rebound.
        if (isEditing){//现在是编辑状态
            headerHolder.editTip.setVisibility(View.VISIBLE);
            headerHolder.editBtn.setVisibility(View.GONE);
        }else {
            headerHolder.editTip.setVisibility(View.GONE);
            headerHolder.editBtn.setVisibility(View.VISIBLE);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView editBtn;
        private TextView editTip;

        public HeaderViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.text_view_title);
            editBtn = view.findViewById(R.id.square_edit);
            editTip = view.findViewById(R.id.square_edit_tip);
        }
    }

    /**
     * Non-static so it can build its BadgeView from the section's context; every content position,
     * the placeholder included, uses this holder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemRelativeLayout;
        private ImageView iconImageView;
        private TextView labelTextView;
        private ImageView labelImageView;
        private TextView nameTextView;
        private ImageView addImageView;
        private BadgeView badgeView;
        private RelativeLayout emptymageView;//编辑状态下的占位图片

        public ItemViewHolder(View view) {
            super(view);
            itemRelativeLayout = view.findViewById(R.id.relative_layout_item);
            iconImageView = view.findViewById(R.id.image_view_icon);
            labelImageView = view.findViewById(R.id.image_view_label);
            nameTextView = view.findViewById(R.id.text_view_name);
            addImageView = view.findViewById(R.id.image_view_add);
            emptymageView = view.findViewById(R.id.relative_layout_empty);
            // The badge is created here but only attached to a view later, through setTargetView
            // during a normal-mode bind.
            badgeView = new BadgeView(context);
            labelTextView = view.findViewById(R.id.tv_application_label);
        }


    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // Editing branch: badges are hidden, items become grey non-clickable tiles with a delete
        // icon, and the method returns before any normal-mode code runs.
        if (isEditing){//编辑状态
            itemViewHolder.badgeView.setVisibility(View.GONE);
            // appCount is parsed on every edit-mode bind as the group's item limit, so it must
            // hold an integer string or parseInt throws.
            int maxCount = Integer.parseInt(squareBean.appCount);
            int nowCount = squareBean.list.size();
            // Example: 5 items and appCount 8 give positions 0 to 5; position 5 shows the empty
            // placeholder because 5 < 8, while with 8 items the slot at position 8 hides both
            // views.
            if (position == nowCount){//占位
                if (nowCount < maxCount){
                    itemViewHolder.emptymageView.setVisibility(View.VISIBLE);
                    itemViewHolder.itemRelativeLayout.setVisibility(View.GONE);
                }else {
                    itemViewHolder.emptymageView.setVisibility(View.GONE);
                    itemViewHolder.itemRelativeLayout.setVisibility(View.GONE);
                }
            }else if (position < squareBean.list.size()){

                //编辑部分
                SquareBean.SquareItemBean squareItemBean = squareBean.list.get(position);
                if (squareItemBean != null) {
                    PictureUtils.loadPictureIntoViewAndDefaut(context, squareItemBean.imgUrl, itemViewHolder.iconImageView, R.drawable.icity_default, R.drawable.icity_default);
                    itemViewHolder.nameTextView.setText(squareItemBean.name);

                    // Label precedence: a non-empty iconUrl wins and is loaded as an image;
                    // otherwise a non-empty iconContent is shown as text; with neither, both label
                    // views are hidden.
                    if (TextUtils.isEmpty(squareItemBean.iconUrl)) {
                        if (TextUtils.isEmpty(squareItemBean.iconContent)) {
                            itemViewHolder.labelImageView.setVisibility(View.GONE);
                            itemViewHolder.labelTextView.setVisibility(View.GONE);
                        } else {
                            itemViewHolder.labelImageView.setVisibility(View.GONE);
                            itemViewHolder.labelTextView.setVisibility(View.VISIBLE);
                            itemViewHolder.labelTextView.setText(squareItemBean.iconContent);
                        }
                    } else {
                        itemViewHolder.labelImageView.setVisibility(View.VISIBLE);
                        itemViewHolder.labelTextView.setVisibility(View.GONE);
                        PictureUtils.loadPictureIntoViewAndDefaut(context, squareItemBean.iconUrl, itemViewHolder.labelImageView, R.drawable.square_icon_default, R.drawable.square_icon_default);
                    }
                }

                // These settings run even when the item is null, so a recycled holder does not
                // keep its normal-mode look.
                itemViewHolder.emptymageView.setVisibility(View.GONE);
                itemViewHolder.itemRelativeLayout.setVisibility(View.VISIBLE);

                itemViewHolder.itemRelativeLayout.setBackgroundResource(R.color.color_F4F4F4);
                // Clearing clickable stops a listener left over from a normal-mode bind from
                // firing; the delete icon is the only control that reacts here.
                itemViewHolder.itemRelativeLayout.setClickable(false);

                itemViewHolder.addImageView.setVisibility(View.VISIBLE);
                // The tag and the shared listener together let DeleteOnClickListener find the item
                // at this position.
                itemViewHolder.addImageView.setTag(position);
                itemViewHolder.addImageView.setImageResource(R.drawable.collection_del);
                itemViewHolder.addImageView.setOnClickListener(deleteOnClickListener);
            }
            return;
        }

        if (position < squareBean.list.size()) {
            final SquareBean.SquareItemBean squareItemBean = squareBean.list.get(position);
            if (squareItemBean != null) {
                PictureUtils.loadPictureIntoViewAndDefaut(context, squareItemBean.imgUrl, itemViewHolder.iconImageView, R.drawable.icity_default, R.drawable.icity_default);
                itemViewHolder.nameTextView.setText(squareItemBean.name);

                //多一个标签的展示


                    if (TextUtils.isEmpty(squareItemBean.iconUrl)) {
                        if (TextUtils.isEmpty(squareItemBean.iconContent)) {
                            itemViewHolder.labelImageView.setVisibility(View.GONE);
                            itemViewHolder.labelTextView.setVisibility(View.GONE);
                        } else {
                            itemViewHolder.labelImageView.setVisibility(View.GONE);
                            itemViewHolder.labelTextView.setVisibility(View.VISIBLE);
                            itemViewHolder.labelTextView.setText(squareItemBean.iconContent);
                        }
                    } else {
                        itemViewHolder.labelImageView.setVisibility(View.VISIBLE);
                        itemViewHolder.labelTextView.setVisibility(View.GONE);
                        PictureUtils.loadPictureIntoViewAndDefaut(context, squareItemBean.iconUrl, itemViewHolder.labelImageView, R.drawable.square_icon_default, R.drawable.square_icon_default);
                    }
                    // The badge is configured only when counts were supplied; otherwise the
                    // holder's badge keeps whatever state it had before.
                    if (messageCount != null) {
                        int count = 0;
                        // Only these four app codes map to a count slot; any other code leaves
                        // count at 0, which keeps the badge hidden. A null code throws when
                        // switched on.
                        switch (squareItemBean.code) {
                            case "H_suishoupai":
                                //随手拍类型
                                count = messageCount[0];
                                break;
                            case "H_gov_illegalBuilding":
                                count = messageCount[1];
                                break;
                            case "H_gov_woodpecker":
                                count = messageCount[2];
                                break;
                            case "H_gov_12345hotline":
                                count = messageCount[3];
                                break;
                        }
                        final BadgeView badgeView = itemViewHolder.badgeView;
                        // The badge is anchored to the label image view rather than to the app
                        // icon.
                        badgeView.setTargetView(itemViewHolder.labelImageView);
                        badgeView.setBackgroundResource(R.drawable.sq_micro_app_message);
                        badgeView.setBadgeCount(count);
                        // Hidden first and shown only for a positive count, so a recycled holder
                        // never keeps a stale badge.
                        badgeView.setVisibility(View.GONE);
                        if (count > 0)
                            badgeView.setVisibility(View.VISIBLE);
                    }
                }
                // In normal mode the whole tile is the tap target; the tag written next is what
                // ItemOnClickListener reads back, and the delete icon is hidden.
                itemViewHolder.itemRelativeLayout.setVisibility(View.VISIBLE);
                itemViewHolder.itemRelativeLayout.setBackgroundResource(R.drawable.sq_item_selector);
                itemViewHolder.itemRelativeLayout.setOnClickListener(itemOnClickListener);
                itemViewHolder.itemRelativeLayout.setTag(position);

                itemViewHolder.addImageView.setTag(position);
                itemViewHolder.addImageView.setVisibility(View.GONE);
                itemViewHolder.emptymageView.setVisibility(View.GONE);

        }else if (position == squareBean.list.size()){
            // Outside editing the extra slot is never shown, so both of its views are hidden and
            // nothing is drawn in it.
            itemViewHolder.itemRelativeLayout.setVisibility(View.GONE);
            itemViewHolder.emptymageView.setVisibility(View.GONE);

        }
    }

    /**
     * Implemented by the host: the first method receives the item whose delete icon was tapped,
     * the second is called when the header's edit button is tapped.
     */
    public interface RemoveFromCollectionListener {
        void removeFromCollectionFromSection(SquareBean.SquareItemBean squareItemBean);
        void callClickFromAppSection();
    }
}
