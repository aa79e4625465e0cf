/*
 * Shows one service column as a grouped list in a linked recycler view and opens a service when
 * one of its tiles is tapped. getInstance stores a ServiceBean in the fragment arguments.
 * onViewCreated reads it back, flattens it into header and item entries, and hands them to the
 * LinkaedRecyclerView together with bind listeners. A tap copies the item's fields into an
 * IcityBean, records two analytics points and passes navigation to ClickHelperUtil. An enclosing
 * ICitySwipeRefreshLayout calls the two scroll callbacks to learn where the secondary list sits;
 * both read mRv, which exists only after the view is built.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.kunminx.linkage.LinkaedRecyclerView;
import com.kunminx.linkage.adapter.LinkageSecondaryAdapter;
import com.kunminx.linkage.bean.BaseGroupedItem;
import com.kunminx.linkage.bean.ServiceGroupedItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailFragment extends BaseFragment implements ICitySwipeRefreshLayout.OnChildScrollUpCallback {
    /**
     * Set in initView. It is null until onViewCreated runs, which is why both scroll callbacks
     * check it first.
     */
    private LinkaedRecyclerView mRv;

    /**
     * 根据传入服务栏目返回实例
     */
    public static ServiceDetailFragment getInstance(ServiceBean bean) {
        Bundle bundle = new Bundle();
        // The key "bean" must match the one initView reads. Arguments are kept when the framework
        // re-creates the fragment, so the column is not lost on restore.
        bundle.putSerializable("bean", bean);
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.msb_business_fragment_service_detail, container, false);
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation so that findViewById can find R.id.linkage in the new view.
        initView(view);
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onViewCreated");

    }

    private void initView(View view) {
        mRv = view.findViewById(R.id.linkage);
        Bundle bundle = getArguments();
        // If the arguments are missing or hold another type, nothing is built and mRv is left
        // without an adapter.
        if (bundle != null) {
            Object object = bundle.getSerializable("bean");
            if (object instanceof ServiceBean) {
                ServiceBean serviceBean = (ServiceBean) object;
                // One flat list carries both headers and items, so order decides grouping: each
                // header comes before its own items.
                List<BaseGroupedItem<ServiceGroupedItem.ItemInfo>> list = new ArrayList<>();
                // Groups with a null list are skipped, header included. For example, groups A with
                // two apps and B with one app give [header A, a1, a2, header B, b1, tail], six
                // entries.
                for (int i = 0; i < serviceBean.lowerList.size(); i++) {
                    ServiceBean.AppItemBean appItemBean = serviceBean.lowerList.get(i);
                    if (appItemBean.list != null) {
                        ServiceGroupedItem groupedItem = new ServiceGroupedItem();
                        groupedItem.header = appItemBean.name;
                        groupedItem.isHeader = true;
                        list.add(groupedItem);
                        for (ServiceBean.SquareItemBean itemBean : appItemBean.list) {
                            ServiceGroupedItem item = new ServiceGroupedItem();
                            item.isHeader = false;
                            ServiceGroupedItem.ItemInfo info = new ServiceGroupedItem.ItemInfo();
                            item.info = info;
                            info.appType = itemBean.appType;
                            // Each item records the name of its header as its group, so every
                            // entry can be traced back to its section.
                            info.setGroup(groupedItem.header);
                            info.setTitle(itemBean.name);
                            info.setContent(itemBean.description);
                            info.cityCode = itemBean.cityCode;
                            info.code = itemBean.code;
                            info.createTime = itemBean.createTime;
                            info.description = itemBean.description;
                            info.hintJson = itemBean.hintJson;
                            info.levelJson = itemBean.levelJson;
                            info.tip = itemBean.tip;
                            info.isShowTopTitle = itemBean.isShowTopTitle;
                            info.security = itemBean.security;
                            info.isSupportShortcut = itemBean.isSupportShortcut;
                            info.isCollection = itemBean.isCollection;
                            info.id = itemBean.id;
                            info.isShare = itemBean.isShare;
                            info.name = itemBean.name;
                            info.scope = itemBean.scope;
                            info.disable = itemBean.disable;
                            info.sequence = itemBean.sequence;
                            info.visible = itemBean.visible;
                            info.level = itemBean.level;
                            info.cityCode = itemBean.cityCode;
                            info.module = itemBean.module;
                            info.icon = itemBean.icon;
                            info.iconUrl = itemBean.iconUrl;
                            info.iconContent = itemBean.iconContent;
                            info.description = itemBean.description;
                            info.updateTime = itemBean.updateTime;
                            info.type = itemBean.type;
                            info.appType = itemBean.appType;
                            info.gotoUrl = itemBean.gotoUrl;
                            info.infoSource = itemBean.infoSource;
                            info.imgUrl = itemBean.imgUrl;
                            list.add(item);
                        }
                    }
                    // The extra tail entry follows the last group, once any entries were added. It
                    // is a non-header entry whose ItemInfo has none of its fields copied.
                    if (i == serviceBean.lowerList.size() - 1 && !list.isEmpty()) {
                        ServiceGroupedItem item = new ServiceGroupedItem();
                        item.isHeader = false;
                        item.info = new ServiceGroupedItem.ItemInfo();
                        list.add(item);
                    }
                }
                // The list goes in first, then the grid mode is set, then the listeners are bound.
                // Binding comes last so that it applies to the adapter init built.
                mRv.init(list);
                mRv.setGridMode(true, false);
                initLinkageData(mRv);
            }
        }
    }

    /**
     * @apiNote 初始化联动列表数据事件监听
     */
    private void initLinkageData(LinkaedRecyclerView rv) {
        // Of the five callbacks, only the third does anything. It wires R.id.level_2_item in the
        // bound holder to click, passing the entry's info. The cast holds because every entry
        // built here carries a ServiceGroupedItem.ItemInfo.
        rv.setDefaultOnItemBindListener(
                (holder, selectedView, title) -> {
                },
                (holder, title) -> {
                },
                (holder, item) ->
                        holder.getView(R.id.level_2_item).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                click((ServiceGroupedItem.ItemInfo) item.info);
                            }
                        }),
                (holder, item) -> {
                },
                (holder, item) -> {
                }
        );
    }

    private void click(ServiceGroupedItem.ItemInfo item) {
        IcityBean iCityBean = new IcityBean();
        // TextUtils.isEmpty treats null and "" alike, so an item with no type is opened as "app".
        iCityBean.setType(TextUtils.isEmpty(item.type) ? "app" : item.type);
        iCityBean.setCode(item.code);
        iCityBean.setGotoUrl(item.gotoUrl);
        iCityBean.setIsShare(item.isShare);
        iCityBean.setLevel(item.level);
        iCityBean.setName(item.name);
        iCityBean.setDescription(item.description);
        iCityBean.setId(item.id);
        iCityBean.setImgUrl(item.imgUrl);
        // The share URL is always sent as an empty string, whatever the item holds.
        iCityBean.setShareUrl("");
        iCityBean.isSupportShortcut = item.isSupportShortcut;
        iCityBean.setSecurity(item.security);
        iCityBean.setFromPage("服务");
        iCityBean.isShowTopTitle = item.isShowTopTitle;
        iCityBean.appType = item.appType;
        iCityBean.disableTip = item.tip;
        iCityBean.hintJson = item.hintJson;
        iCityBean.levelJson = item.levelJson;
        CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();
        markPointBean.setType("app");
        markPointBean.setName(item.name);
        // The id is turned into text with String.valueOf, because the mark point takes a string
        // id.
        markPointBean.setId(String.valueOf(item.id));
        markPointBean.setCode(item.code);
        // Two analytics records are written before navigation: a structured one under
        // "serviceClicked", and a free-form key made of a fixed prefix plus the item name.
        CountlyUtil.getInstance().markSquarePoint("serviceClicked", markPointBean);
        CountlyUtil.getInstance().markPointWithInfo("service_dazhou_" + item.name);
        ClickHelperUtil.getInstance().doJump(iCityBean, true);
    }

    @Override
    public String getTitle() {
        // Returns no title.
        return null;
    }

    @Override
    public String getViewName() {
        return "ServiceDetailFragment";
    }

    @Override
    public boolean canChildScrollUp() {
        // Returns true unless the last adapter position is completely visible. For example, with
        // 20 entries and position 15 the last fully shown, it returns true; at 19 it returns
        // false. Before init has built an adapter it returns false.
        if (mRv != null) {
            LinkageSecondaryAdapter secondaryAdapter = mRv.getmSecondaryAdapter();
            if (secondaryAdapter != null) {
                if (mRv.getmSecondaryLayoutManager().findLastCompletelyVisibleItemPosition() != secondaryAdapter.getItemCount() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canChildScrollDown() {
        if (mRv != null) {
            // Returns true whenever position 0 is not completely visible. It also returns true
            // while mRv is still null.
            return mRv.getmSecondaryLayoutManager().findFirstCompletelyVisibleItemPosition() != 0;
        } else {
            return true;
        }
    }

    @Override
    public void onDetach() {
        // The lifecycle overrides below only add a log line after calling super.
        super.onDetach();
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onDestroyView");
    }
}
