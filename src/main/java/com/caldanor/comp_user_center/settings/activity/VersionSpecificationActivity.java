/*
 * Shows the latest version notes. It sets up the toolbar and a heading with the app name, then
 * posts an empty parameter map to the version-info endpoint and displays the "note" field from the
 * response's "data" object. Results are observed on the main thread so views can be updated
 * directly, and both the success and error consumers close the progress dialog opened in initData.
 */
package com.caldanor.comp_user_center.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class VersionSpecificationActivity extends BaseActivity {

    private static final String TAG = "VersionSpecification";
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_version_specification);
        initView();
        initData();
    }

    private void initView() {
        CommonToolbar commonToolbar = findViewById(R.id.ct_version_specification);
        commonToolbar.mTitleTv.setText(
                ResourcesUtil.getString(this, R.string.user_center_version_description));
        commonToolbar.mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.tv_title);
        // The heading is a format string filled with the shell app name.
        title.setText(getString(R.string.user_center_icity_recent_update_content,
                getString(R.string.shell_app_name)));
        mContent = findViewById(R.id.tv_version_specification_content);
    }

    private void initData() {
        showProgressDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // The request carries headers, uses POST, and sends an empty parameter map.
        builder.url("https://www.portal.example:8443/icityapp/mobileAppVersion/getVersionInfo").isHaveHeader(true).post().params(new ArrayMap<String, String>());
        builder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Log.d(TAG, "accept: " + s);
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                // Only code "0000" counts as success; a missing "data" object leaves the text
                // unchanged, and an empty note shows a placeholder.
                if ("0000".equals(code)) {
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    if (jsonObject1 != null) {
                        String note = jsonObject1.optString("note");
                        if (!TextUtils.isEmpty(note)) {
                            mContent.setText(note);
                        } else {
                            mContent.setText("暂无更新内容！");
                        }
                    }
                } else {
                    // Non-success codes show a failure toast and leave the content view as it was.
                    showMessage("获取内容失败了！");
                }
                hideProgressDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideProgressDialog();
                // Network or parse errors, including a JSONException thrown in the success
                // consumer, are shown as a toast with the throwable's message.
                showMessage(throwable.getMessage());
            }
        });
    }

    @Override
    public String getTitleName() {
        return "版本说明";
    }

    private void showMessage(String msg) {
        UIToolKit.getInstance().showToastShort(this, msg);
    }
}
