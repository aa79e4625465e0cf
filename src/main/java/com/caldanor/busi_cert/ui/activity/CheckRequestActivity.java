/*
 * Screen shown when an officer requests licenses. It reads the officer's name, number and
 * organization and the offerable cards from the launching Intent, and shows them above a
 * three-column grid. CheckRequestAdapter holds the selection, and getParam exposes it as JSON,
 * which CheckRequestPresenter.pushData completes with the submit flag and posts. Allowing needs a
 * non-empty "typeStr" in that JSON. A refusal is sent from the refuse button, the toolbar back
 * button and the system back key.
 */
package com.caldanor.busi_cert.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_cert.R;
import com.caldanor.busi_cert.adapter.CheckRequestAdapter;
import com.caldanor.busi_cert.bean.LicensesBean;
import com.caldanor.busi_cert.contract.CheckRequestContract;
import com.caldanor.busi_cert.presenter.CheckRequestPresenter;
import com.caldanor.busi_cert.ui.view.GridSpacingItemDecoration;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执法人员证照请求界面
 */
public class CheckRequestActivity extends BaseActivity implements View.OnClickListener, CheckRequestContract.View {
    private static final String TAG = "CheckRequestActivity";
    private CommonToolbar mCtvCheck;
    private TextView mInspectionName;//执法人员名称
    private TextView mInspectionNum;//执法人员编号
    private TextView mInspenctionOrganization;//执法人员所属部门
    private RecyclerView mRlvLicenses;
    private CheckRequestAdapter checkRequestAdapter; //执法人员可出示证照
    private CheckRequestPresenter mPresenter;
    private String checkName;
    private String checkId;
    private String checkCompany;
    /**
     * 可出示证照的集合
     */
    private ArrayList<LicensesBean.CardsBean> mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_activity_check_request);
        // initIntent must run before initView, which writes the officer fields into the text views
        // and passes mResult to the adapter.
        initIntent();
        // The presenter casts this activity as its view and later calls getParam and finish on it.
        mPresenter = new CheckRequestPresenter(this);
        initView();
    }

    /**
     * 获取执法人员信息
     */
    private void initIntent() {
        Intent intent = getIntent();
        checkName = intent.getStringExtra("checkName");
        checkId = intent.getStringExtra("checkId");
        checkCompany = intent.getStringExtra("checkCompany");
        String s = intent.getStringExtra("result");
        LogProxy.d(TAG, "initIntent: " + s);
        // The "result" extra holds the cards as JSON array text, parsed into CardsBean objects.
        mResult = FastJsonUtils.getArray(s, LicensesBean.CardsBean.class);
    }



    @Override
    public String getTitleName() {
        return getString(R.string.cert_inspection_title);
    }

    private void initView() {
        mCtvCheck = findViewById(R.id.ctb_check);
        initCommonToolBar();
        mInspectionName = findViewById(R.id.tv_check_request_name);
        mInspectionName.setText(checkName);
        mInspectionNum = findViewById(R.id.tv_check_request_num);
        mInspectionNum.setText(checkId);
        mInspenctionOrganization = findViewById(R.id.tv_organization);
        mInspenctionOrganization.setText(checkCompany);
        findViewById(R.id.tv_check_yes).setOnClickListener(this::onClick);
        findViewById(R.id.tv_check_no).setOnClickListener(this::onClick);

        mRlvLicenses = findViewById(R.id.rlv_licenses);
        // The layout manager and the spacing decoration are both given the same column count of 3.
        mRlvLicenses.setLayoutManager(new GridLayoutManager(this, 3));
        mRlvLicenses.addItemDecoration(new GridSpacingItemDecoration(this, 3));
        mRlvLicenses.setHasFixedSize(true);
        // The adapter built here from mResult owns the card selection that getParam reads.
        if (checkRequestAdapter == null) {
            checkRequestAdapter = new CheckRequestAdapter(this, mResult);
            mRlvLicenses.setAdapter(checkRequestAdapter);
        }
    }

    /***
     * 设置ToolbarUI
     */
    private void initCommonToolBar() {
        // The toolbar back button does not close the screen itself. It sends a refusal, and the
        // screen closes only when the reply code is "0000".
        mCtvCheck.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuse();
            }
        });
        mCtvCheck.mTitleTv.setText(getString(R.string.cert_inspection_title));
    }

    /**
     * 拒绝
     */
    private void refuse() {
        // "0" is the refuse flag, and pushData finishes the activity only when the server answers
        // "0000".
        mPresenter.pushData("0");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_check_yes) {
            // 允许
            if (getParam().optString("typeStr").length() != 0) {
                mPresenter.pushData("1");
            } else {
                UIToolKit.getInstance().showToastShort(this, "请选择证件");
            }
        } else if (id == R.id.tv_check_no) {
            // 拒绝
            refuse();
        }
    }

    /**
     * 返回支持证照类型和数量
     */
    public JSONObject getParam() {
        JSONObject param = null;
        try {
            // If the adapter throws JSONException, an empty object is returned instead, so the
            // allow check above shows the choose toast.
            param = checkRequestAdapter.getParam();
        } catch (JSONException e) {
            param = new JSONObject();
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public void dealWith(boolean isSuccess) {

    }

    @Override
    public void onBackPressed() {
        // The screen closes through super first and the refusal is posted afterwards, so leaving
        // with the back key still reports a refusal.
        super.onBackPressed();
        // 返回键被按下
        refuse();
    }
}
