/*
 * Binds one section of search results; the section code set through setCode decides the row layout
 * for every row and the navigation on tap. getItemViewType maps the code to a layout type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the
 * HzSearchValue at that position and wires a click to goItem. goItem turns the value into an
 * IcityBean, choosing a branch first by the code and then by the value's contentType or type, and
 * hands it to ClickHelperUtil. setCode must come before setData, because setData's redraw is what
 * makes the new view types apply.
 */
package com.caldanor.icity.search.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.model.HzSearchValue;

import java.util.ArrayList;
import java.util.List;

public class HzSearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SearchHistoryAdapter";
    /**
     * Read and flipped only by the type 2 footer row, whose bind picks its label and arrow from
     * it.
     */
    private boolean showAll = false;
    private List<HzSearchValue> searchList = new ArrayList<>();
    /**
     * Decides both the view type of every row and, for "item", the jump taken in goItem; null
     * falls through to type 1 like any unknown code.
     */
    private String mCode;

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type pairs a layout with the holder that looks up that layout's ids; any other type
        // inflates search_history_item into an ItemViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_inner, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_show_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_item, parent, false);
            return new ServiceViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_banshi_item, parent, false);
            return new BSViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            HzSearchValue hzSearchValue = searchList.get(position);
            LogProxy.i(TAG, "onBindViewHolder: " + hzSearchValue);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.title.setText(hzSearchValue.getTitle());
            viewHolder.publish.setText(hzSearchValue.getPublisher_nickname());
            viewHolder.surf.setText(hzSearchValue.getView_count());
            viewHolder.publishTime.setText(hzSearchValue.getPublishTimeStr());
            // Video rows show the duration and the image slot; other rows hide the duration. Each
            // branch sets visibility itself, because a recycled holder keeps whatever the previous
            // row set.
            if (TextUtils.equals(hzSearchValue.getType(), "video")){
                viewHolder.duration.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.duration.setText(hzSearchValue.getVideoDuration());
                List<String> thumbnail_urls = hzSearchValue.getThumbnail_urls();
                // Only the first thumbnail is loaded, with list_default passed as both fallback
                // drawables.
                if (thumbnail_urls != null && !thumbnail_urls.isEmpty()) {
                    PictureUtils.loadPictureIntoViewAndDefaut(viewHolder.itemView.getContext(),
                            IcityStringUtil.getImgUrl(thumbnail_urls.get(0)), viewHolder.icon,
                            R.drawable.list_default, R.drawable.list_default);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.list_default);
                }
            }else {
                viewHolder.duration.setVisibility(View.GONE);
                List<String> thumbnail_urls = hzSearchValue.getThumbnail_urls();
                if (thumbnail_urls != null && !thumbnail_urls.isEmpty()) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    PictureUtils.loadPictureIntoViewAndDefaut(viewHolder.itemView.getContext(),
                            IcityStringUtil.getImgUrl(thumbnail_urls.get(0)), viewHolder.icon,
                            R.drawable.list_default, R.drawable.list_default);
                } else {
                    // INVISIBLE keeps the image's space in the layout, so a row without a picture
                    // keeps the same shape as one with a picture.
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                }
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this row's value, so the jump uses the item bound here
                    // even if setData later replaces the list.
                    goItem(hzSearchValue);
                }
            });
        } else if (holder instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // The label and arrow follow showAll; tapping flips the flag and redraws all rows, so
            // this footer rebinds with the other text and arrow.
            if (showAll) {
                viewHolder.showAll.setText(R.string.search_more_desc_2);
                viewHolder.icon.setImageResource(R.drawable.search_arrow_close);
            } else {
                viewHolder.showAll.setText(R.string.search_more_desc_1);
                viewHolder.icon.setImageResource(R.drawable.search_arrow_more);
            }
            viewHolder.showAll.setPadding(0, 0, 0, 0);
            viewHolder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAll = !showAll;
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof ServiceViewHolder){
            HzSearchValue hzSearchValue = searchList.get(position);
            LogProxy.i(TAG, "onBindViewHolder: " + hzSearchValue);
            ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
            // The divider is hidden on the first row only, and it is set on every bind because
            // holders are reused at other positions.
            if (position==0){
                viewHolder.line.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // Service rows take their text from getAppName and getDescription, and their icon from
            // getImgUrl.
            viewHolder.title.setText(hzSearchValue.getAppName());
            viewHolder.desc.setText(hzSearchValue.getDescription());
            PictureUtils.loadPictureIntoViewAndDefaut(viewHolder.itemView.getContext(),
                    IcityStringUtil.getImgUrl(hzSearchValue.getImgUrl()), viewHolder.icon,
                    R.drawable.list_default, R.drawable.list_default);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goItem(hzSearchValue);
                }
            });
        }else if (holder instanceof BSViewHolder){
            HzSearchValue hzSearchValue = searchList.get(position);
            LogProxy.i(TAG, "onBindViewHolder: " + hzSearchValue);
            BSViewHolder viewHolder = (BSViewHolder) holder;
            if (position==0){
                viewHolder.line.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            // Type 4 rows show getEventName as the title and the department from the public
            // deptName field.
            viewHolder.title.setText(hzSearchValue.getEventName());
            viewHolder.department.setText(hzSearchValue.deptName);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goItem(hzSearchValue);
                }
            });
        }
    }

    /**
     * Builds an IcityBean from the tapped value and passes it to doJumpWithCheck with an empty
     * string and false. The "item" section code wins over everything else and opens getGotoUrl as
     * a level 2 app page. Otherwise contentType picks the branch, and only after that is the
     * value's type checked. A value that matches no branch does nothing on tap.
     */
    private void goItem(HzSearchValue hzSearchValue) {
        if (TextUtils.equals("item",mCode)){
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setGotoUrl(hzSearchValue.getGotoUrl());
            bean.setLevel(2);
            bean.setFromPage("搜索");
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        }else
        if (TextUtils.equals(hzSearchValue.contentType, "app")) {
            // App results copy the value's app fields into the bean, from id and code through
            // share, shortcut, security, level and hint data.
            IcityBean bean = new IcityBean();
            bean.setType(hzSearchValue.contentType);
            bean.setImgUrl(hzSearchValue.getImgUrl());
            // getId must hold a decimal integer: Integer.parseInt throws NumberFormatException
            // otherwise, and nothing here catches it.
            bean.setId(Integer.parseInt(hzSearchValue.getId()));
            bean.setCode(hzSearchValue.getCode());
            bean.setIsShare(hzSearchValue.getIsShare());
            bean.setShareUrl(hzSearchValue.getShareUrl());
            bean.setDescription(hzSearchValue.getDescription());
            bean.setName(hzSearchValue.getAppName());
            bean.setGotoUrl(hzSearchValue.getGotoUrl());
            bean.setLevel(hzSearchValue.getLevel());
            bean.isSupportShortcut = hzSearchValue.getIsSupportShortcut();
            bean.setSecurity(hzSearchValue.getSecurity());
            bean.setFromPage("搜索");
            bean.setAppType(hzSearchValue.getAppType());
            bean.isShowTopTitle = hzSearchValue.getIsShowTopTitle();
            bean.setLevelJson(hzSearchValue.getLevelJson());
            bean.setHintJson(hzSearchValue.getHintJson());
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        } else if (TextUtils.equals(hzSearchValue.contentType, "native")) {
            // Native results carry only the code and the "native" type.
            IcityBean bean = new IcityBean();
            bean.setCode(hzSearchValue.getCode());
            bean.setType("native");
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);

        } else if (TextUtils.equals(hzSearchValue.contentType, "news")) {
            // News results also need a numeric id; the jump itself goes through
            // doJumpOldNewsDetail with that parsed id.
            IcityBean bean = new IcityBean();
            bean.setGotoUrl("https://www.icity-app.example:8443/icity/apps/areas/jinan/h5-news/index.html#/" + Integer.parseInt(hzSearchValue.getId()) + "&token=" + ICityHttpOperation.getInstance().getAccessToken());
            bean.setLevel(2);
            bean.isShowTopTitle = "0";
            bean.setComefrom("搜索界面");
            ClickHelperUtil.getInstance().doJumpOldNewsDetail(Integer.parseInt(hzSearchValue.getId()));
        } else if (TextUtils.equals(hzSearchValue.contentType, "bszn")){
            // bszn results use the value's url field both as the image and as the target, and
            // itemName as the name.
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setImgUrl(hzSearchValue.url);
            bean.setLevelJson(hzSearchValue.getLevelJson());
            bean.setHintJson(hzSearchValue.getHintJson());
            bean.setIsShare(hzSearchValue.getIsShare());
            bean.setName(hzSearchValue.itemName);
            bean.setGotoUrl(hzSearchValue.url);
            bean.setLevel(2);
            bean.isSupportShortcut = hzSearchValue.getIsSupportShortcut();
            bean.setFromPage("搜索");
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        }else if (TextUtils.equals(hzSearchValue.contentType, "notification")){
            // Notification results take msgName as the name and getGotoUrl as the target, at level
            // 2.
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setIsShare(hzSearchValue.getIsShare());
            bean.setName(hzSearchValue.msgName);
            bean.setGotoUrl(hzSearchValue.getGotoUrl());
            bean.setLevel(2);
            bean.isSupportShortcut = hzSearchValue.getIsSupportShortcut();
            bean.setFromPage("搜索");
            bean.setAppType(hzSearchValue.getAppType());
            bean.setImgUrl(hzSearchValue.getImgUrl());
            bean.setLevelJson(hzSearchValue.getLevelJson());
            bean.setHintJson(hzSearchValue.getHintJson());
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        }else if (TextUtils.equals(hzSearchValue.getType(), "video") ||
                TextUtils.equals("default", hzSearchValue.getType())) {
            // Reached only when contentType matched none of the branches above; this test reads
            // getType instead, and "video" or "default" values open url at level 2 under their
            // title.
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setImgUrl(hzSearchValue.url);
            bean.setLevelJson(hzSearchValue.getLevelJson());
            bean.setHintJson(hzSearchValue.getHintJson());
            bean.setIsShare(hzSearchValue.getIsShare());
            bean.setName(hzSearchValue.getTitle());
            bean.setGotoUrl(hzSearchValue.url);
            bean.setLevel(2);
            bean.isSupportShortcut = hzSearchValue.getIsSupportShortcut();
            bean.setFromPage("搜索");
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows in one adapter share a type because only mCode is read, never the position;
        // e.g. "app" gives 3 for every row, while "news", an unknown code and null all give 1.
        if (TextUtils.equals("app", mCode)) {
            return 3;
        }else if(TextUtils.equals("news", mCode)){
            return 1;
        }else if (TextUtils.equals("item", mCode)){
            return 4;
        }
    return 1;
    }

    @Override
    public int getItemCount() {
        // Null or empty gives no rows; otherwise every value in the section gets a row.
        if (searchList == null || searchList.isEmpty()) {
            return 0;
        } else {
            return searchList.size();
        }
    }

    /**
     * Stores the caller's list, which may be null, and redraws; call setCode first so
     * getItemViewType sees the new code during this redraw.
     */
    public void setData(List<HzSearchValue> searchList) {
        this.searchList = searchList;
        notifyDataSetChanged();
    }
    /**
     * Holder for type 4 rows: title, department text and the divider that is hidden on the first
     * row.
     */
    static class BSViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView department;
        View line;

        public BSViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_bs_title);
            department = itemView.findViewById(R.id.search_bs_desc);
            line = itemView.findViewById(R.id.line);
        }
    }
    /**
     * Holder for type 3 rows, with a title, a description, an icon and the same first-row divider.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        View line;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_service_title);
            desc = itemView.findViewById(R.id.search_service_desc);
            icon = itemView.findViewById(R.id.search_service_icon);
            line = itemView.findViewById(R.id.line);
        }
    }
    /**
     * Holder for type 1 rows and for any unknown type; icon is the thumbnail slot whose visibility
     * the bind manages.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView publish;
        TextView duration;
        TextView publishTime;
        TextView surf;
        TextView title;
        ImageView icon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            publish = itemView.findViewById(R.id.item_publish);
            duration = itemView.findViewById(R.id.duration);
            publishTime = itemView.findViewById(R.id.item_publish_time);
            surf = itemView.findViewById(R.id.item_surf);
            title = itemView.findViewById(R.id.search_item_name);
            icon = itemView.findViewById(R.id.iv_vd);
        }
    }

    /**
     * Footer holder whose label and arrow icon onBindViewHolder swaps according to showAll.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView showAll;
        ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            showAll = itemView.findViewById(R.id.history_item_show);
            icon = itemView.findViewById(R.id.search_item_show_icon);
        }
    }

}
