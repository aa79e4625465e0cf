/*
 * Lists the messages that explain why a city account was refused (local rules or the server).
 */
package com.caldanor.comp_user_center.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;

import java.util.ArrayList;
import java.util.List;

public class AccountNumberPromptAdapter extends RecyclerView.Adapter<AccountNumberPromptAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> mList;

    public AccountNumberPromptAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setErrorMessageList(List<String> list) {
        // The caller may hand in the very list held here (it clears and refills its own copy).
        List<String> copy = new ArrayList<>(list);
        mList.clear();
        mList.addAll(copy);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_center_item_account_number_prompt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvMessage.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMessage;

        ViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_prompt_message);
        }
    }
}
