/*
 * Renders a user-centre screen as one RecyclerView whose rows come from a list of module beans,
 * each module type mapped to its own row layout: a profile header, a row of up to four shortcut
 * buttons, horizontal card strips, grids, nested lists, a tabbed pager, and a footer after the
 * last module. The hosting screen feeds data through refreshData, then pushes login state, message
 * count and case counters through the show methods. Each of these stores its value in a field and
 * triggers a rebind. Taps are routed in three ways: to the fragment listener as numeric codes, to
 * ARouter paths, or to ClickHelperUtil jumps built from IcityBean objects.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.AuthLevelUtils;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.comp_user_center.view.PagerSlidingTabStrip;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no data of its own until refreshData runs; until then itemBeans is null, getItemCount
 * returns 0 and the show methods skip their rebind.
 */
public class NeiMnegGuUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NeiMnegGuUserAdapter.class.getSimpleName();
    /**
     * Ordered modules, one per row; the footer occupies the extra position itemBeans.size().
     * Always a private copy once refreshData has run.
     */
    private ArrayList<NeiMnegGuModuleInfoBean> itemBeans;
    /**
     * Pages for the tabbed pager row. The ds_ module in itemBeans only selects that row's view
     * type; the pages themselves are built from this separate list.
     */
    private ArrayList<NeiMnegGuModuleInfoBean> mDSBeans;
    /**
     * Receives numeric codes (1 from the header, 5 from taps made while logged out, 6 from the
     * footer question link); the fragment decides what each code does.
     */
    private DaZhouUserFragment.OnItemClickListener itemClickListener;
    private UserPersonalBean mUserPersonalBean;
    /**
     * Unread message count drawn as a badge in the header; only shown when it is above zero and
     * the user is logged in.
     */
    private int mNewsCount;
    /**
     * Together with processing and completed, forwarded to every ListAdapter on bind via
     * setBanjianUnReadNm; set only through showBanjianNum.
     */
    private int pending;
    private int processing;
    private int completed;

    /**
     * The listener is dereferenced inside click handlers without a null check, so callers pass a
     * non-null one.
     */
    public NeiMnegGuUserAdapter(DaZhouUserFragment.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Maps a module's moduleType to a view type; onCreateViewHolder must use the same numbers.
     * Exact matches are checked first, then the ds_ prefix. Both Mypackage and My_Assets share
     * type 9, and any unmatched type falls through to 3, the nested-list row. The position just
     * past the last module returns 4, the footer. For example, with three modules, positions 0 to
     * 2 are typed by their modules and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (itemBeans != null && !itemBeans.isEmpty() && position <= itemBeans.size() - 1) {
            if (TextUtils.equals("selfInfo", itemBeans.get(position).getModuleType())) {
                return 2;
            }
            if (TextUtils.equals("IDcard", itemBeans.get(position).getModuleType())) {
                return 6;
            }
            if (TextUtils.equals("gov_work", itemBeans.get(position).getModuleType())) {
                return 8;
            }
            if (TextUtils.equals("Mypackage", itemBeans.get(position).getModuleType())) {
                return 9;
            }
            if (TextUtils.equals("My_license", itemBeans.get(position).getModuleType())) {
                return 5;
            }
            if (TextUtils.equals("My_Assets", itemBeans.get(position).getModuleType())) {
                return 9;
            }
            if (itemBeans.get(position).getModuleType().startsWith("ds_")) {
                return 7;
            }
        }
        if (itemBeans != null && !itemBeans.isEmpty() && position == itemBeans.size()) {
            return 4;
        }
        return 3;
    }

    /**
     * Inflates one layout per view type returned by getItemViewType; any number outside the
     * handled set gets the empty layout and an EmptyViewHolder, which binds nothing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_user_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_user_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_cards_new, parent, false);
            return new CardsViewHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_digital_space, parent, false);
            return new ViewpagerViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_mine_foot, parent, false);
            return new FootViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_user_title_cards, parent, false);
            return new TitleCardsViewHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_office_space, parent, false);
            return new OfficeViewHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_list_item_new, parent, false);
            return new ListViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_center_mine_empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Dispatches on the holder class rather than the view type, so each branch must stay in step
     * with the holder created in onCreateViewHolder. Nested RecyclerViews keep their layout
     * manager and adapter across recycling, and only their data is refreshed. The pager row is the
     * exception: it rebuilds its pages on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            final TitleViewHolder holder1 = (TitleViewHolder) holder;
            // Reads the locally cached user info, not mUserPersonalBean. It supplies the person
            // type and, for AuthUserInfoBean instances, the real name.
            UserInfoBean bean = SpHelper.getInstance().getUserInfoBean();
            int personType = bean.getPersonType();
            // 用户信息
            if (LoginUtil.getInstance().isLogin() && mUserPersonalBean != null) {
                // Needs both a logged-in session and a UserPersonalBean from showUserInfo;
                // otherwise the header falls to the logged-out branch with the default avatar and
                // login prompt.
                if (!TextUtils.isEmpty(mUserPersonalBean.imgUrl)) {
                    PictureUtils.loadCircleCropIntoView(holder.itemView.getContext(), mUserPersonalBean.imgUrl,
                            holder1.userIcon, R.drawable.user_profile_avatar);
                } else {
                    holder1.userIcon.setImageResource(R.drawable.user_profile_avatar);
                }
                holder1.authLayout.setVisibility(View.VISIBLE);
                String authLevel = AuthLevelUtils.getAuthLevel();
                // Person type picks the badge drawable and its width: 40dp for types 1 and 0, 57dp
                // for type 2. Other values leave the badge as it was last bound on this recycled
                // holder.
                if (personType == 1) {
                    holder1.authLevel.setImageResource(R.drawable.user_center_boss);
                    holder1.authLevel.getLayoutParams().width = DeviceUtil.dpTopx(holder.itemView.getContext(), 40);
                } else if (personType == 2) {
                    holder1.authLevel.getLayoutParams().width = DeviceUtil.dpTopx(holder.itemView.getContext(), 57);
                    holder1.authLevel.setImageResource(R.drawable.user_center_gz);
                } else if (personType == 0) {
                    holder1.authLevel.getLayoutParams().width = DeviceUtil.dpTopx(holder.itemView.getContext(), 40);
                    holder1.authLevel.setImageResource(R.drawable.user_center_person);
                }
                // The three auth-level literals drive the name and the status text. The two later
                // branches run identical code. An auth level matching none of them leaves userName
                // and userType unchanged from the previous bind.
                if (TextUtils.equals(authLevel, "未实名")) {
                    holder1.userName.setText(mUserPersonalBean.cityAccount);
                    holder1.userType.setText("未实名认证");
                    if (!TextUtils.isEmpty(mUserPersonalBean.cityAccount)) {
                        holder1.userName.setText(mUserPersonalBean.cityAccount);
                    } else {
                        // Masks digits 3 to 6 of the phone, so "12345678901" becomes
                        // "123****8901". A number shorter than 11 characters makes substring
                        // throw, and the catch then shows the raw number instead.
                        try {
                            holder1.userName.setText(mUserPersonalBean.mobilePhone.substring(0, 3) + "****" + mUserPersonalBean.mobilePhone.substring(7, 11));
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder1.userName.setText(mUserPersonalBean.mobilePhone);
                        }
                    }
                } else if (TextUtils.equals(authLevel, "三级")) {
                    if (bean instanceof AuthUserInfoBean) {
                        String user_realName = bean.getRealName();
                        if (!TextUtils.isEmpty(user_realName)) {
                            // Replaces the first character of the real name with an asterisk:
                            // "ABC" becomes "*BC", and a one-character name becomes just "*".
                            holder1.userName.setText("*" + user_realName.substring(1, user_realName.length()));
                        } else {
                            if (!TextUtils.isEmpty(mUserPersonalBean.cityAccount)) {
                                holder1.userName.setText(mUserPersonalBean.cityAccount);
                            } else {
                                try {
                                    holder1.userName.setText(mUserPersonalBean.mobilePhone.substring(0, 3) + "****" + mUserPersonalBean.mobilePhone.substring(7, 11));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    holder1.userName.setText(mUserPersonalBean.mobilePhone);
                                }
                            }
                        }
                    } else {
                        holder1.userName.setText(mUserPersonalBean.cityAccount);
                    }

                    holder1.userType.setText("实名认证");
                } else if (TextUtils.equals(authLevel, "四级")) {
                    if (bean instanceof AuthUserInfoBean) {
                        String user_realName = bean.getRealName();
                        if (!TextUtils.isEmpty(user_realName)) {
                            holder1.userName.setText("*" + user_realName.substring(1, user_realName.length()));
                        } else {
                            if (!TextUtils.isEmpty(mUserPersonalBean.cityAccount)) {
                                holder1.userName.setText(mUserPersonalBean.cityAccount);
                            } else {
                                try {
                                    holder1.userName.setText(mUserPersonalBean.mobilePhone.substring(0, 3) + "****" + mUserPersonalBean.mobilePhone.substring(7, 11));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    holder1.userName.setText(mUserPersonalBean.mobilePhone);
                                }
                            }
                        }
                    } else {
                        holder1.userName.setText(mUserPersonalBean.cityAccount);
                    }
                    holder1.userType.setText("实名认证");
                }
            } else {
                holder1.authLayout.setVisibility(View.GONE);
                holder1.userName.setText(R.string.user_center_login_immediately);
                holder1.userIcon.setImageResource(R.drawable.user_profile_avatar);

            }
            // The badge depends only on login state and mNewsCount, independent of whether
            // mUserPersonalBean has arrived yet.
            if (LoginUtil.getInstance().isLogin()) {
                if (mNewsCount > 0) {
                    holder1.newsNum.setVisibility(View.VISIBLE);
                    holder1.newsNum.setText(String.valueOf(mNewsCount));
                } else {
                    holder1.newsNum.setVisibility(View.GONE);
                }
            } else {
                holder1.newsNum.setVisibility(View.GONE);

            }
            // Listeners are reattached on every bind because the holder may have been recycled;
            // NoDoubleClickListener filters out rapid repeat taps.
            holder1.userLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    itemClickListener.onClick(1);
                }
            });

            // Logged-in users log an analytics point and open the message screen directly;
            // logged-out users are handed to the fragment with code 5.
            holder1.newsBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (LoginUtil.getInstance().isLogin()) {
                        CountlyUtil.getInstance().markPointWithInfo("home_top_message");
                        ARouter.getInstance().build("/msg/MessageActivity").navigation();
                    } else {
                        itemClickListener.onClick(5);
                    }
                }
            });
            // Records the tap time in milliseconds as a timestamp event before opening settings;
            // this runs whether or not the user is logged in.
            holder1.settingBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CountlyUtil.getInstance().markTimeStamp("mine_settingClicked",
                            String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    ARouter.getInstance().build("/setting/SettingNewActivity").navigation();
                }
            });
        } else if (holder instanceof TitleCardsViewHolder) {
            // A null value list returns before touching visibility, so the four buttons keep
            // whatever state the recycled holder last had.
            List<FuncItemBean> value = itemBeans.get(position).getValue();
            TitleCardsViewHolder holder1 = (TitleCardsViewHolder) holder;
            if (value == null) {
                return;
            }
            int size;
            // Shows exactly as many buttons as there are items, for one to four items. Each
            // visible button gets the matching item's name, icon and click handler, with default
            // icon user_center_card_default. Every click repeats the login check at tap time, not
            // at bind time.
            switch (size = value.size()) {
                case 1:
                    holder1.btnOne.setVisibility(View.VISIBLE);
                    holder1.btnTwo.setVisibility(View.GONE);
                    holder1.btnThree.setVisibility(View.GONE);
                    holder1.btnFour.setVisibility(View.GONE);
                    final FuncItemBean funcItemBean = value.get(0);
                    holder1.btnOne.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnNameOne.setText(funcItemBean.name);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean.imageUrl, holder1.btnIconOne, R.drawable.user_center_card_default);
                    break;
                case 2:
                    holder1.btnOne.setVisibility(View.VISIBLE);
                    holder1.btnTwo.setVisibility(View.VISIBLE);
                    holder1.btnThree.setVisibility(View.GONE);
                    holder1.btnFour.setVisibility(View.GONE);
                    final FuncItemBean funcItemBean21 = value.get(0);
                    final FuncItemBean funcItemBean22 = value.get(1);
                    holder1.btnOne.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean21);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnTwo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean22);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnNameTwo.setText(funcItemBean22.name);
                    holder1.btnNameOne.setText(funcItemBean21.name);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean21.imageUrl, holder1.btnIconOne, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean22.imageUrl, holder1.btnIconTwo, R.drawable.user_center_card_default);
                    break;
                case 3:
                    holder1.btnOne.setVisibility(View.VISIBLE);
                    holder1.btnTwo.setVisibility(View.VISIBLE);
                    holder1.btnThree.setVisibility(View.VISIBLE);
                    holder1.btnFour.setVisibility(View.GONE);

                    final FuncItemBean funcItemBean31 = value.get(0);
                    final FuncItemBean funcItemBean32 = value.get(1);
                    final FuncItemBean funcItemBean33 = value.get(2);
                    holder1.btnOne.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean31);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnTwo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean32);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnThree.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean33);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnNameTwo.setText(funcItemBean32.name);
                    holder1.btnNameOne.setText(funcItemBean31.name);
                    holder1.btnNameThree.setText(funcItemBean33.name);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean31.imageUrl, holder1.btnIconOne, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean32.imageUrl, holder1.btnIconTwo, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean33.imageUrl, holder1.btnIconThree, R.drawable.user_center_card_default);
                    break;
                case 4:
                    holder1.btnOne.setVisibility(View.VISIBLE);
                    holder1.btnTwo.setVisibility(View.VISIBLE);
                    holder1.btnThree.setVisibility(View.VISIBLE);
                    holder1.btnFour.setVisibility(View.VISIBLE);

                    final FuncItemBean funcItemBean41 = value.get(0);
                    final FuncItemBean funcItemBean42 = value.get(1);
                    final FuncItemBean funcItemBean43 = value.get(2);
                    final FuncItemBean funcItemBean44 = value.get(3);
                    holder1.btnOne.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean41);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnTwo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean42);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnThree.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean43);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnFour.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (LoginUtil.getInstance().isLogin()) {
                                handleClick(funcItemBean44);
                            } else {
                                itemClickListener.onClick(5);
                            }
                        }
                    });
                    holder1.btnNameTwo.setText(funcItemBean42.name);
                    holder1.btnNameOne.setText(funcItemBean41.name);
                    holder1.btnNameThree.setText(funcItemBean43.name);
                    holder1.btnNameFour.setText(funcItemBean44.name);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean41.imageUrl, holder1.btnIconOne, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean42.imageUrl, holder1.btnIconTwo, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean43.imageUrl, holder1.btnIconThree, R.drawable.user_center_card_default);
                    PictureUtils.loadPictureIntoView(holder1.itemView.getContext(), funcItemBean44.imageUrl, holder1.btnIconFour, R.drawable.user_center_card_default);
                    break;
                default:
                    // Zero items, or more than four, hides all four buttons; in the over-four case
                    // no item is shown at all.
                    holder1.btnOne.setVisibility(View.GONE);
                    holder1.btnTwo.setVisibility(View.GONE);
                    holder1.btnThree.setVisibility(View.GONE);
                    holder1.btnFour.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof ItemViewHolder) {
            // Default row for unmatched module types: a vertical nested list whose items come
            // straight from the module's value list.
            List<FuncItemBean> value = itemBeans.get(position).getValue();
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            if (holder1.recyclerView.getLayoutManager() == null) {
                holder1.recyclerView.setLayoutManager(new LinearLayoutManager(holder1.itemView.getContext()));
            }
            if (holder1.recyclerView.getAdapter() == null) {
                holder1.recyclerView.setAdapter(new UserInnerAdapter());
                // Nested scrolling is disabled so the inner list grows to its full height and
                // scrolling is left to the outer RecyclerView.
                ViewCompat.setNestedScrollingEnabled(holder1.recyclerView, false);
            }
            RecyclerView.Adapter adapter = holder1.recyclerView.getAdapter();
            if (adapter instanceof UserInnerAdapter) {
                ((UserInnerAdapter) adapter).refreshData(value);

            }
        } else if (holder instanceof CardsViewHolder) {
            // Card strip row. The title is only overwritten when the module name is non-empty, so
            // an empty name keeps the layout's or previous bind's text.
            final NeiMnegGuModuleInfoBean infoBean = itemBeans.get(position);
            final List<FuncItemBean> value = infoBean.getValue();
            CardsViewHolder holder1 = (CardsViewHolder) holder;
            String moduleName = infoBean.getModuleName();
            if (!TextUtils.isEmpty(moduleName)) {
                holder1.title.setText(moduleName);
            }
            holder1.more.setVisibility(View.VISIBLE);
            // Logged in, this opens the module's gotoUrl as a level-2 web page with the module
            // title shown; logged out, it jumps straight to the native login route instead of
            // notifying the listener.
            holder1.more.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (LoginUtil.getInstance().isLogin()) {
                        IcityBean icityItemBean = new IcityBean();
                        icityItemBean.setCode("web");
                        icityItemBean.setLevel(2);
                        icityItemBean.isShowTopTitle = "1";
                        icityItemBean.name = infoBean.getModuleTitle();
                        icityItemBean.setGotoUrl(infoBean.getModuleGotoUrl());
                        ClickHelperUtil.getInstance().doJump(icityItemBean, false);
                    } else {
                        ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                    }
                }
            });
            // A horizontal LinearLayoutManager makes the UserCardAdapter items scroll sideways
            // within the row.
            if (holder1.recyclerView.getLayoutManager() == null) {
                holder1.recyclerView.setLayoutManager(new LinearLayoutManager(holder1.itemView.getContext(), LinearLayout.HORIZONTAL, false));
            }
            if (holder1.recyclerView.getAdapter() == null) {
                holder1.recyclerView.setAdapter(new UserCardAdapter());
            }
            RecyclerView.Adapter adapter = holder1.recyclerView.getAdapter();
            if (adapter instanceof UserCardAdapter) {
                ((UserCardAdapter) adapter).refreshData(value);
            }
        } else if (holder instanceof OfficeViewHolder) {
            // Office grid row: four columns, fed by a raw List passed to UserOfficeAdapter.
            NeiMnegGuModuleInfoBean bean = itemBeans.get(position);
            final List value = bean.getValue();
            final OfficeViewHolder holder1 = (OfficeViewHolder) holder;
            holder1.value = value;
            String moduleName = bean.getModuleName();
            if (!TextUtils.isEmpty(moduleName)) {
                holder1.title.setText(moduleName);
            }
            if (holder1.recyclerView.getLayoutManager() == null) {
                // The span lookup is created once per holder, together with the layout manager,
                // and reads the value list stored on the holder at the latest bind.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(holder1.itemView.getContext(), 4);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With more than 12 items, one position spans all four columns. When
                        // collapsed, that is position 12, right after three full rows. When
                        // UserOfficeAdapter.mShowAll is set, it is the position equal to the item
                        // count, after all items. For 15 items collapsed, positions 0 to 11 fill
                        // rows and 12 takes a whole row. Twelve or fewer items all get span 1.
                        if (holder1.value.size() > 12) {
                            if (UserOfficeAdapter.mShowAll) {
                                if (position == holder1.value.size()) {
                                    return 4;
                                } else {
                                    return 1;
                                }
                            } else {
                                if (position == 12) {
                                    return 4;
                                }
                                return 1;
                            }
                        }
                        return 1;
                    }
                });

                holder1.recyclerView.setLayoutManager(gridLayoutManager);
            }
            if (holder1.recyclerView.getAdapter() == null) {
                holder1.recyclerView.setAdapter(new UserOfficeAdapter());
            }
            RecyclerView.Adapter adapter = holder1.recyclerView.getAdapter();
            if (adapter instanceof UserOfficeAdapter) {
                ((UserOfficeAdapter) adapter).refreshData(value);
            }
        } else if (holder instanceof FootViewHolder) {
            // The footer carries no module data; it only wires two links, with the question link
            // going to the listener as code 6.
            final FootViewHolder holder1 = (FootViewHolder) holder;
            holder1.question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(6);
                }
            });
            holder1.sugget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The suggest link logs an analytics point, then opens feedback through
                    // ClickHelperUtil.doJumpFeedback.
                    CountlyUtil.getInstance().markPointWithInfo("mine_feedback");
                    ClickHelperUtil.doJumpFeedback();
                }
            });
        } else if (holder instanceof ViewpagerViewHolder) {
            // Builds one vertical RecyclerView per mDSBeans entry on every bind and hands them to
            // CardAdapter, with tabs drawn by PagerSlidingTabStrip. Because the pages are built
            // fresh each time, any rebind of this row recreates all page adapters.
            final ViewpagerViewHolder viewpagerViewHolder = (ViewpagerViewHolder) holder;
            final List<RecyclerView> recyclerViews;
            final int[] finalRecyclerViewHeight;
            if (mDSBeans != null && !mDSBeans.isEmpty()) {
                // recyclerViews and finalRecyclerViewHeight are index-aligned with mDSBeans, so
                // page i's height sits at index i.
                viewpagerViewHolder.tabs.setVisibility(View.VISIBLE);
                recyclerViews = new ArrayList<>(mDSBeans.size());
                finalRecyclerViewHeight = new int[mDSBeans.size()];
                // The listener is registered on the tab strip. When a page is selected, the pager
                // is resized to that page's stored height so shorter pages leave no blank space.
                viewpagerViewHolder.tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (finalRecyclerViewHeight != null) {
                            viewpagerViewHolder.viewPager.getLayoutParams().height = finalRecyclerViewHeight[position]
                                    + viewpagerViewHolder.viewPager.getPaddingBottom();
                            viewpagerViewHolder.viewPager.requestLayout();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                for (int i = 0; i < mDSBeans.size(); i++) {
                    RecyclerView recyclerView = new RecyclerView(viewpagerViewHolder.itemView.getContext());
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    recyclerView.setLayoutManager(new LinearLayoutManager(viewpagerViewHolder.itemView.getContext()));
                    recyclerView.setLayoutParams(layoutParams);
                    // Each DSInnerAdapter receives its module's type along with the module's value
                    // list.
                    DSInnerAdapter dsInnerAdapter = new DSInnerAdapter(mDSBeans.get(i).getModuleType());
                    recyclerView.setAdapter(dsInnerAdapter);
                    recyclerView.setNestedScrollingEnabled(false);
                    dsInnerAdapter.refreshData(mDSBeans.get(i).getValue());

                    recyclerViews.add(recyclerView);
                    // Measure each page so the pager can be sized to its content
                    recyclerView.measure(0, 0);
                    // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both dimensions, so the
                    // height read here is the list's full content height, unconstrained by any
                    // parent.
                    finalRecyclerViewHeight[i] = recyclerView.getMeasuredHeight();
                }
            } else {
                // With no pages, the tabs are hidden and CardAdapter receives null pages alongside
                // the empty mDSBeans.
                viewpagerViewHolder.tabs.setVisibility(View.GONE);
                recyclerViews = null;
                finalRecyclerViewHeight = null;
            }
            // The bottom gap of 6dp is converted to pixels once and used for both the initial
            // height and the bottom padding.
            int height = DeviceUtil.dpTopx(viewpagerViewHolder.itemView.getContext(), 6);
            viewpagerViewHolder.viewPager.setAdapter(new CardAdapter(recyclerViews, mDSBeans));
            if (finalRecyclerViewHeight != null) {
                // The initial height is page 0's content height plus the 6dp gap, since the pager
                // always starts on item 0.
                viewpagerViewHolder.viewPager.getLayoutParams().height = finalRecyclerViewHeight[0] + height;
            }
            viewpagerViewHolder.viewPager.setPadding(0, 0, 0, height);
            viewpagerViewHolder.viewPager.setCurrentItem(0);
            // The strip is attached after the adapter and current item are set, so it reads the
            // final page set.
            viewpagerViewHolder.tabs.setViewPager(viewpagerViewHolder.viewPager);
        } else if (holder instanceof ListViewHolder) {

            // Handles both Mypackage and My_Assets modules, which share view type 9.
            final NeiMnegGuModuleInfoBean infoBean = itemBeans.get(position);
            final List<FuncItemBean> value = infoBean.getValue();
            final ListViewHolder holder1 = (ListViewHolder) holder;
            String moduleName = infoBean.getModuleName();
            if (!TextUtils.isEmpty(moduleName)) {
                holder1.title.setText(moduleName);
            }
            // Only Mypackage hides the more link. My_Assets, and anything else here, opens the
            // module's gotoUrl as a level-2 web page without a login check.
            if (TextUtils.equals("Mypackage", itemBeans.get(position).getModuleType())) {
                holder1.more.setVisibility(View.GONE);
            } else {
                holder1.more.setVisibility(View.VISIBLE);
                holder1.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IcityBean icityItemBean = new IcityBean();
                        icityItemBean.setCode("web");
                        icityItemBean.setLevel(2);
                        icityItemBean.isShowTopTitle = "1";
                        icityItemBean.name = infoBean.getModuleTitle();
                        icityItemBean.setGotoUrl(infoBean.getModuleGotoUrl());
                        ClickHelperUtil.getInstance().doJump(icityItemBean, false);
                    }
                });
            }
            // Four-column grid with the default span of 1 per item; the layout manager is attached
            // only once per holder.
            if (holder1.recyclerView.getLayoutManager() == null) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(holder1.itemView.getContext(), 4);

                holder1.recyclerView.setLayoutManager(gridLayoutManager);
            }
            if (holder1.recyclerView.getAdapter() == null) {
                holder1.recyclerView.setAdapter(new ListAdapter());
            }
            RecyclerView.Adapter adapter = holder1.recyclerView.getAdapter();
            // The case counters are pushed on every bind, so values from showBanjianNum reach the
            // grid after its rebind.
            if (adapter instanceof ListAdapter) {
                ListAdapter listAdapter = (ListAdapter) adapter;
                listAdapter.refreshData(value);
                listAdapter.setBanjianUnReadNm(pending, processing, completed);
            }
        }
    }

    /**
     * Scans the modules in order and stops at the first one whose type starts with ds_. It rebinds
     * that row with payload "mineInfo", and since onBindViewHolder ignores payloads, this is a
     * full rebind of the pager row. Later ds_ modules are never reached.
     */
    public void showHouseMoney(String price) {
        if (itemBeans != null && !itemBeans.isEmpty()) {
            for (int i = 0; i < itemBeans.size(); i++) {
                NeiMnegGuModuleInfoBean neiMnegGuModuleInfoBean = itemBeans.get(i);
                if (neiMnegGuModuleInfoBean.getModuleType().startsWith("ds_")) {
                    List<FuncItemBean> funcItemBeans = neiMnegGuModuleInfoBean.getValue();
                    if (funcItemBeans != null && !funcItemBeans.isEmpty()) {
                        for (FuncItemBean funcItemBean : funcItemBeans) {
                            String name = funcItemBean.name;
                            if (TextUtils.equals("公积金余额", name)) {
                            }
                        }
                    }
                    notifyItemChanged(i, "mineInfo");
                    return;
                }
            }

        }
    }

    /**
     * Unlike showHouseMoney, this matches on module name rather than type and does not return
     * early. Every module with that name is rebound with payload "mineInfo".
     */
    public void showMedicalMoney(String price) {
        if (itemBeans != null && !itemBeans.isEmpty()) {
            for (int i = 0; i < itemBeans.size(); i++) {
                NeiMnegGuModuleInfoBean neiMnegGuModuleInfoBean = itemBeans.get(i);
                if (TextUtils.equals("我的数字家园", neiMnegGuModuleInfoBean.getModuleName())) {
                    List<FuncItemBean> funcItemBeans = neiMnegGuModuleInfoBean.getValue();
                    if (funcItemBeans != null && !funcItemBeans.isEmpty()) {
                        for (FuncItemBean funcItemBean : funcItemBeans) {
                            String name = funcItemBean.name;
                            if (TextUtils.equals("医保余额", name)) {
                            }
                        }
                    }
                    notifyItemChanged(i, "mineInfo");
                }
            }
        }
    }

    /**
     * Translates a FuncItemBean into an IcityBean, hands it to ClickHelperUtil for navigation,
     * then logs an analytics point. Callers in this adapter check login first.
     */
    private void handleClick(FuncItemBean funcItemBean) {
        IcityBean bean = new IcityBean();
        // Type codes 1, 2, 3, 4 and 6 map to the type strings app, web, native, news and applet;
        // any other code leaves the type unset on the new IcityBean.
        int type = funcItemBean.type;
        if (type == 1) {
            bean.setType("app");
        } else if (type == 2) {
            bean.setType("web");
        } else if (type == 3) {
            bean.setType("native");
        } else if (type == 4) {
            bean.setType("news");
        } else if (type == 6) {
            bean.setType("applet");
        }
        bean.setCode(funcItemBean.code);
        bean.setGotoUrl(funcItemBean.goToUrl);
        bean.setIsShare(funcItemBean.isShare);
        bean.setLevel(funcItemBean.level);
        bean.setName(funcItemBean.title);
        bean.setDescription(funcItemBean.description);
        bean.setId(funcItemBean.id);
        bean.setImgUrl(funcItemBean.imageUrl);
        bean.setShareUrl(funcItemBean.shareUrl);
        bean.setFromPage("我的页面");
        bean.isSupportShortcut = funcItemBean.isSupportShortcut;
        bean.setSecurity(funcItemBean.security);
        bean.isShowTopTitle = funcItemBean.isShowTopTitle;
        // Only type -1 marks the app as third-party; every other code, including unmapped ones, is
        // internal.
        bean.appType = type == -1 ? "thirdParty" : "internal";
        bean.appletId = funcItemBean.appletId;
        bean.path = funcItemBean.path;
        bean.tag = funcItemBean.tag;

        bean.levelJson = funcItemBean.levelJson;
        bean.hintJson = funcItemBean.hintJson;
        // Navigation happens before the analytics call, so the analytics point is still logged
        // after the jump is dispatched.
        ClickHelperUtil.getInstance().doJump(bean, false);
        // The analytics key joins a fixed prefix with the item's name field, not its title; an
        // item named "X" logs "mine_dazhou_X".
        String appName = "mine_dazhou_" + funcItemBean.name;
        CountlyUtil.getInstance().markPointWithInfo(appName);
    }

    /**
     * Adds one row for the footer, but only when at least one module exists; with no modules the
     * list is completely empty, footer included.
     */
    @Override
    public int getItemCount() {
        if (itemBeans == null || itemBeans.isEmpty()) {
            return 0;
        }
        // For n modules this returns n + 1, with the footer at index n; getItemViewType relies on
        // this to return 4 at position itemBeans.size().
        return itemBeans.size() + 1;
    }

    /**
     * Copies both lists so later changes by the caller do not reach the adapter. Null or empty
     * input becomes an empty list, which makes itemBeans non-null from here on, so the show
     * methods start rebinding.
     */
    public void refreshData(ArrayList<NeiMnegGuModuleInfoBean> beans, ArrayList<NeiMnegGuModuleInfoBean> dataBeans) {
        if (beans != null && !beans.isEmpty()) {
            this.itemBeans = new ArrayList<>(beans);
        } else {
            this.itemBeans = new ArrayList<>();
        }
        if (dataBeans != null && !dataBeans.isEmpty()) {
            this.mDSBeans = new ArrayList<>(dataBeans);
        } else {
            this.mDSBeans = new ArrayList<>();
        }
        // A full rebind is needed because view types can change at any position when the module
        // list changes.
        this.notifyDataSetChanged();
    }

    /**
     * Logging out clears the stored profile, which sends the header to its login-prompt branch on
     * the next bind.
     */
    public void showUserInfo(boolean isLogin, UserPersonalBean userInfoBean) {
        if (isLogin) {
            mUserPersonalBean = userInfoBean;
        } else {
            mUserPersonalBean = null;
        }
        // Every show method rebinds all rows rather than only the header. This also rebuilds the
        // pager pages each time, and is skipped until refreshData has run.
        if (itemBeans != null) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * A count of zero or below hides the badge on the next bind.
     */
    public void showNewsCount(int newsCount) {
        mNewsCount = newsCount;
        if (itemBeans != null) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * The argument named complete is stored in completed; all three reach ListAdapter rows only
     * through the rebind below.
     */
    public void showBanjianNum(int pending, int processing, int complete) {
        this.pending = pending;
        this.processing = processing;
        this.completed = complete;
        if (itemBeans != null) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Views for the profile header: avatar, name, auth badge and status text, message button with
     * its count badge, and the settings button. authLayout wraps the badge and status and is
     * hidden when logged out.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView userIcon;
        private TextView userType;
        private View authLayout;
        private LinearLayout userLayout;
        private ImageView authLevel;
        private TextView userName;
        private ImageView settingBtn;
        private View newsBtn;
        private TextView newsNum;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.image_view_user_avatar);
            userType = itemView.findViewById(R.id.user_type);
            authLayout = itemView.findViewById(R.id.auth_layout);
            userLayout = itemView.findViewById(R.id.linear_layout_user_avatar);
            authLevel = itemView.findViewById(R.id.icon_auth);
            userName = itemView.findViewById(R.id.text_view_user_name);
            settingBtn = itemView.findViewById(R.id.setting_btn);
            newsBtn = itemView.findViewById(R.id.home_module_top_msg);
            newsNum = itemView.findViewById(R.id.top_msg_red_tv);
        }
    }

    /**
     * Holds the nested vertical list for the default module rows.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private RecyclerView recyclerView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_mine_inner);
            root = itemView.findViewById(R.id.foot_view);
        }
    }

    /**
     * Card strip row with a title, a more link and a horizontal list.
     */
    static class CardsViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View more;
        private RecyclerView recyclerView;

        public CardsViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_cards);
            more = itemView.findViewById(R.id.more_cards_neimenggu);
            recyclerView = itemView.findViewById(R.id.cards_rv);
        }
    }

    /**
     * Tabbed pager row; the tabs are attached to the pager in onBindViewHolder after its adapter
     * is set.
     */
    static class ViewpagerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private PagerSlidingTabStrip tabs;

        public ViewpagerViewHolder(@NonNull View itemView) {
            super(itemView);
            tabs = itemView.findViewById(R.id.tabs);
            viewPager = itemView.findViewById(R.id.vp_service);
        }
    }

    /**
     * Footer links: a question link and a suggestion link.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView question;
        private TextView sugget;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.tv_question);
            sugget = itemView.findViewById(R.id.tv_suggest);
        }
    }

    /**
     * Four fixed shortcut slots, each a container, a name and an icon; slots beyond the item count
     * are hidden on bind.
     */
    static class TitleCardsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout btnOne;
        private LinearLayout btnTwo;
        private LinearLayout btnThree;
        private LinearLayout btnFour;
        private TextView btnNameOne;
        private TextView btnNameTwo;
        private TextView btnNameThree;
        private TextView btnNameFour;
        private ImageView btnIconOne;
        private ImageView btnIconTwo;
        private ImageView btnIconThree;
        private ImageView btnIconFour;

        public TitleCardsViewHolder(@NonNull View itemView) {
            super(itemView);
            btnOne = itemView.findViewById(R.id.btn_one);
            btnTwo = itemView.findViewById(R.id.btn_two);
            btnThree = itemView.findViewById(R.id.btn_three);
            btnFour = itemView.findViewById(R.id.btn_four);
            btnNameOne = itemView.findViewById(R.id.btn_name_one);
            btnNameTwo = itemView.findViewById(R.id.btn_name_two);
            btnNameThree = itemView.findViewById(R.id.btn_name_three);
            btnNameFour = itemView.findViewById(R.id.btn_name_four);
            btnIconOne = itemView.findViewById(R.id.btn_icon_one);
            btnIconTwo = itemView.findViewById(R.id.btn_icon_two);
            btnIconThree = itemView.findViewById(R.id.btn_icon_three);
            btnIconFour = itemView.findViewById(R.id.btn_icon_four);
        }
    }

    /**
     * Office grid row: a title and a four-column list.
     */
    static class OfficeViewHolder extends RecyclerView.ViewHolder {
        private List value;
        private TextView title;
        private RecyclerView recyclerView;

        public OfficeViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_office);
            recyclerView = itemView.findViewById(R.id.office_rv);
        }
    }

    /**
     * Uses the same view ids as CardsViewHolder, but inside the user_center_list_item_new layout,
     * and feeds a grid instead of a horizontal strip.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View more;
        private RecyclerView recyclerView;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_cards);
            more = itemView.findViewById(R.id.more_cards_neimenggu);
            recyclerView = itemView.findViewById(R.id.cards_rv);
        }
    }

    /**
     * Fallback holder for view types that onCreateViewHolder does not handle; it finds no views
     * and onBindViewHolder has no branch for it.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
