/*
 * Shows one category of square applications as a sectioned RecyclerView block: an optional header
 * with the category name, then one grid cell per entry in the shared SquareBean list. Binding
 * switches each cell between normal mode, where a tap opens the app, and editing mode, where an
 * add button hands the item to an outside listener. Both click listeners read the list position
 * that binding stores in the view tag, so the list must not change between binding and clicking. A
 * tap builds an IcityBean and passes it to ClickHelperUtil, either through setIcityBean2Jump or
 * through a reused bean.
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

public class ApplicationSection extends StatelessSection {

    private Context context;
    private boolean isEditing;
    private AddOnClickListener addOnClickListener;
    private AddToCollectionListener addToCollectionListener;
    private ItemOnClickListener itemOnClickListener;

    private SquareBean squareBean;
    private IcityBean mIcityBean;
    /**
     * Unread-message counts indexed by app code: 0, 1, 2 and 3 feed four specific codes in
     * onBindItemViewHolder; a null array turns off badges entirely.
     */
    private int[] messageCount;

    // 0 时点击走 setIcityBean2Jump，其余走 mIcityBean
    private int adapterType;

    /**
     * The header layout is dropped only when both style and type are 1; for example style 1 with
     * type 0 still gets a header. Only type 1 allocates mIcityBean, which every later click then
     * reuses and overwrites.
     */
    public ApplicationSection(Context context, SquareBean squareBean, int type, int style, int[] messageNumbers) {
        super(style == 1 && type == 1 ?
                new SectionParameters.Builder(R.layout.sq_section_application_item)
                        .build() :
                new SectionParameters.Builder(R.layout.sq_section_application_item)
                        .headerResourceId(R.layout.sq_application_header)
                        .build());

        this.context = context;
        this.messageCount = messageNumbers;
        this.squareBean = squareBean;
        this.adapterType = type;

        if (type == 1) {
            mIcityBean = new IcityBean();
        }

        addOnClickListener = new AddOnClickListener();
        itemOnClickListener = new ItemOnClickListener();
    }

    /**
     * The flag is read only while binding, so the owning adapter has to rebind the items before
     * already visible cells change mode.
     */
    public void setEditing(boolean edit) {
        isEditing = edit;
    }

    public interface AddToCollectionListener {
        void addToCollection(SquareBean.SquareItemBean item);
    }

    public void setAddToCollectionListener(AddToCollectionListener listener) {
        addToCollectionListener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // Null entries are still counted here; onBindItemViewHolder just returns early for them.
        return squareBean.list.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);

        // The cast holds because getHeaderViewHolder always builds a HeaderViewHolder for this
        // section.
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // 分类标题设置
        headerHolder.titleTextView.setText(squareBean.name);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The position is section-relative, so it indexes squareBean.list directly.
        final SquareBean.SquareItemBean item = squareBean.list.get(position);

        if (item == null) {
            return;
        }

        PictureUtils.loadPictureIntoViewAndDefaut(
                context,
                item.imgUrl,
                itemHolder.iconImageView,
                R.drawable.icity_default,
                R.drawable.icity_default
        );

        // 应用名
        itemHolder.nameTextView.setText(item.name);

        // The corner label prefers an image: a non-empty iconUrl shows the image and hides the
        // text, otherwise non-empty iconContent shows as text, and with neither both views are
        // hidden.
        if (TextUtils.isEmpty(item.iconUrl)) {
            if (TextUtils.isEmpty(item.iconContent)) {
                itemHolder.labelImageView.setVisibility(View.GONE);
                itemHolder.labelTextView.setVisibility(View.GONE);
            } else {
                itemHolder.labelImageView.setVisibility(View.GONE);
                itemHolder.labelTextView.setVisibility(View.VISIBLE);
                itemHolder.labelTextView.setText(item.iconContent);
            }
        } else {
            itemHolder.labelImageView.setVisibility(View.VISIBLE);
            itemHolder.labelTextView.setVisibility(View.GONE);
            PictureUtils.loadPictureIntoViewAndDefaut(
                    context,
                    item.iconUrl,
                    itemHolder.labelImageView,
                    R.drawable.square_icon_default,
                    R.drawable.square_icon_default
            );
        }

        // Editing mode hides badges and makes the whole cell unclickable, so only the add button
        // can react.
        if (isEditing) {
            itemHolder.badgeView.setVisibility(View.GONE);

            // 这里处理应用编辑
            itemHolder.itemRelativeLayout.setBackgroundResource(R.color.color_EEEEEE);
            itemHolder.itemRelativeLayout.setClickable(false);
            itemHolder.addImageView.setVisibility(View.VISIBLE);

            // Items already collected ("1") get the non-select image and no click; any other
            // value, null included, gets the add image plus the position tag that
            // AddOnClickListener reads back.
            if (TextUtils.equals("1", item.isCollection)) {
                itemHolder.addImageView.setImageResource(R.drawable.appli_nonselect);
                itemHolder.addImageView.setClickable(false);
            } else {
                itemHolder.addImageView.setImageResource(R.drawable.appli_add);
                itemHolder.addImageView.setTag(position);
                itemHolder.addImageView.setOnClickListener(addOnClickListener);
            }
        } else {
            // Normal mode stores the position in the tag and uses one shared listener for every
            // cell instead of one per bind.
            itemHolder.itemRelativeLayout.setBackgroundResource(R.drawable.sq_item_selector);
            itemHolder.itemRelativeLayout.setTag(position);
            itemHolder.itemRelativeLayout.setOnClickListener(itemOnClickListener);
            itemHolder.addImageView.setVisibility(View.GONE);

            // Without a count array the badge keeps whatever visibility it already had.
            if (messageCount != null) {
                int number = 0;
                // Codes outside these four leave number at 0, so their badge stays hidden.
                // Example: with counts {5, 0, 2, 7}, an item coded H_suishoupai shows 5 and
                // H_gov_illegalBuilding shows nothing.
                switch (item.code) {
                    case "H_gov_12345hotline":
                        number = messageCount[3];
                        break;
                    case "H_gov_illegalBuilding":
                        number = messageCount[1];
                        break;
                    case "H_suishoupai":
                        number = messageCount[0];
                        break;
                    case "H_gov_woodpecker":
                        number = messageCount[2];
                        break;
                }
                BadgeView badgeView = itemHolder.badgeView;
                badgeView.setTargetView(itemHolder.labelImageView);
                badgeView.setBackgroundResource(R.drawable.sq_micro_app_message);
                badgeView.setBadgeCount(number);
                // Hiding first and then showing only for a positive count resets a recycled badge
                // that previously showed a number.
                badgeView.setVisibility(View.GONE);

                if (number > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Static because it needs only the inflated header view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;

        public HeaderViewHolder(View view) {
            super(view);

            titleTextView = view.findViewById(R.id.text_view_title);
        }
    }

    /**
     * Inner (non-static) so the constructor can reach the section's context to build the badge.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        // 应用大布局
        private RelativeLayout itemRelativeLayout;

        // 应用小图标
        private ImageView iconImageView;

        // 应用名
        private TextView nameTextView;

        // 添加到我的应用
        private ImageView addImageView;

        // 小图标上面的数量角标
        private BadgeView badgeView;

        // 小图标上面的标签
        private ImageView labelImageView;

        // 标签文字
        private TextView labelTextView;

        public ItemViewHolder(View view) {
            super(view);

            itemRelativeLayout = view.findViewById(R.id.relative_layout_item);
            iconImageView = view.findViewById(R.id.image_view_icon);
            labelImageView = view.findViewById(R.id.image_view_label);
            nameTextView = view.findViewById(R.id.text_view_name);
            addImageView = view.findViewById(R.id.image_view_add);
            // The badge is not taken from the layout; it is created here and attached to
            // labelImageView through setTargetView each time a message count is bound.
            badgeView = new BadgeView(context);
            labelTextView = view.findViewById(R.id.tv_application_label);
        }
    }

    private class AddOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (addToCollectionListener != null) {
                // The tag is the Integer position stored during binding, so the cast unboxes it.
                int position = (int) view.getTag();
                SquareBean.SquareItemBean item = squareBean.list.get(position);
                addToCollectionListener.addToCollection(item);
            }
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            SquareBean.SquareItemBean item = squareBean.list.get(position);

            // Only internal apps get a type code: native becomes 3, web 2, and any other type 1.
            // Non-internal apps keep -1, which setIcityBean2Jump turns into appType "thirdParty".
            // Example: appType "internal", type "web" gives 2 and bean type "web".
            int appsType = -1;

            if (item.appType.equals("internal")) {
                switch (item.type) {
                    case "native":
                        appsType = 3;
                        break;
                    case "web":
                        appsType = 2;
                        break;
                    default:
                        appsType = 1;
                        break;
                }
            }

            // 点击跳转前，缓存点入数据库
            if (LoginUtil.getInstance().isLogin())
                ICityDbOperate.getInstance().AppHistoryInsert(item.id);

            // 跳转
            if (adapterType == 0) {
                // The square's own type is passed as squareType, and the item name is passed as
                // bussName for the tracking bean.
                setIcityBean2Jump("广场", appsType, item.code,
                        item.gotoUrl, item.isShare,
                        item.level, item.name, item.description, item.id,
                        item.imgUrl, "", item.isSupportShortcut,
                        item.security, item.isShowTopTitle, squareBean.type, item.name, null, null, null, item.tip);
            } else {
                // The same bean object is overwritten field by field on every click, so any field
                // not set below keeps its value from the previous click.
                mIcityBean.setCode(item.code);
                mIcityBean.setType(appsType == 3 ? "native" : appsType == 2 ? "web" : appsType == 1 ? "app" : null);
                mIcityBean.setGotoUrl(item.gotoUrl);
                mIcityBean.setIsShare(item.isShare);
                mIcityBean.setLevel(item.level);
                mIcityBean.setName(item.name);
                mIcityBean.setDescription(item.description);
                mIcityBean.setId(item.id);
                mIcityBean.setImgUrl(item.imgUrl);
                mIcityBean.setShareUrl("");
                mIcityBean.isSupportShortcut = item.isSupportShortcut;
                mIcityBean.setSecurity(item.security);
                // 记录来源页
                mIcityBean.setFromPage("新版广场");
                mIcityBean.isShowTopTitle = item.isShowTopTitle;
                mIcityBean.appType = item.appType;
                mIcityBean.disableTip = item.tip;
                mIcityBean.setLevelJson(item.levelJson);
                mIcityBean.setHintJson(item.hintJson);
                ClickHelperUtil clickHelper = ClickHelperUtil.getInstance();
                CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();
                markPointBean.setType(item.type);
                markPointBean.setName(item.name);
                markPointBean.setId(String.valueOf(item.id));
                markPointBean.setCode(item.code);
                // This path uses doJumpWithCheck with an empty string and false, while
                // setIcityBean2Jump calls doJump.
                clickHelper.doJumpWithCheck(mIcityBean, "", false);
            }
        }
    }

    /**
     * Builds a new IcityBean on each call and converts the numeric type to a type string: 1 app, 2
     * web, 3 native, 4 news, 6 applet, 7 news_tuji, 8 news_common, 9 news_special. Any other
     * number, 5 or -1 included, leaves the type unset. Example: type 3 sets "native" on both the
     * bean and the tracking bean.
     */
    public void setIcityBean2Jump(String fromPage, int type, String code, String gotoUrl,
                                  String isShare, int level, String name, String description,
                                  int id, String imgUrl, String shareUrl, String isSupportShortcut, String security
            , String isShowTopTitle, String squareType, String bussName, String appletId, String path, String tag, String tip) {
        //跳转
        IcityBean bean = new IcityBean();
        CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();

        // 设置类型
        if (type == 1) {

            bean.setType("app");
            markPointBean.setType("app");
        } else if (type == 2) {

            bean.setType("web");
            markPointBean.setType("web");
        } else if (type == 3) {

            bean.setType("native");
            markPointBean.setType("native");
        } else if (type == 4) {
            bean.setType("news");
            markPointBean.setType("news");
        } else if (type == 6) {
            bean.setType("applet");
            markPointBean.setType("applet");
        } else if (type == 7) {
            bean.setType("news_tuji");
            markPointBean.setType("news_tuji");
        } else if (type == 8) {
            bean.setType("news_common");
            markPointBean.setType("news_common");
        } else if (type == 9) {
            bean.setType("news_special");
            markPointBean.setType("news_special");
        }
        bean.setCode(code);
        bean.setGotoUrl(gotoUrl);
        bean.setIsShare(isShare);
        bean.setLevel(level);
        bean.setName(name);
        bean.setDescription(description);
        bean.setId(id);
        bean.setImgUrl(imgUrl);
        bean.setShareUrl(shareUrl);
        bean.setFromPage(fromPage);
        bean.isSupportShortcut = isSupportShortcut;
        bean.setSecurity(security);
        bean.isShowTopTitle = isShowTopTitle;
        bean.disableTip = tip;
        // Only -1 marks the app as third-party; every other value, unmapped ones such as 5
        // included, counts as internal.
        if (type == -1) {
            bean.appType = "thirdParty";
        } else {
            bean.appType = "internal";
        }
        // These three come from the caller; the click path in this section always passes null for
        // them.
        bean.appletId = appletId;
        bean.path = path;
        bean.tag = tag;
        bean.disableTip = tip;

        // The tracking bean is named with bussName rather than name, so both can differ.
        markPointBean.setCode(code);
        markPointBean.setId(String.valueOf(id));
        markPointBean.setName(bussName);

        // The false flag is passed through as-is to ClickHelperUtil.
        ClickHelperUtil.getInstance().doJump(bean, false);
    }
}
