/*
 * Screen that shows the department services held in the static list field in a vertical
 * RecyclerView and opens a service when its row is tapped. The caller must assign list before
 * starting the activity and put the toolbar text in the "title" extra. onCreate wraps list in a
 * DepartmentMoreAdapter and sends each click to JumpHelper with the item's index. The nested
 * ItemAdapter is a separate image-row adapter; its click handler turns a HomePageItemBean into an
 * IcityBean, records an analytics point through dealWithMark and passes the bean to
 * ClickHelperUtil to navigate.
 */
package com.caldanor.busi_home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.adapter.DepartmentMoreAdapter;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.List;

public class CardsMoreActivity extends BaseActivity {

    /**
     * Static input written by whoever launches this screen and read in onCreate; being static, it
     * keeps the last list assigned until it is reassigned.
     */
    public static List<HomePageItemBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_theme);
        CommonToolbar ctbCheck = findViewById(R.id.ctb_check);
        // The toolbar's back area closes this screen.
        ctbCheck.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardsMoreActivity.this.finish();
            }
        });
        int screenWidth = DeviceUtil.getDeviceScreenWidth(this);
        int paddingHor = DeviceUtil.dpTopx(this, 30);
        int height = (screenWidth - paddingHor) * 160 / 690;
        ctbCheck.mTitleTv.setText(getIntent().getStringExtra("title"));
        RecyclerView rvTheme = findViewById(R.id.rv_more_theme);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvTheme.setLayoutManager(linearLayoutManager);
        // When list is null no adapter is attached, so the screen shows only the toolbar.
        if (getIntent() != null && list != null) {
            DepartmentMoreAdapter departmentMoreAdapter = new DepartmentMoreAdapter(this);
            departmentMoreAdapter.setOnItemClickListener(bean -> {
                // indexOf gives the first position whose element equals bean, and that is the
                // position reported for the click; it is -1 if bean is not in list.
                JumpHelper.setICityBean2Jump("部门服务更多", bean, "department_service", list.indexOf(bean));
            });
            departmentMoreAdapter.setData(list);
            rvTheme.setAdapter(departmentMoreAdapter);
        }
    }

    @Override
    public String getTitleName() {
        return "专题服务";
    }

    /**
     * The point is sent to markHomePagePoint, with an empty third argument, only when
     * StringUtil.isValidate returns false for markPointCode; otherwise nothing is recorded.
     */
    private static void dealWithMark(String markPointCode, CountlyUtil.MarkPointBean itemBean) {
        if (!StringUtil.isValidate(markPointCode)) {
            CountlyUtil.getInstance().markHomePagePoint(markPointCode, itemBean, "");
        }
    }


    /**
     * Adapter that shows one rounded image per HomePageItemBean, with every row at the fixed
     * height the caller passes in.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private List<HomePageItemBean> mHomePageItemBeans;

        private int mHeight;

        public ItemAdapter(List<HomePageItemBean> homePageItemBeans, int height) {
            mHomePageItemBeans = homePageItemBeans;
            mHeight = height;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_theme_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.mIvItem.getLayoutParams();
            // Holders are recycled, so the first row's 15dp top margin has to be set back to 0 for
            // every other row. The margin is changed only when the params are
            // LinearLayout.LayoutParams.
            if (position == 0) {
                if (params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                    layoutParams.topMargin = DeviceUtil.dpTopx(holder.mIvItem.getContext(), 15);
                }
            } else {
                if (params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                    layoutParams.topMargin = 0;
                }
            }
            // Every row gets the same height whatever the image size, and the params are set again
            // so the margin and height changes apply.
            params.height = mHeight;
            holder.mIvItem.setLayoutParams(params);
            HomePageItemBean itemBean = mHomePageItemBeans.get(position);
            PictureUtils.loadCircleCornerIntoView(holder.mIvItem.getContext(), itemBean.getImageUrl(), holder.mIvItem, 10, R.drawable.square_icon_default);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The bean's title becomes the display name and its name becomes the analytics
                    // mark name; "部门服务更多" is passed as markPointCode.
                    setIcityBean("部门服务_更多", itemBean.type, itemBean.code, itemBean.goToUrl, itemBean.isShare, itemBean.level, itemBean.title,
                            itemBean.description, itemBean.id, itemBean.imageUrl, itemBean.shareUrl,itemBean.isSupportShortcut,itemBean.security,itemBean.isShowTopTitle,
                            "部门服务更多",itemBean.name, itemBean.appletId, itemBean.path,itemBean.tag,itemBean.tip,itemBean.levelJson,itemBean.hintJson);
                }
            });
        }

        /**
         * Copies the flat fields into a new IcityBean and a matching MarkPointBean, records the
         * mark through dealWithMark and only then calls doJump with false as the second argument.
         */
        public void setIcityBean(String fromPage, int type, String code, String gotoUrl, String isShare, int level, String name, String description, int id, String imageUrl, String shareUrl, String isSupportShortcut,
                                 String security,String isShowTopTitle,String markPointCode, String markName, String appletId, String path,String tag,String disableTip,String levelJson,String hintJson) {
            CountlyUtil.MarkPointBean markPoint = new CountlyUtil.MarkPointBean();
            IcityBean bean = new IcityBean();
            // Codes 1–4 and 6–9 map to the same type string on both beans; any other code,
            // including 5 and -1, leaves both types unset.
            if (type == HomePageItemBean.AppType.APP) {
                bean.setType("app");
                markPoint.setType("app");
            } else if (type == HomePageItemBean.AppType.WEB) {
                bean.setType("web");
                markPoint.setType("web");
            } else if (type == HomePageItemBean.AppType.NATIVE) {
                bean.setType("native");
                markPoint.setType("native");
            } else if (type == HomePageItemBean.AppType.NEWS) {
                bean.setType("news");
                markPoint.setType("news");
            } else if (type == HomePageItemBean.AppType.WXAPPLET) {
                bean.setType("applet");
                markPoint.setType("applet");
            } else if (type == HomePageItemBean.AppType.NEWS_TUJI) {
                bean.setType("news_tuji");
                markPoint.setType("news_tuji");
            } else if (type == HomePageItemBean.AppType.NEWS_COMMON) {
                bean.setType("news_common");
                markPoint.setType("news_common");
            } else if (type == HomePageItemBean.AppType.NEWS_SPECIAL) {
                bean.setType("news_special");
                markPoint.setType("news_special");
            }
            bean.setCode(code);
            bean.setGotoUrl(gotoUrl);
            bean.setIsShare(isShare);
            bean.setLevel(level);
            bean.setName(name);
            bean.setDescription(description);
            bean.setId(id);
            bean.setImgUrl(imageUrl);
            bean.setShareUrl(shareUrl);
            bean.setFromPage(fromPage);
            bean.isSupportShortcut = isSupportShortcut;
            bean.setSecurity(security);
            bean.isShowTopTitle=isShowTopTitle;
            // Only -1 counts as third-party; every other code, mapped above or not, is marked
            // internal.
            bean.appType = type == -1 ? "thirdParty" : "internal";
            bean.appletId = appletId;
            bean.path = path;

            bean.levelJson=levelJson;
            bean.hintJson=hintJson;
            bean.tag=tag;
            bean.disableTip=disableTip;
            markPoint.setCode(code);
            // The numeric id is stored on the mark as text, so 42 becomes "42".
            markPoint.setId(String.valueOf(id));
            markPoint.setName(markName);
            dealWithMark(markPointCode, markPoint);
            ClickHelperUtil.getInstance().doJump(bean, false);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of failing.
            return mHomePageItemBeans == null ? 0 : mHomePageItemBeans.size();
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView mIvItem;

            private ItemViewHolder(View itemView) {
                super(itemView);
                // The image view is looked up once here so binding reuses the cached reference.
                mIvItem = itemView.findViewById(R.id.iv_item);
            }
        }
    }
}
