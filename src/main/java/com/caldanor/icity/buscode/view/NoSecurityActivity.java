package com.caldanor.icity.buscode.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.contract.NoSecurityContract;
import com.caldanor.icity.buscode.presenter.NoSecurityPresenter;
import com.caldanor.icity.ib.IcityToast;

public class NoSecurityActivity extends BaseActivity implements View.OnClickListener, NoSecurityContract.NoSecurityView {
    /**
     * Created and bound in onCreate; each request method is answered by a matching on* callback on
     * this activity.
     */
    private NoSecurityPresenter presenter;
    private ToggleButton mBtn;
    private TextView mTv50, mTv100, mTv200, mTv300, mTv500;
    private ImageView mFirstPoint, mSecondPoint, mThirdPoint, mfourthPoint, mFifthPoint;
    /**
     * Container for the amount choices; it is visible only while the setting is on.
     */
    private View mContent;
    /**
     * False from creation until onInitData runs, so toggle taps are ignored until the current
     * state is known.
     */
    private boolean canClick = false;

    @Override
    public String getTitleName() {
        return getString(R.string.bus_no_security_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_activity_no_security);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        mBtn = findViewById(R.id.no_security_btn);
        mFirstPoint = findViewById(R.id.first_point);
        mFirstPoint.setOnClickListener(this);
        mSecondPoint = findViewById(R.id.second_point);
        mSecondPoint.setOnClickListener(this);
        mThirdPoint = findViewById(R.id.third_point);
        mThirdPoint.setOnClickListener(this);
        mfourthPoint = findViewById(R.id.four_point);
        mfourthPoint.setOnClickListener(this);
        mFifthPoint = findViewById(R.id.five_point);
        mFifthPoint.setOnClickListener(this);
        mTv50 = findViewById(R.id.tv_50);
        mTv50.setOnClickListener(this);
        mTv100 = findViewById(R.id.tv_100);
        mTv100.setOnClickListener(this);
        mTv200 = findViewById(R.id.tv_200);
        mTv200.setOnClickListener(this);
        mTv300 = findViewById(R.id.tv_300);
        mTv300.setOnClickListener(this);
        mTv500 = findViewById(R.id.tv_500);
        mTv500.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mContent = findViewById(R.id.content);
        // The view must be bound before initData is called, because the answer comes back through
        // onInitData on this activity.
        presenter = new NoSecurityPresenter();
        presenter.bindView(this);
        // The dialog opened here is closed in onInitData, so a reply that never arrives leaves it
        // showing.
        showProgressDialog();
        presenter.initData();
        canClick = false;
    }

    /**
     * Each amount has two tap targets, its dot and its label, and both send the same amount. For
     * example, tapping tv_200 or third_point calls setMoneyAmonut(200). Only the toggle checks
     * canClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back) {
            onBackPressed();
        } else if (id == R.id.first_point || id == R.id.tv_50) {
            showProgressDialog();
            presenter.setMoneyAmonut(50);
        } else if (id == R.id.second_point || id == R.id.tv_100) {
            showProgressDialog();
            presenter.setMoneyAmonut(100);
        } else if (id == R.id.third_point || id == R.id.tv_200) {
            showProgressDialog();
            presenter.setMoneyAmonut(200);
        } else if (id == R.id.four_point || id == R.id.tv_300) {
            showProgressDialog();
            presenter.setMoneyAmonut(300);
        } else if (id == R.id.five_point || id == R.id.tv_500) {
            showProgressDialog();
            presenter.setMoneyAmonut(500);
        } else if (id == R.id.no_security_btn) {
            // Before the initial state arrives, the toggle tap sends no request.
            if (!canClick) {
                return;
            }
            showProgressDialog();
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // already holds the state the user is asking for.
            boolean isChecked = mBtn.isChecked();
            presenter.setStatus(isChecked);
        }
    }

    /**
     * judge is treated as the success flag of the initial load. The toggle is only set to checked
     * here, never unchecked, and the amount panel is shown only when the load succeeded and the
     * setting is on.
     */
    @Override
    public void onInitData(boolean judge, boolean noSecurityStatu, int defaultAmonut) {
        hideProgressDialog();
        canClick = true;
        if (judge) {
            if (noSecurityStatu) {
                mBtn.setChecked(true);
                mContent.setVisibility(View.VISIBLE);
                showAmount(defaultAmonut);
            } else {
                mContent.setVisibility(View.GONE);
            }
        } else {
            mContent.setVisibility(View.GONE);
        }
    }


    /**
     * Highlights exactly one amount: its dot gets the selected drawable and its label the
     * highlight color, while the other four get the unselected drawable and the grey color. For
     * example, 300 selects mfourthPoint and mTv300. Any value outside the five cases falls into
     * default and leaves the current highlight as it is.
     */
    private void showAmount(int defaultAmonut) {
        switch (defaultAmonut) {
            case 50:
                mfourthPoint.setImageResource(R.drawable.bus_un_selected);
                mSecondPoint.setImageResource(R.drawable.bus_un_selected);
                mThirdPoint.setImageResource(R.drawable.bus_un_selected);
                mFifthPoint.setImageResource(R.drawable.bus_un_selected);
                mFirstPoint.setImageResource(R.drawable.bus_selected);
                mTv50.setTextColor(getResources().getColor(R.color.color_FF0488C4));
                mTv100.setTextColor(getResources().getColor(R.color.color_999999));
                mTv200.setTextColor(getResources().getColor(R.color.color_999999));
                mTv300.setTextColor(getResources().getColor(R.color.color_999999));
                mTv500.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case 100:
                mfourthPoint.setImageResource(R.drawable.bus_un_selected);
                mSecondPoint.setImageResource(R.drawable.bus_selected);
                mThirdPoint.setImageResource(R.drawable.bus_un_selected);
                mFifthPoint.setImageResource(R.drawable.bus_un_selected);
                mFirstPoint.setImageResource(R.drawable.bus_un_selected);
                mTv50.setTextColor(getResources().getColor(R.color.color_999999));
                mTv100.setTextColor(getResources().getColor(R.color.color_FF0488C4));
                mTv200.setTextColor(getResources().getColor(R.color.color_999999));
                mTv300.setTextColor(getResources().getColor(R.color.color_999999));
                mTv500.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case 200:
                mfourthPoint.setImageResource(R.drawable.bus_un_selected);
                mSecondPoint.setImageResource(R.drawable.bus_un_selected);
                mThirdPoint.setImageResource(R.drawable.bus_selected);
                mFifthPoint.setImageResource(R.drawable.bus_un_selected);
                mFirstPoint.setImageResource(R.drawable.bus_un_selected);
                mTv50.setTextColor(getResources().getColor(R.color.color_999999));
                mTv100.setTextColor(getResources().getColor(R.color.color_999999));
                mTv200.setTextColor(getResources().getColor(R.color.color_FF0488C4));
                mTv300.setTextColor(getResources().getColor(R.color.color_999999));
                mTv500.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case 300:
                mfourthPoint.setImageResource(R.drawable.bus_selected);
                mSecondPoint.setImageResource(R.drawable.bus_un_selected);
                mThirdPoint.setImageResource(R.drawable.bus_un_selected);
                mFifthPoint.setImageResource(R.drawable.bus_un_selected);
                mFirstPoint.setImageResource(R.drawable.bus_un_selected);
                mTv50.setTextColor(getResources().getColor(R.color.color_999999));
                mTv100.setTextColor(getResources().getColor(R.color.color_999999));
                mTv200.setTextColor(getResources().getColor(R.color.color_999999));
                mTv300.setTextColor(getResources().getColor(R.color.color_FF0488C4));
                mTv500.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case 500:
                mfourthPoint.setImageResource(R.drawable.bus_un_selected);
                mSecondPoint.setImageResource(R.drawable.bus_un_selected);
                mThirdPoint.setImageResource(R.drawable.bus_un_selected);
                mFifthPoint.setImageResource(R.drawable.bus_selected);
                mFirstPoint.setImageResource(R.drawable.bus_un_selected);
                mTv50.setTextColor(getResources().getColor(R.color.color_999999));
                mTv100.setTextColor(getResources().getColor(R.color.color_999999));
                mTv200.setTextColor(getResources().getColor(R.color.color_999999));
                mTv300.setTextColor(getResources().getColor(R.color.color_999999));
                mTv500.setTextColor(getResources().getColor(R.color.color_FF0488C4));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSetStatus(boolean status, boolean noSecurityStatu) {
        hideProgressDialog();
        if (status) {
            if (noSecurityStatu) {
                if (mContent.getVisibility() != View.VISIBLE) {
                    mContent.setVisibility(View.VISIBLE);
                }
                // After the setting is switched on, the highlighted amount is always 300, whatever
                // amount was selected before.
                showAmount(300);
                IcityToast.getInstance().showToastShort(NoSecurityActivity.this, "小额免密已开启");
            } else {
                if (mContent.getVisibility() != View.GONE) {
                    mContent.setVisibility(View.GONE);
                }
                IcityToast.getInstance().showToastShort(NoSecurityActivity.this, "小额免密已关闭");
            }
        } else {
            mBtn.setChecked(noSecurityStatu);
            IcityToast.getInstance().showToastShort(NoSecurityActivity.this, "人气太旺了");
        }
    }

    /**
     * The highlight only moves after the presenter confirms the change. On failure the previous
     * selection stays and only a toast is shown.
     */
    @Override
    public void onSetMoneyAmonut(boolean status, int defaultAmonut) {
        hideProgressDialog();
        if (status) {
            IcityToast.getInstance().showToastShort(NoSecurityActivity.this, "设置成功");
            showAmount(defaultAmonut);
        } else {
            IcityToast.getInstance().showToastShort(NoSecurityActivity.this, "人气太旺了");
        }
    }
}
