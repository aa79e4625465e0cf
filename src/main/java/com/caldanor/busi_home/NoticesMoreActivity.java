/*
 * Shows a vertical list of notice items that a caller must place in the static list field before
 * starting this screen. Each row shows the item's name with a "click to view" suffix above its
 * comment. Tapping a row turns that item's fields into an IcityBean jump target and a Countly mark
 * bean, records the mark through dealWithMark, and then hands the jump to ClickHelperUtil. The
 * activity wires the toolbar back button to finish, sets a fixed toolbar title, and attaches the
 * adapter only when the static list is non-null.
 */
package com.caldanor.busi_home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;

import java.util.List;

public class NoticesMoreActivity extends BaseActivity {
    /**
     * Read only once, in onCreate, and handed to the adapter as the same list object, not a copy.
     * It must be set before this activity is created, or the screen shows an empty list.
     */
    public static List<HomePageItemBean> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_theme);
        final CommonToolbar toolbar = findViewById(R.id.ctb_check);
        toolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.mTitleTv.setText("公告");
        RecyclerView recyclerView = findViewById(R.id.rv_more_theme);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // When list is null, no adapter is attached and the RecyclerView stays blank. It does not
        // fall back to any other data.
        if (getIntent() != null) {
            if (list != null) {
                recyclerView.setAdapter(new ItemAdapter(list));
            }
        }
    }

    /**
     * Returns a different fixed string from the one shown in the toolbar.
     */
    @Override
    public String getTitleName() {
        return "通知公告";
    }


    /**
     * Binds each HomePageItemBean to a notice row and turns a row tap into a jump. It keeps the
     * caller's list by reference.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private List<HomePageItemBean> mHomePageItemBeans;

        public ItemAdapter(List<HomePageItemBean> homePageItemBeans) {
            this.mHomePageItemBeans = homePageItemBeans;
        }
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_notice_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final HomePageItemBean item = mHomePageItemBeans.get(position);
            // The item's name gets a fixed Chinese suffix, so the row title always ends with that
            // prompt even when name is null.
            holder.mTvTitle.setText(item.name+" 点击查看>>");
            holder.mTvDesc.setText(item.comment);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The fixed page label becomes the jump's source page. The key argument is
                    // passed as an empty string, and that key is what dealWithMark forwards to
                    // analytics. The item's title fills the jump bean's name, while the item's
                    // name fills the mark bean's name.
                    setIcityBean("通知公告_更多", item.type, item.code, item.goToUrl, item.isShare, item.level, item.title, item.description, item.id, item.imageUrl, item.shareUrl, item.isSupportShortcut, item.security, item.isShowTopTitle, "", item.name, item.appletId, item.path, item.tag, item.tip, item.levelJson, item.hintJson);
                }
            });
            // Holders are recycled, so the spacer must be set back to GONE on every other row.
            // Without that, a holder that once showed the last row would carry the bottom gap into
            // the middle of the list.
            if (position == mHomePageItemBeans.size()-1){
                holder.space.setVisibility(View.VISIBLE);
            } else {
                holder.space.setVisibility(View.GONE);
            }
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mTvTitle;
            private TextView mTvDesc;
            private TextView mTvTime;
            private View space;

            private ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mTvTitle = itemView.findViewById(R.id.tv_title);
                mTvDesc = itemView.findViewById(R.id.tv_desc);
                mTvTime = itemView.findViewById(R.id.tv_time);
                space = itemView.findViewById(R.id.space_bottom);
            }
        }

        /**
         * Maps the numeric type onto the same type string for both the jump bean and the mark
         * bean. Codes 1, 2, 3, 4, 6, 7, 8 and 9 map to app, web, native, news, applet, news_tuji,
         * news_common and news_special. Any other code, such as 5 or -1, leaves the type unset on
         * both beans.
         */
        public void setIcityBean(String pageKey, int type, String code, String gotoUrl, String isShare, int level, String title,
                                 String description, int id, String imageUrl, String shareUrl,
                                 String isSupportShortcut, String security, String isShowTopTitle, String key,
                                 String name,String appletId,String path, String tag, String disableTip,String levelJson,String hintJson) {
            CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();
            IcityBean icityBean = new IcityBean();
            if (type == HomePageItemBean.AppType.APP) {
                icityBean.setType("app");
                markPointBean.setType("app");
            } else if (type == HomePageItemBean.AppType.WEB) {
                icityBean.setType("web");
                markPointBean.setType("web");
            } else if (type == HomePageItemBean.AppType.NATIVE) {
                icityBean.setType("native");
                markPointBean.setType("native");
            } else if (type == HomePageItemBean.AppType.NEWS) {
                icityBean.setType("news");
                markPointBean.setType("news");
            } else if (type == HomePageItemBean.AppType.WXAPPLET) {
                icityBean.setType("applet");
                markPointBean.setType("applet");
            } else if (type == HomePageItemBean.AppType.NEWS_TUJI) {
                icityBean.setType("news_tuji");
                markPointBean.setType("news_tuji");
            }else if (type == HomePageItemBean.AppType.NEWS_COMMON) {
                icityBean.setType("news_common");
                markPointBean.setType("news_common");
            }else if (type == HomePageItemBean.AppType.NEWS_SPECIAL) {
                icityBean.setType("news_special");
                markPointBean.setType("news_special");
            }

            icityBean.setCode(code);
            icityBean.setGotoUrl(gotoUrl);
            icityBean.setIsShare(isShare);
            icityBean.setLevel(level);
            icityBean.setName(title);
            icityBean.setDescription(description);
            icityBean.setId(id);
            icityBean.setImgUrl(imageUrl);
            icityBean.setShareUrl(shareUrl);
            icityBean.setFromPage(pageKey);
            icityBean.isSupportShortcut = isSupportShortcut;
            icityBean.setSecurity(security);
            icityBean.isShowTopTitle = isShowTopTitle;
            // Only type -1 yields "thirdParty"; every other code yields "internal". For example,
            // type 2 gives type "web" with appType "internal", and type -1 gives no type with
            // appType "thirdParty".
            icityBean.appType = type==-1?"thirdParty":"internal";
            icityBean.appletId = appletId;
            icityBean.path = path;
            icityBean.levelJson = levelJson;
            icityBean.hintJson = hintJson;

            icityBean.tag = tag;
            icityBean.disableTip = disableTip;

            markPointBean.setCode(code);
            markPointBean.setId(String.valueOf(id));
            markPointBean.setName(name);

            // The analytics mark is recorded before the jump starts, so a click is counted even if
            // doJump fails or leaves the screen.
            dealWithMark(key, markPointBean);

            ClickHelperUtil.getInstance().doJump(icityBean, false);
        }

        /**
         * A null list gives zero rows instead of throwing.
         */
        @Override
        public int getItemCount() {
            return mHomePageItemBeans==null?0:mHomePageItemBeans.size();
        }
    }

    /**
     * The same string is passed as both the first and third argument of markHomePagePoint.
     */
    private static void dealWithMark(String pageKey, CountlyUtil.MarkPointBean markPointBean) {
        CountlyUtil.getInstance().markHomePagePoint(pageKey, markPointBean, pageKey);
    }
}
