/*
 * Rows of the settings screen, one per setting.json entry for the current login state; the cache
 * row shows the cache size. A click hands the entry's alias back through SettingClick.
 */
package com.caldanor.comp_user_center.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.NoDoubleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    private final SettingClick settingClick;
    private JSONArray data = new JSONArray();
    private boolean isLogin;
    private String cacheSize = "";

    public SettingAdapter(SettingClick settingClick) {
        this.settingClick = settingClick;
    }

    public void setData(boolean isLogin, JSONArray data, String cacheSize) {
        this.isLogin = isLogin;
        this.data = data == null ? new JSONArray() : data;
        this.cacheSize = cacheSize;
        notifyDataSetChanged();
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_item_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = data.optJSONObject(position);
        final String alias = item.optString("alias");
        holder.tvName.setText(item.optString("name"));
        holder.tvValue.setText("alias_clear_cache".equals(alias) ? cacheSize : "");
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                settingClick.onClick(alias);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_setting_name);
            tvValue = itemView.findViewById(R.id.tv_setting_value);
        }
    }

    public interface SettingClick {
        void onClick(String name);
    }
}
