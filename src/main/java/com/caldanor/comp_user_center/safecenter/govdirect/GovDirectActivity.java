/*
 * Lets the user pick one app from a list fetched from the server and store it as the single saved
 * choice in SpHelper's gov-direct entry. onCreate sets the layout and title, then initViews builds
 * the list, wires the save button, shows a progress dialog and asks GovDirectPresenter for the
 * apps. The presenter answers through onAppPublicByModule, which hides the dialog and hands the
 * list to GovDirectAppAdapter. Saving reads the adapter's current selection: a chosen app is
 * stored as JSON only after the user confirms in GovDirectWindows, while no selection clears the
 * stored value at once.
 */
package com.caldanor.comp_user_center.safecenter.govdirect;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.govdirect.adapter.GovDirectAppAdapter;
import com.caldanor.comp_user_center.safecenter.govdirect.contract.GovDirectContract;
import com.caldanor.comp_user_center.safecenter.govdirect.presenter.GovDirectPresenter;
import com.caldanor.comp_user_center.view.GovDirectWindows;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;

import java.util.ArrayList;

@Route(path = "/user/GovDirectActivity")
public class GovDirectActivity extends BaseActivity implements GovDirectContract.View {

    private RecyclerView recyclerView;
    private GovDirectAppAdapter adapter;
    GovDirectPresenter mPresenter;
    private Button btnSave;

    protected GovDirectWindows govDirectWindows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout_gov_direct);
        TextView tvCommonTitle = findViewById(R.id.tv_common_title);
        tvCommonTitle.setText("一键直达");
        initViews();
    }


    private void initViews() {
        // One GovDirectWindows instance is built here, attached to the l_content view, and reused
        // for every save press.
        govDirectWindows=new GovDirectWindows(GovDirectActivity.this,findViewById(R.id.l_content),false);
        recyclerView = findViewById(R.id.listview);
        btnSave = findViewById(R.id.btn_save);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and setData later clears and refills this same list instance,
        // so a fresh ArrayList is passed rather than a shared one.
        adapter=new GovDirectAppAdapter(this,new ArrayList<>());
        recyclerView.setAdapter(adapter);

        btnSave.setOnClickListener(v -> {
            IcityBean checkBean=adapter.getCheckBean();
            if (checkBean!=null) {
                // The write happens only inside the confirm callback, so leaving the window
                // without confirming keeps the previous stored choice.
                govDirectWindows.show(v1 -> {
                    SpHelper.getInstance().writeGovDirect(JSON.toJSONString(checkBean));
                    IcityToast.getInstance().showToast(GovDirectActivity.this, "设置成功");
                });
            }else {
                // With nothing checked the stored value becomes the empty string, which the
                // adapter reads as no saved choice because it tests with TextUtils.isEmpty.
                SpHelper.getInstance().writeGovDirect("");
                IcityToast.getInstance().showToast(GovDirectActivity.this, "设置成功");
            }
        });

        // The dialog stays up until onAppPublicByModule runs.
        showProgressDialog();
        mPresenter = new GovDirectPresenter(GovDirectActivity.this);
        mPresenter.getPublicAppByModule();

        findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public String getTitleName() {
        return "一键直达";
    }


    @Override
    public void onAppPublicByModule(boolean success, ArrayList<IcityBean> list) {
        hideProgressDialog();
        // A false result leaves the adapter's current data untouched.
        if (!success){
            return;
        }
        // setData changes RecyclerView state, so it is posted to the main thread in case the
        // callback arrives on another one.
        runOnUiThread(() -> {
            adapter.setData(list);
        });
        hideProgressDialog();
    }


}
