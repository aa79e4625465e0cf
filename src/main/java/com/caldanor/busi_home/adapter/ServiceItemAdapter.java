/*
 * Renders the modules of one ServiceBean as RecyclerView rows, one row per entry of its lower
 * list. getItemViewType maps each entry's module type prefix to a view type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then fills the row with a
 * title, a "more" link that opens the module's web page, and a nested RecyclerView whose own
 * adapter shows the entry's items. The card layout also puts the first three items into three
 * sized images and leaves the rest to the nested grid. setList only swaps the shared mServiceBean,
 * so the caller must notify the adapter afterwards.
 */
package com.caldanor.busi_home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of all rows; a null bean or an empty lower list means zero rows. getItemCount,
     * getItem and getItemViewType all read it, so they see the same data.
     */
    protected ServiceBean mServiceBean;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 is the card layout, 2 the line list, 3 the cards
        // grid and 4 the recommend block. Anything else, including 0, gets an empty placeholder
        // row.
        if (viewType == 1) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_card_item, parent, false));
        } else if (viewType == 2) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_item_line, parent, false));
        } else if (viewType == 3) {
            return new CardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_cards, parent, false));
        } else if (viewType == 4) {
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_module_recommend, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_layout_empty_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null when the bean or its lower list is empty, so every branch below checks for null
        // before binding.
        ServiceBean.ServiceBeanDetail serviceBeanDetail = getItem(position);


        // The holder classes are unrelated subclasses, so at most one instanceof test matches.
        // Placeholder rows have nothing to bind.
        if (holder instanceof ViewHolder) {
            //空
        } else if (holder instanceof CardViewHolder) {
            CardViewHolder viewHolder = (CardViewHolder) holder;
            if (serviceBeanDetail != null) {
                List<HomePageItemBean> value = serviceBeanDetail.getValue();
                String moduleType = serviceBeanDetail.getModuleType();

                // All three images share the screen width less 56dp, halved. For example, a 1080px
                // screen at density 3 gives (1080 - 168) / 2 = 456px per image.
                ViewGroup.LayoutParams layoutParams = viewHolder.iv1.getLayoutParams();
                layoutParams.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 56)) / 2;
                // iv1 keeps a 320:296 ratio, so 456px wide gives 456 * 296 / 320 = 421px high,
                // because integer division truncates.
                layoutParams.height = layoutParams.width * 296 / 320;
                viewHolder.iv1.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = viewHolder.iv2.getLayoutParams();
                layoutParams1.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 56)) / 2;
                // iv2 and iv3 use a 320:140 ratio, so 456px wide gives 199px high.
                layoutParams1.height = layoutParams1.width * 140 / 320;
                viewHolder.iv2.setLayoutParams(layoutParams1);
                ViewGroup.LayoutParams layoutParams2 = viewHolder.iv3.getLayoutParams();
                layoutParams2.width = (DeviceUtil.getDeviceScreenWidth(holder.itemView.getContext()) - DeviceUtil.dpTopx(holder.itemView.getContext(), 56)) / 2;
                // Takes iv1's width, which equals the width just computed for iv3, so iv3 ends up
                // the same height as iv2.
                layoutParams2.height = layoutParams.width * 140 / 320;
                viewHolder.iv3.setLayoutParams(layoutParams2);
                // Items 0 to 2 go to the three images, and each block runs only if the list is
                // long enough. A shorter list leaves the remaining images with whatever listener
                // and picture the recycled view already had.
                if (value.size() >= 1) {
                    HomePageItemBean homePageItemBean = value.get(0);
                    viewHolder.iv1.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            // The click reports the item, the module type and the row position
                            // captured at bind time.
                            JumpHelper.setICityBean2Jump("首页_cards", homePageItemBean, moduleType, position);
                        }
                    });

                    PictureUtils.loadPictureIntoView(holder.itemView.getContext(), homePageItemBean.getImageUrl(), viewHolder.iv1, R.drawable.home_icon_recoomend4);
                }
                if (value.size() >= 2) {
                    HomePageItemBean homePageItemBean = value.get(1);
                    viewHolder.iv2.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            JumpHelper.setICityBean2Jump("首页_cards", homePageItemBean, moduleType, position);
                        }
                    });

                    PictureUtils.loadPictureIntoView(holder.itemView.getContext(), homePageItemBean.getImageUrl(), viewHolder.iv2, R.drawable.home_icon_recoomend5);
                }
                if (value.size() >= 3) {
                    HomePageItemBean homePageItemBean = value.get(2);
                    viewHolder.iv3.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            JumpHelper.setICityBean2Jump("首页_cards", homePageItemBean, moduleType, position);
                        }
                    });

                    PictureUtils.loadPictureIntoView(holder.itemView.getContext(), homePageItemBean.getImageUrl(), viewHolder.iv3, R.drawable.home_icon_recoomend5);
                }
                // An empty title leaves the text the recycled view already shows.
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleTitle())) {
                    viewHolder.title.setText(serviceBeanDetail.getModuleTitle());
                }
                // The "more" link appears only when the module has a goto URL. A click opens that
                // URL as a level-2 web page, titled with the module title, with isShowTopTitle set
                // to "1".
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleGotoUrl())) {
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            IcityBean iCityBean = new IcityBean();
                            iCityBean.setName(serviceBeanDetail.getModuleTitle());
                            iCityBean.setLevel(2);
                            iCityBean.isShowTopTitle = "1";
                            iCityBean.setType("web");
                            iCityBean.gotoUrl = serviceBeanDetail.getModuleGotoUrl();
                            ClickHelperUtil.getInstance().doJump(iCityBean, false);
                        }
                    });
                } else {
                    viewHolder.more.setVisibility(View.GONE);
                }
                // The nested list is laid out inside this row, so its own nested scrolling is
                // turned off.
                ViewCompat.setNestedScrollingEnabled(viewHolder.rv, false);
                // A recycled holder keeps the nested adapter from its first bind. Only that first
                // bind creates it, with that bind's module type; later binds only swap the list
                // through refreshView.
                if (null == viewHolder.rv.getAdapter()) {
                    RecommendItemNewAdapter recommendItemAdapter = new RecommendItemNewAdapter(serviceBeanDetail.getModuleType());
                    if (value.size() > 3) {
                        // Items from index 3 onward fill the two-column grid; for example, 7 items
                        // give the grid items 3 to 6. subList returns a view backed by value, not
                        // a copy.
                        List<HomePageItemBean> list = value.subList(3, value.size());
                        recommendItemAdapter.setList(list);
                    } else {
                        // With three or fewer items, the grid still gets an adapter, just with an
                        // empty list.
                        recommendItemAdapter.setList(new ArrayList<>());
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 2);
                    viewHolder.rv.setLayoutManager(gridLayoutManager);
                    viewHolder.rv.setAdapter(recommendItemAdapter);
                } else {
                    if (value.size() > 3) {
                        List<HomePageItemBean> list = value.subList(3, value.size());
                        ((RecommendItemNewAdapter) viewHolder.rv.getAdapter()).refreshView(list);
                    } else {
                        ((RecommendItemNewAdapter) viewHolder.rv.getAdapter()).refreshView(new ArrayList<>());
                    }
                }
            }
        } else if (holder instanceof CardsViewHolder) {
            // Unlike the card layout, this puts the whole item list into a two-column grid, with
            // no items taken out for images.
            CardsViewHolder viewHolder = (CardsViewHolder) holder;
            if (serviceBeanDetail != null) {
                List<HomePageItemBean> value = serviceBeanDetail.getValue();
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleTitle())) {
                    viewHolder.title.setText(serviceBeanDetail.getModuleTitle());
                }
                ViewCompat.setNestedScrollingEnabled(viewHolder.rv, false);
                // Same reuse rule as the card layout: the adapter is created once per holder and
                // later binds only refresh its list.
                if (null == viewHolder.rv.getAdapter()) {
                    RecommendItemNewAdapter recommendItemAdapter = new RecommendItemNewAdapter(serviceBeanDetail.getModuleType());
                    if (value.size() > 0) {
                        recommendItemAdapter.setList(value);
                    } else {
                        recommendItemAdapter.setList(new ArrayList<>());
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 2);
                    viewHolder.rv.setLayoutManager(gridLayoutManager);
                    viewHolder.rv.setAdapter(recommendItemAdapter);
                } else {
                    if (value.size() > 0) {
                        ((RecommendItemNewAdapter) viewHolder.rv.getAdapter()).refreshView(value);
                    } else {
                        ((RecommendItemNewAdapter) viewHolder.rv.getAdapter()).refreshView(new ArrayList<>());
                    }
                }

                // The "more" link is shown or hidden by the goto URL and opens the same kind of
                // web page as the card layout.
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleGotoUrl())) {
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            IcityBean iCityBean = new IcityBean();
                            iCityBean.setName(serviceBeanDetail.getModuleTitle());
                            iCityBean.setLevel(2);
                            iCityBean.isShowTopTitle = "1";
                            iCityBean.setType("web");
                            iCityBean.gotoUrl = serviceBeanDetail.getModuleGotoUrl();
                            ClickHelperUtil.getInstance().doJump(iCityBean, false);
                        }
                    });
                } else {
                    viewHolder.more.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ItemViewHolder) {
            // Line rows show all items through ItemAdapter in a vertical LinearLayoutManager list,
            // not a grid.
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            if (serviceBeanDetail != null) {
                List<HomePageItemBean> value = serviceBeanDetail.getValue();
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleTitle())) {
                    viewHolder.title.setText(serviceBeanDetail.getModuleTitle());
                }
                ViewCompat.setNestedScrollingEnabled(viewHolder.rv, false);
                if (null == viewHolder.rv.getAdapter()) {
                    ItemAdapter itemAdapter = new ItemAdapter(serviceBeanDetail.getModuleType());
                    if (value.size() > 0) {
                        itemAdapter.setList(value);
                    } else {
                        itemAdapter.setList(new ArrayList<>());
                    }

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext());
                    viewHolder.rv.setLayoutManager(linearLayoutManager);
                    viewHolder.rv.setAdapter(itemAdapter);
                } else {
                    if (value.size() > 0) {
                        ((ItemAdapter) viewHolder.rv.getAdapter()).refreshView(value);
                    } else {
                        ((ItemAdapter) viewHolder.rv.getAdapter()).refreshView(new ArrayList<>());
                    }
                }
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleGotoUrl())) {
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            IcityBean iCityBean = new IcityBean();
                            iCityBean.setName(serviceBeanDetail.getModuleTitle());
                            iCityBean.setLevel(2);
                            iCityBean.isShowTopTitle = "1";
                            iCityBean.setType("web");
                            iCityBean.gotoUrl = serviceBeanDetail.getModuleGotoUrl();
                            ClickHelperUtil.getInstance().doJump(iCityBean, false);
                        }
                    });
                } else {
                    viewHolder.more.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof RecommendViewHolder) {
            // Recommend rows use RecommendItemAdapter in a three-column grid, with the whole item
            // list.
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            if (serviceBeanDetail != null) {
                List<HomePageItemBean> value = serviceBeanDetail.getValue();
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleTitle())) {
                    viewHolder.title.setText(serviceBeanDetail.getModuleTitle());
                }
                ViewCompat.setNestedScrollingEnabled(viewHolder.rv, false);
                if (null == viewHolder.rv.getAdapter()) {
                    RecommendItemAdapter recommendItemAdapter = new RecommendItemAdapter(serviceBeanDetail.getModuleType());
                    if (value.size() > 0) {
                        recommendItemAdapter.setList(value);
                    } else {
                        recommendItemAdapter.setList(new ArrayList<>());
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 3);
                    viewHolder.rv.setLayoutManager(gridLayoutManager);
                    viewHolder.rv.setAdapter(recommendItemAdapter);
                } else {
                    if (value.size() > 0) {
                        ((RecommendItemAdapter) viewHolder.rv.getAdapter()).refreshView(value);
                    } else {
                        ((RecommendItemAdapter) viewHolder.rv.getAdapter()).refreshView(new ArrayList<>());
                    }
                }
                // The link is shown only when a goto URL is present, as in the other layouts.
                if (!TextUtils.isEmpty(serviceBeanDetail.getModuleGotoUrl())) {
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.more.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                        }
                    });
                } else {
                    viewHolder.more.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Placeholder row for unrecognised view types; it holds no child views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the card layout's title, "more" link, three sized images and the nested grid for items
     * past the third.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        public View more;
        public TextView title;
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        private RecyclerView rv;

        CardViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.more_you_want);
            title = itemView.findViewById(R.id.title_you_want);
            iv1 = itemView.findViewById(R.id.iv_1);
            iv2 = itemView.findViewById(R.id.iv_2);
            iv3 = itemView.findViewById(R.id.iv_3);
            rv = itemView.findViewById(R.id.home_rv_want);
        }
    }

    /**
     * Looks up the same view ids as CardsViewHolder, but inside the line-list layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View more;
        public TextView title;
        private RecyclerView rv;

        ItemViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.cards_more);
            title = itemView.findViewById(R.id.cards_title);
            rv = itemView.findViewById(R.id.cards_recyclerView);
        }
    }

    /**
     * Looks up the same view ids as ItemViewHolder, but inside the cards layout.
     */
    static class CardsViewHolder extends RecyclerView.ViewHolder {
        public View more;
        public TextView title;
        private RecyclerView rv;

        CardsViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.cards_more);
            title = itemView.findViewById(R.id.cards_title);
            rv = itemView.findViewById(R.id.cards_recyclerView);
        }
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public View more;
        public TextView title;
        private RecyclerView rv;

        RecommendViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.home_recommend_click);
            title = itemView.findViewById(R.id.home_recommend_title);
            rv = itemView.findViewById(R.id.home_recommend_recycler);
        }
    }

    @Override
    public int getItemCount() {

        // Zero rows when the bean or its lower list is null or the list is empty; otherwise one
        // row per lower-list entry.
        if (mServiceBean == null || mServiceBean.getLowerList() == null || mServiceBean.getLowerList().isEmpty()) {

            return 0;

        } else {

            return mServiceBean.getLowerList().size();

        }
    }

    public ServiceBean.ServiceBeanDetail getItem(int position) {

        // Returns null for a missing bean or an empty list so onBindViewHolder skips binding.
        // Otherwise position must lie within the lower list.
        if (mServiceBean == null || mServiceBean.getLowerList().isEmpty()) {

            return null;

        } else {

            return mServiceBean.getLowerList().get(position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With no bean, every row is type 0, the empty placeholder.
        if (mServiceBean == null) {
            return 0;
        }

        ServiceBean.ServiceBeanDetail beanDetail = mServiceBean.getLowerList().get(position);
        String moduleType = beanDetail.getModuleType();
        if (!TextUtils.isEmpty(moduleType)) {
            // Matching is by prefix, so "classModule_type1" and "classModule_type10" both give 1.
            // A type with none of these prefixes falls through to super, which returns 0.
            if (moduleType.startsWith("classModule_type1")) {
                return 1;
            } else if (moduleType.startsWith("classModule_type2")) {
                return 2;
            } else if (moduleType.startsWith("classModule_type3")) {
                return 3;
            } else if (moduleType.startsWith("classModule_type4")) {
                return 4;
            }
        }

        return super.getItemViewType(position);
    }


    /**
     * Replaces the shared bean without notifying. Call notifyDataSetChanged or similar afterwards
     * so rows are recounted and rebound.
     */
    public void setList(ServiceBean serviceBeanList) {
        this.mServiceBean = serviceBeanList;
    }
}
