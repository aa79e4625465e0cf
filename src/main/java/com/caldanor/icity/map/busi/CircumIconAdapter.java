package com.caldanor.icity.map.busi;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The nearby page's category grid: each entry searches the map around the user for that kind of
 * place (the category name is the search's keyWord).
 */
public class CircumIconAdapter extends RecyclerView.Adapter<CircumIconAdapter.IconHolder> {
    private static final String[] CATEGORIES = {"美食", "酒店", "景点", "银行", "医院", "超市", "加油站", "停车场"};
    private final Context mContext;

    public CircumIconAdapter(Context context) {
        mContext = context;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        return new IconHolder(tv);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        final String name = CATEGORIES[position];
        holder.name.setText(name);
        holder.name.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CircumServiceActivity.class);
            intent.putExtra("keyWord", name);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return CATEGORIES.length;
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final TextView name;

        IconHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
