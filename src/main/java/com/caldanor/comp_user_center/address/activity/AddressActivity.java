/*
 * Shipping addresses: lists the user's addresses, adds or edits one in the form below the list
 * and removes one. Opened from the profile, or by the web bridge (extra jsBridge) to pick an
 * address: then a tap returns the address as JSON (extra "address") with RESULT_OK.
 */
package com.caldanor.comp_user_center.address.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.address.bean.AddressBean;
import com.caldanor.comp_user_center.address.contract.AddressContract;
import com.caldanor.comp_user_center.address.datasource.AddressDataSource;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.base.view.CommonToolbar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/user/AddressActivity")
public class AddressActivity extends BaseActivity {

    private final AddressContract.DataSource dataSource = AddressDataSource.getInstance();
    private final List<AddressBean> addresses = new ArrayList<>();
    private boolean fromJsBridge;
    /** 正在编辑的地址 id，0 为新增 */
    private int editingId;

    private EditText etName, etPhone, etProvince, etCity, etZone, etDetail;
    private CheckBox cbDefault;
    private TextView tvEmpty;
    private RecyclerView.Adapter<AddressHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity_address);
        fromJsBridge = getIntent().getBooleanExtra("jsBridge", false);

        CommonToolbar toolbar = findViewById(R.id.toolbar_address);
        toolbar.mTitleTv.setText(getTitleName());
        toolbar.mBackRl.setOnClickListener(v -> finish());

        etName = findViewById(R.id.et_address_name);
        etPhone = findViewById(R.id.et_address_phone);
        etProvince = findViewById(R.id.et_address_province);
        etCity = findViewById(R.id.et_address_city);
        etZone = findViewById(R.id.et_address_zone);
        etDetail = findViewById(R.id.et_address_detail);
        cbDefault = findViewById(R.id.cb_address_default);
        tvEmpty = findViewById(R.id.tv_address_empty);
        findViewById(R.id.tv_address_save).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                save();
            }
        });

        RecyclerView rv = findViewById(R.id.rv_address);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<AddressHolder>() {
            @NonNull
            @Override
            public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AddressHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_center_item_address, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
                AddressBean bean = addresses.get(position);
                holder.tvName.setText(bean.name + "  " + bean.phone + (bean.isDefault ? "  [默认]" : ""));
                holder.tvAddress.setText(bean.fullAddress());
                holder.itemView.setOnClickListener(v -> onAddressClick(bean));
                holder.tvDelete.setOnClickListener(v -> delete(bean));
            }

            @Override
            public int getItemCount() {
                return addresses.size();
            }
        };
        rv.setAdapter(adapter);
        loadAddresses();
    }

    private void loadAddresses() {
        showProgressDialog();
        dataSource.getAddressList().observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            hideProgressDialog();
            JSONObject json = new JSONObject(response);
            if ("0000".equals(json.optString("code"))) {
                addresses.clear();
                List<AddressBean> list = FastJsonUtils.getArray(json.optString("data"), AddressBean.class);
                if (list != null) {
                    addresses.addAll(list);
                }
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                UIToolKit.getInstance().showToastShort(this, json.optString("message"));
            }
        }, throwable -> {
            hideProgressDialog();
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_net_error));
        });
    }

    private void onAddressClick(AddressBean bean) {
        if (fromJsBridge) {
            Intent data = new Intent();
            data.putExtra("address", JSON.toJSONString(bean));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        editingId = bean.id;
        etName.setText(bean.name);
        etPhone.setText(bean.phone);
        etProvince.setText(bean.province);
        etCity.setText(bean.city);
        etZone.setText(bean.zone);
        etDetail.setText(bean.secondAddress);
        cbDefault.setChecked(bean.isDefault);
    }

    private void save() {
        AddressBean bean = new AddressBean();
        bean.id = editingId;
        bean.name = etName.getText().toString().trim();
        bean.phone = etPhone.getText().toString().trim();
        bean.province = etProvince.getText().toString().trim();
        bean.city = etCity.getText().toString().trim();
        bean.zone = etZone.getText().toString().trim();
        bean.secondAddress = etDetail.getText().toString().trim();
        bean.tags = "";
        bean.isDefault = cbDefault.isChecked();
        if (TextUtils.isEmpty(bean.name) || TextUtils.isEmpty(bean.secondAddress)) {
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_address_incomplete));
            return;
        }
        if (!StringUtil.isPhone(bean.phone)) {
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_phone_error));
            return;
        }
        showProgressDialog();
        dataSource.addOrEditAddress(bean).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            hideProgressDialog();
            JSONObject json = new JSONObject(response);
            if ("0000".equals(json.optString("code"))) {
                editingId = 0;
                clearForm();
                loadAddresses();
            } else {
                UIToolKit.getInstance().showToastShort(this, json.optString("message"));
            }
        }, throwable -> {
            hideProgressDialog();
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_net_error));
        });
    }

    private void delete(AddressBean bean) {
        showProgressDialog();
        dataSource.deleteAddress(bean.id).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            hideProgressDialog();
            JSONObject json = new JSONObject(response);
            if ("0000".equals(json.optString("code"))) {
                loadAddresses();
            } else {
                UIToolKit.getInstance().showToastShort(this, json.optString("message"));
            }
        }, throwable -> {
            hideProgressDialog();
            UIToolKit.getInstance().showToastShort(this, getString(R.string.user_center_net_error));
        });
    }

    private void clearForm() {
        etName.setText("");
        etPhone.setText("");
        etProvince.setText("");
        etCity.setText("");
        etZone.setText("");
        etDetail.setText("");
        cbDefault.setChecked(false);
    }

    @Override
    public String getTitleName() {
        return "收货地址";
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;
        final TextView tvDelete;

        AddressHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_address_name);
            tvAddress = itemView.findViewById(R.id.tv_address_text);
            tvDelete = itemView.findViewById(R.id.tv_address_delete);
        }
    }
}
