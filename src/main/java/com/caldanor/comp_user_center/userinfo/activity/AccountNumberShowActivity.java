/*
 * Hosts the city-account screen and picks either a read-only display fragment or an editing
 * fragment, based on the passed UserPersonalBean and whether the stored user is authenticated. The
 * bean normally comes from the intent. For a direct-jump launch it comes instead from
 * onNecessaryDataGet, while a progress dialog is shown. Presenter results reach showCityAccount,
 * which forwards them to the editing fragment. A successful set clears canModify and swaps in the
 * locked display. On leaving, setDataWhenFinished returns the current account and canModify to the
 * caller.
 */
package com.caldanor.comp_user_center.userinfo.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.userinfo.AccountSetListener;
import com.caldanor.comp_user_center.userinfo.DirectJumpInterface;
import com.caldanor.comp_user_center.userinfo.contract.AccountNumberContract;
import com.caldanor.comp_user_center.userinfo.fragment.AccountNumberSetFragment;
import com.caldanor.comp_user_center.userinfo.fragment.AccountNumberShowFragment;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.comp_user_center.userinfo.presenter.AccountNumberPresenter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.CommonToolbar;

import java.util.Stack;

/**
 * 城市号展示
 *
 */
@Route(path = "/user/AccountNumberShowActivity")
public class AccountNumberShowActivity extends BaseActivity implements AccountNumberContract.AccountNumberView, AccountNumberSetFragment.AccountSetSuccessCallback, AccountNumberShowFragment.GotoSetCallback, DirectJumpInterface {

    private static final String TAG = "AccountNumberShowActivi";
    /**
     * Built with this activity as its view, so presenter callbacks arrive on the AccountNumberView
     * methods below.
     */
    private AccountNumberContract.AccountNumberPresenter presenter = new AccountNumberPresenter(this);
    /**
     * Holds the fragment currently shown; showFragment pops the previous one before pushing, so
     * the stack holds at most one entry.
     */
    private Stack<Fragment> fragments = new Stack<>();

    private UserPersonalBean userPersonalBean;
    /**
     * Set only by startSetFragment; showCityAccount dereferences it, so presenter results must
     * come after the editing fragment has been shown.
     */
    private AccountSetListener.AccountSetCallback accountSetCallback;
    private CommonToolbar mToolbar;

    /**
     * NO_CHANGE and CHANGABLE choose the boolean passed to AccountNumberShowFragment; REQUEST_AUTH
     * tags the authentication launch so onActivityResult can recognise its return.
     */
    public static final int NO_CHANGE = 1;
    public static final int CHANGABLE = 2;
    public final static int REQUEST_AUTH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_account_number_show);
        initData();

        mToolbar = findViewById(R.id.toolbar_account_number);
        mToolbar.mTitleTv.setText("城市号");
        // A direct-jump launch has no bean in the intent, so it waits under a progress dialog for
        // onNecessaryDataGet to supply one.
        if(isDirectCome(getIntent())){
            showProgressDialog();
        }else{
            initView();
            initData();//初始化data获取传参
            initFragment();
        }
    }

    private boolean isDirectCome(Intent intent){
        if("direct_jump".equals(intent.getStringExtra("comefrom"))){
            return true;
        }
        return false;
    }
    /**
     * Both extras are read from userPersonalBean; if it is still null when the user leaves, the
     * screen finishes without a result.
     */
    private void setDataWhenFinished() {
        if (userPersonalBean == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cityAccount", userPersonalBean.cityAccount);
        intent.putExtra("isChangable", userPersonalBean.canModify);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //监听回退按钮
    @Override
    public void onBackPressed() {
        // setDataWhenFinished has already called finish(); super then runs the default back
        // handling.
        setDataWhenFinished();
        super.onBackPressed();
    }

    @Override
    public String getTitleName(){
        return "城市号";
    }


    private void initData() {
        //获取用户数据
        userPersonalBean = getIntent().getParcelableExtra("userPersonalBean");
    }

    private void initView() {
        mToolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataWhenFinished();
            }
        });
    }


    private void initFragment() {
        // canModify 1 with an authenticated user opens the editor directly; canModify 1 without
        // authentication shows the display with the change option; any other value shows it
        // locked.
        if (userPersonalBean.canModify == 1) {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                startSetFragment();
            } else {
                startShowFragment(CHANGABLE);
            }
        } else {
            startShowFragment(NO_CHANGE);
        }
    }

    private void startShowFragment(int type) {
        mToolbar.mTitleTv.setText("城市号");
        AccountNumberShowFragment fragment = new AccountNumberShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_city_account", userPersonalBean.cityAccount);
        if (type == CHANGABLE) {
            bundle.putBoolean("KEY_is_changable", true);
        } else {
            bundle.putBoolean("KEY_is_changable", false);
        }
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void startSetFragment() {
        mToolbar.mTitleTv.setText("设置城市号");
        AccountNumberSetFragment fragment = new AccountNumberSetFragment();
        fragment.setPresenter(presenter);
        accountSetCallback = fragment;
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // The old fragment is hidden, not removed, so it stays in the fragment manager while the
        // new one fills fragment_content.
        if (fragments.size() != 0) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fragments.pop())
                    .add(R.id.fragment_content, fragment)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content, fragment)
                    .commit();
        }
        fragments.push(fragment);
    }

    @Override
    public void showCityAccount(boolean success, String errorMessage) {
        accountSetCallback.onAccountCallback(success, errorMessage);
    }

    @Override
    public void onSetSuccess(String cityAccount) {
        // Updating the local bean makes the result returned on exit carry the new account and
        // canModify 0.
        userPersonalBean.cityAccount = cityAccount;
        userPersonalBean.canModify = 0;
        startShowFragment(NO_CHANGE);
    }

    @Override
    public void jump2Authenticate() {

        // Launches face verification by route path, for a result tagged REQUEST_AUTH.
        ARouter.getInstance().build("/direct/FaceAccountVerifyActivity")
                .withBoolean("nameVerifyStatus", false)
                .withString("comefrom", AccountNumberShowActivity.class.getName())
                .navigation(this, REQUEST_AUTH);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the stored user info alone decides whether the editor opens.
        if (requestCode == REQUEST_AUTH) {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate())
                startSetFragment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showLoadingProgress() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingProgress() {
        hideProgressDialog();
    }

    @Override
    public void onNecessaryDataGet(String domain) {
        hideProgressDialog();
        // The JSON in domain is parsed into the bean, and the view and fragment are set up, only
        // when StringUtil.isValidate returns false.
        if(!StringUtil.isValidate(domain)) {
            userPersonalBean = FastJsonUtils.getObject(domain, UserPersonalBean.class);
            initView();
            initFragment()
            ;
        }
    }
}
