package com.caldanor.icity.ib;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.ib.util.PermissionResult;

/**
 * 权限说明页：说明用途后申请一类权限（type 1 相册存储，2 相机，3 相机与存储），
 * 结果交给 PermissionResult 的观察者后关闭
 */
@Route(path = "/base/BasePermissionRemindActivity")
public class BasePermissionRemindActivity extends BaseActivity {

    static final int REQUEST_CODE = 0x6a1;

    private int type;

    static String[] permissionsOf(int type) {
        switch (type) {
            case 1:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 2:
                return new String[]{Manifest.permission.CAMERA};
            case 3:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    static String nameOf(int type) {
        switch (type) {
            case 1:
                return "存储";
            case 2:
                return "相机";
            case 3:
                return "相机和存储";
            default:
                return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.TOP);
        root.setPadding(48, 96, 48, 48);
        TextView tip = new TextView(this);
        tip.setBackgroundColor(Color.WHITE);
        tip.setPadding(32, 32, 32, 32);
        tip.setTextColor(Color.parseColor("#333333"));
        tip.setText((TextUtils.isEmpty(title) ? "" : "「" + title + "」") + "需要使用" + nameOf(type) + "权限，请在接下来的系统提示中允许");
        root.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        String[] permissions = permissionsOf(type);
        if (PermissionUtils.getPermission(this, REQUEST_CODE, permissions)) {
            deliver(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            deliver(PermissionUtils.checkPermissionResultPass(this, grantResults, nameOf(type)));
        }
    }

    private void deliver(boolean granted) {
        PermissionResult.getInstance().onPermissionResult(type, granted);
        finish();
    }

    @Override
    public String getTitleName() {
        return "权限说明";
    }
}
