/*
 * Lists the user's bound bank cards, lets the user delete a card through a swipe menu or an item
 * click, and starts the add-card flow. Each request is preceded by showProgressDialog, and
 * BankCardsPresenter answers through onGetBankCards, onDeleteBankcard and onGetBindBankCardsUrl,
 * which hide it. The network-error and empty-state views are ViewStubs, inflated only the first
 * time they must appear and toggled by visibility after that. A delete goes from the swipe menu or
 * an item click into DeleteCardsWindow, which tags its OK button with the card. onClick then asks
 * the presenter to delete it, and a successful delete triggers a fresh card list.
 */
package com.caldanor.icity.buscode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.adapter.BankCardsAdapter;
import com.caldanor.icity.buscode.contract.BankCardsContract;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.presenter.BankCardsPresenter;
import com.caldanor.icity.buscode.widght.OnItemMenuClickListener;
import com.caldanor.icity.buscode.widght.SwipeMenu;
import com.caldanor.icity.buscode.widght.SwipeMenuBridge;
import com.caldanor.icity.buscode.widght.SwipeMenuCreator;
import com.caldanor.icity.buscode.widght.SwipeMenuItem;
import com.caldanor.icity.buscode.widght.SwipeRecyclerView;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;

import java.util.ArrayList;
import java.util.List;

public class BankCardsActivity extends BaseActivity implements View.OnClickListener, BankCardsContract.BankCardsView, BankCardsAdapter.OnItemClickListener {
    /**
     * Gives a row a right-side delete item, with width and height both taken from dp_160px, only
     * when the adapter reports view type 0. Other rows get no swipe menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int swithWidth = getResources().getDimensionPixelSize(R.dimen.dp_160px);// 菜单宽度
            int height = getResources().getDimensionPixelSize(R.dimen.dp_160px);// Item高度

            if (mBankCardsAdapter.getItemViewType(viewType) == 0) {
                SwipeMenuItem swipeMenuItem = new SwipeMenuItem(BankCardsActivity.this)
                        .setBackground(R.drawable.bus_bg_message_count)
                        .setImage(R.drawable.bus_bank_delete)
                        .setWidth(swithWidth)
                        .setHeight(height);
                rightMenu.addMenuItem(swipeMenuItem);
            }
        }
    };

    /**
     * Closes the open menu before acting. Only a click reported with direction -1 leads to the
     * delete confirmation, and nothing happens if getItemByPosition returns null.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            if (direction == -1) {
                BankCardBean item = mBankCardsAdapter.getItemByPosition(adapterPosition);
                if (item != null) {
                    showDelete(item);
                }
            }
        }
    };
    private TextView mTitle;
    /**
     * Stays null until the net_error stub is first inflated. A ViewStub can inflate only once, so
     * later calls change this view's visibility instead.
     */
    private View mNetError;
    /**
     * Stays null until the empty_cards stub is first inflated, under the same one-time inflation
     * rule as mNetError.
     */
    private View mEmptyView;
    private BankCardsPresenter mBankCardsPresenter;
    private BankCardsAdapter mBankCardsAdapter;
    private ViewStub mNetErrorViewStub;
    private ViewStub mEmptyViewStub;
    /**
     * Holds the most recent confirmation popup so the popup's buttons in onClick can dismiss it.
     */
    private DeleteCardsWindow mDeleteCardsWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_activity_bank_cards);
        mNetErrorViewStub = findViewById(R.id.net_error);
        mEmptyViewStub = findViewById(R.id.empty_cards);
        mTitle = findViewById(R.id.tv_common_title);
        findViewById(R.id.iv_common_back).setOnClickListener(this);

        // The presenter is created and bound here, before onResume issues the first request.
        mBankCardsPresenter = new BankCardsPresenter();
        mBankCardsPresenter.bindView(this);

        SwipeRecyclerView recyclerView = findViewById(R.id.rv_bank_cards);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mBankCardsAdapter = new BankCardsAdapter(this);
        mBankCardsAdapter.setmOnItemClickListener(this);

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(mItemMenuClickListener);

        recyclerView.setAdapter(mBankCardsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is re-requested every time the screen resumes, including when it returns from
        // the add-card web page.
        showProgressDialog();
        mBankCardsPresenter.getBankcards();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.bus_card_manager);
    }

    /**
     * Inflates the error view only when it is first needed with b true, and wires both retry
     * targets to onClick. If b is false before any inflation, nothing is done.
     */
    private void showNetEror(boolean b) {
        if (mNetError == null) {
            if (b) {
                mNetError = mNetErrorViewStub.inflate();
                mNetError.findViewById(R.id.web_fail_loadingTv).setOnClickListener(this);
                mNetError.findViewById(R.id.web_fail_iv).setOnClickListener(this);
            }
        } else {
            if (mNetError.getVisibility() == View.GONE) {
                if (b) {
                    mNetError.setVisibility(View.VISIBLE);
                }
            } else if (mNetError.getVisibility() == View.VISIBLE) {
                if (!b) {
                    mNetError.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Also switches the title: bus_card_manager2 while the empty state is shown, bus_card_manager
     * otherwise. When the stub was never inflated and b is false, only the title is reset.
     */
    private void showEmpty(boolean b) {
        if (mEmptyView == null) {
            if (b) {
                mEmptyView = mEmptyViewStub.inflate();
                mEmptyView.findViewById(R.id.open_code).setOnClickListener(this);
                mTitle.setText(R.string.bus_card_manager2);
            } else {
                mTitle.setText(R.string.bus_card_manager);
            }
        } else {
            if (mEmptyView.getVisibility() == View.GONE) {
                if (b) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mTitle.setText(R.string.bus_card_manager2);
                }
            } else if (mEmptyView.getVisibility() == View.VISIBLE) {
                if (!b) {
                    mTitle.setText(R.string.bus_card_manager);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back icon, the stub views and both popup buttons, told apart by
        // view id.
        int id = v.getId();
        if (id == R.id.open_code) {
            showProgressDialog();
            mBankCardsPresenter.getBindBankCardsUrl(0);
        } else if (id == R.id.web_fail_loadingTv || id == R.id.web_fail_iv) {
            showProgressDialog();
            mBankCardsPresenter.getBankcards();
        } else if (id == R.id.iv_common_back) {
            onBackPressed();
        } else if (id == R.id.btn_cancle) {
            if (mDeleteCardsWindow != null) {
                mDeleteCardsWindow.dismiss();
            }
        } else if (id == R.id.btn_ok) {
            if (mDeleteCardsWindow != null) {
                mDeleteCardsWindow.dismiss();
            }
            // The card comes from the tag set on the OK button in DeleteCardsWindow; the
            // instanceof check skips the delete when no card is attached.
            Object tag = v.getTag();
            if (tag instanceof BankCardBean) {
                BankCardBean bankcards = (BankCardBean) tag;
                showProgressDialog();
                mBankCardsPresenter.deleteBankcard(bankcards);
            }
            // The analytics point is recorded on every OK press, whether or not a delete request
            // was sent.
            CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_银行卡页面删除按钮点击量");
        }
    }


    private void showDelete(BankCardBean item) {
        mDeleteCardsWindow = new DeleteCardsWindow(this, item);
        mDeleteCardsWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Dims or restores the whole activity window by changing its alpha. The popup sets 0.2 when
     * built and 1.0 when dismissed.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    @Override
    public void onGetBankCards(int iCode, List<BankCardBean> bankCardBeanList) {
        hideProgressDialog();
        if (iCode == 140) {
            showNetEror(false);
            List<BankCardBean> mData = new ArrayList<>();
            if (bankCardBeanList == null || bankCardBeanList.isEmpty()) {
                showEmpty(true);
                // An empty list replaces any earlier rows while the empty state is shown.
                mBankCardsAdapter.notifyDataSetChanged(mData);
            } else {
                showEmpty(false);

                // Non-empty results are wrapped between a top entry of view type 22 and a bottom
                // entry of type 11. For example, two cards become a list of four: top, card1,
                // card2, bottom.
                BankCardBean top = new BankCardBean();
                top.setmViewType(22);
                BankCardBean bottom = new BankCardBean();
                bottom.setmViewType(11);
                mData.add(top);
                mData.addAll(bankCardBeanList);
                mData.add(bottom);
                mBankCardsAdapter.notifyDataSetChanged(mData);
            }
        } else {
            showNetEror(true);
        }
    }

    @Override
    public void onDeleteBankcard(boolean b, String msg) {
        // On success, the progress dialog stays up because the refetch ends in onGetBankCards,
        // which hides it.
        if (b) {
            IcityToast.getInstance().showToastShort(BankCardsActivity.this, "解绑银行卡成功");
            mBankCardsPresenter.getBankcards();
        } else {
            hideProgressDialog();
            IcityToast.getInstance().showToastShort(BankCardsActivity.this, msg);
        }
    }

    @Override
    public void onGetBindBankCardsUrl(int iCode, String htmlString, int mInitor) {
        if (iCode == 140) {
            hideProgressDialog();
            bindBankCards(false, htmlString);
        } else if (iCode == 110) {
            hideProgressDialog();
            IcityToast.getInstance().showToastShort(BankCardsActivity.this, "人气太旺了");
        } else if (iCode == 130) {
            hideProgressDialog();
            ARouter.getInstance()
                    .build("/login/LoginActivity")
                    .navigation();
        } else if (iCode == 120) {
            hideProgressDialog();
            ARouter.getInstance().build("/direct/FaceAccountVerifyActivity").navigation();
        } else if (iCode == 190) {
            hideProgressDialog();
            IcityToast.getInstance().showToastShort(BankCardsActivity.this, "绑定银行卡数量已达上限");
        }


    }

    /**
     * Builds the IcityBean that configures the web page with a visible title, and passes the HTML
     * string and the init flag along. FLAG_ACTIVITY_SINGLE_TOP reuses the web activity if it is
     * already on top.
     */
    private void bindBankCards(boolean init, String htmlString) {
        IcityBean icityBean = new IcityBean();
        icityBean.setCode("web");
        icityBean.setLevel(2);
        icityBean.isShowTopTitle = "1";
        icityBean.name = "添加银行卡";

        ARouter.getInstance()
                .build("/web/WebviewActivity")
                .withParcelable("icityBean", icityBean)
                .withBoolean("init", init)
                .withString("htmlString", htmlString)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation();
    }

    @Override
    public void onItemClick(int VIEW_TYPE, BankCardBean mBankCards) {
        switch (VIEW_TYPE) {
            case 110:
                showProgressDialog();
                mBankCardsPresenter.getBindBankCardsUrl(0);
                CountlyUtil.getInstance().markBusPoint("JN_WCSSGJ（WGZFB）_银行卡管理页面添加按钮点击量");
                break;
            case 120:
                showDelete(mBankCards);
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation popup sized to its content, focusable and dismissed by outside touches. It dims
     * the activity as soon as it is constructed, and its dismiss listener restores full alpha
     * however it closes.
     */
    public class DeleteCardsWindow extends PopupWindow {
        public DeleteCardsWindow(Context context, BankCardBean bankCard) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            backgroundAlpha(0.2f);
            View root = LayoutInflater.from(context).inflate(R.layout.bus_popup_delete_cards, null, false);
            // The card travels to onClick as this button's tag, so each popup deletes the card it
            // was built for.
            root.findViewById(R.id.btn_ok).setTag(bankCard);
            root.findViewById(R.id.btn_ok).setOnClickListener(BankCardsActivity.this);
            root.findViewById(R.id.btn_cancle).setOnClickListener(BankCardsActivity.this);
            setContentView(root);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
        }
    }
}
