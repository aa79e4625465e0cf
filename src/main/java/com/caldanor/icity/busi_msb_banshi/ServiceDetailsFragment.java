/*
 * Same grouped service list as ServiceDetailFragment, with two additions. When the passed column
 * has an empty lowerList, it asks ServiceDetailsPresenter for data keyed by the column's type and
 * renders the answer when onGetData is called back. Group headers may also carry a "more" view
 * that opens the whole group through a second click overload built from the header entry.
 * Everything else follows the same path: the arguments supply a ServiceBean, initView flattens it,
 * and initLinkageData binds the taps. Those taps end in analytics plus ClickHelperUtil.doJump.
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
import com.caldanor.icity.busi_msb_banshi.contract.ServiceDetailsContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServiceDetailsPresenter;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.kunminx.linkage.LinkaedRecyclerView;
import com.kunminx.linkage.adapter.LinkageSecondaryAdapter;
import com.kunminx.linkage.bean.BaseGroupedItem;
import com.kunminx.linkage.bean.ServiceGroupedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing ServiceDetailsView is what lets the presenter hand results back through onGetData.
 */
public class ServiceDetailsFragment extends BaseFragment implements ICitySwipeRefreshLayout.OnChildScrollUpCallback,
        ServiceDetailsContract.ServiceDetailsView {
    /**
     * Filled by initView; used by onGetData and the scroll callbacks, so both depend on the view
     * having been created.
     */
    private LinkaedRecyclerView mRv;
    private ServiceDetailsPresenter mPresenter;

    /**
     * 根据传入服务栏目返回实例
     */
    public static ServiceDetailsFragment getInstance(ServiceBean bean) {
        Bundle bundle = new Bundle();
        // initView reads the bean back under the same "bean" key.
        bundle.putSerializable("bean", bean);
        ServiceDetailsFragment fragment = new ServiceDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_service_detail, container, false);
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onViewCreated");

    }

    private void initView(View view) {
        // mRv is bound before the empty check, so onGetData can still call init on it later.
        mRv = view.findViewById(R.id.linkage);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = bundle.getSerializable("bean");
            if (object instanceof ServiceBean) {
                ServiceBean serviceBean = (ServiceBean) object;
                List<BaseGroupedItem<ServiceGroupedItem.ItemInfo>> list = new ArrayList<>();
                // With no preloaded groups, the list is left empty here and filled only once the
                // presenter calls onGetData. The presenter is kept so that onDestroyView can
                // cancel its request.
                if (serviceBean.lowerList.isEmpty()) {
                    mPresenter = new ServiceDetailsPresenter(this);
                    mPresenter.getData(serviceBean.type);
                } else {
                    // Same flattening as the preloaded path: groups with a null list are skipped,
                    // and each header is followed by its items. For example, groups A (2 apps) and
                    // B (1 app) give header A, a1, a2, header B, b1, then a blank tail.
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
                                // The item takes its header's name as its group, tying it to its
                                // section in the flat list.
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
                        // The blank tail entry follows the last group, once any rows were added. It
                        // carries an empty ItemInfo and is not a header.
                        if (i == serviceBean.lowerList.size() - 1 && !list.isEmpty()) {
                            ServiceGroupedItem item = new ServiceGroupedItem();
                            item.isHeader = false;
                            item.info = new ServiceGroupedItem.ItemInfo();
                            list.add(item);
                        }
                    }
                    // Local data uses grid mode (true, false), while data from the presenter uses
                    // (false, true).
                    mRv.init(list);
                    mRv.setGridMode(true, false);
                    initLinkageData(mRv);
                }
            }
        }
    }

    /**
     * @apiNote 初始化联动列表数据事件监听
     */
    private void initLinkageData(LinkaedRecyclerView rv) {
        // The third callback wires item tiles to click with their info. The fourth wires an
        // optional header view to click with the whole grouped entry; the other callbacks are
        // empty.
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
                    // The lookup can return null for a holder whose layout has no
                    // secondary_header_more view, so the listener is attached only when the view
                    // exists.
                    View view = holder.getView(R.id.secondary_header_more);
                    if (view != null) {
                        view.setOnClickListener(new NoDoubleClickListener() {

                            @Override
                            public void onNoDoubleClick(View v) {
                                // Passing the grouped entry, not its info, picks the header
                                // overload of click.
                                click(item);
                            }
                        });
                    }
                },
                (holder, item) -> {

                }
        );
    }

    /**
     * Opens a whole group: the header text is used as the name and the entry's gotoUrl as the
     * target. No code or id is set, so the mark point carries only type and name.
     */
    private void click(BaseGroupedItem<ServiceGroupedItem.ItemInfo> item) {
        IcityBean iCityBean = new IcityBean();
        iCityBean.setType("app");
        iCityBean.setGotoUrl(item.gotoUrl);
        iCityBean.setName(item.header);
        iCityBean.setShareUrl("");
        iCityBean.setFromPage("服务");


        CountlyUtil.MarkPointBean markPointBean = new CountlyUtil.MarkPointBean();
        markPointBean.setType("app");
        markPointBean.setName(item.header);
        CountlyUtil.getInstance().markSquarePoint("serviceClicked", markPointBean);
        CountlyUtil.getInstance().markPointWithInfo("service_dazhou_" + item.header);
        ClickHelperUtil.getInstance().doJump(iCityBean, true);
    }

    /**
     * Opens one service. Every field the jump needs comes from the item's info, and an empty type
     * falls back to "app".
     */
    private void click(ServiceGroupedItem.ItemInfo item) {
        IcityBean iCityBean = new IcityBean();
        iCityBean.setType(TextUtils.isEmpty(item.type) ? "app" : item.type);
        iCityBean.setCode(item.code);
        iCityBean.setGotoUrl(item.gotoUrl);
        iCityBean.setIsShare(item.isShare);
        iCityBean.setLevel(item.level);
        iCityBean.setName(item.name);
        iCityBean.setDescription(item.description);
        iCityBean.setId(item.id);
        iCityBean.setImgUrl(item.imgUrl);
        // The share URL is always empty here, as in the header path.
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
        markPointBean.setId(String.valueOf(item.id));
        markPointBean.setCode(item.code);
        // Both analytics records are written before the jump. The second key is a fixed prefix
        // plus the item name.
        CountlyUtil.getInstance().markSquarePoint("serviceClicked", markPointBean);
        CountlyUtil.getInstance().markPointWithInfo("service_dazhou_" + item.name);
        ClickHelperUtil.getInstance().doJump(iCityBean, true);
    }

    @Override
    public String getTitle() {
        // No title is supplied.
        return null;
    }

    @Override
    public String getViewName() {
        return "ServiceDetailsFragment";
    }

    @Override
    public boolean canChildScrollUp() {
        // Returns true until the last secondary position is completely visible. Before an adapter
        // exists, which is the case while waiting on the presenter, it returns false.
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
            // Returns true unless position 0 is completely visible, and also true while mRv is
            // null.
            return mRv.getmSecondaryLayoutManager().findFirstCompletelyVisibleItemPosition() != 0;
        } else {
            return true;
        }
    }

    @Override
    public void onDetach() {
        // These lifecycle overrides only log after calling super; onDestroyView also cancels a
        // pending presenter request.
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
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        LogProxy.e("ServiceDetailFragment", "ServiceDetailFragment ------>onDestroyView");
    }

    @Override
    public void onGetData(boolean result, List<ServiceGroupedItem> data) {
        // On failure nothing changes, so a column that arrived empty stays empty. No blank tail
        // entry is added to presenter data; the list is used as received.
        if (result) {
            mRv.init(data);
            mRv.setGridMode(false, true);
            initLinkageData(mRv);
        }
    }
}
