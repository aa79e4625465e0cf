package com.caldanor.icity.ib.safekeyboard;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 安全键盘的按键：数字、X、删除、完成
 */
public class SafeKeyBoardAdapter extends RecyclerView.Adapter<SafeKeyBoardAdapter.KeyHolder> {

    public interface OnClickListener {
        void click(String value);
    }

    public static final String KEY_DELETE = "删除";
    public static final String KEY_DONE = "完成";

    private final List<String> keys;
    private OnClickListener listener;

    public SafeKeyBoardAdapter(List<String> keys) {
        this.keys = keys;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        String key = keys.get(position);
        if (KEY_DELETE.equals(key) || KEY_DONE.equals(key)) {
            return IDCardLayoutManager.BACK_SPACE_TYPE;
        }
        return "0".equals(key) ? IDCardLayoutManager.NUM_ZERO_TYPE : IDCardLayoutManager.NUM_TYPE;
    }

    @NonNull
    @Override
    public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundColor(viewType == IDCardLayoutManager.BACK_SPACE_TYPE ? Color.parseColor("#E0E0E0") : Color.WHITE);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new KeyHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
        String key = keys.get(position);
        holder.text.setText(key);
        holder.text.setOnClickListener(v -> {
            if (listener != null) {
                listener.click(key);
            }
        });
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class KeyHolder extends RecyclerView.ViewHolder {
        final TextView text;

        KeyHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
