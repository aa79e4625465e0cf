package com.caldanor.icity.search.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.search.R;
import com.caldanor.icity.search.model.HzSearchValue;
import com.caldanor.icity.search.model.SearchHomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Result groups of the general search. Mode 0 (the "all" tab) shows at most three rows per group
 * and a "more" link that switches to that group's tab (group index + 1); mode 1 shows every row.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.GroupViewHolder> {
    private static final int ALL_TAB_ROWS = 3;
    private final Context mContext;
    private final List<SearchHomeBean.SearchResult> mGroups;
    private final String mKey;
    private final String mType;
    private final int mMode;
    private OnTabChangeListener mOnTabChangeListener;

    public SearchResultAdapter(Context context, List<SearchHomeBean.SearchResult> groups, String key, String type, int mode) {
        mContext = context;
        mGroups = groups == null ? new ArrayList<>() : groups;
        mKey = key;
        mType = type;
        mMode = mode;
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        mOnTabChangeListener = onTabChangeListener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_result, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        SearchHomeBean.SearchResult group = mGroups.get(position);
        holder.title.setText(group.getTitle());
        List<HzSearchValue> rows = group.getList() == null ? new ArrayList<>() : group.getList();
        boolean cut = mMode == 0 && rows.size() > ALL_TAB_ROWS;
        if (cut) {
            rows = rows.subList(0, ALL_TAB_ROWS);
            holder.num.setText(R.string.search_more_desc_1);
            holder.num.setOnClickListener(v -> {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener.onTabChangeListener(holder.getAdapterPosition() + 1);
                }
            });
        } else {
            holder.num.setText("共" + group.getCount() + "条结果");
            holder.num.setOnClickListener(null);
        }
        if (holder.result.getLayoutManager() == null) {
            holder.result.setLayoutManager(new LinearLayoutManager(mContext));
        }
        ViewCompat.setNestedScrollingEnabled(holder.result, false);
        HzSearchItemAdapter itemAdapter = new HzSearchItemAdapter();
        itemAdapter.setCode(group.getCode());
        itemAdapter.setData(rows);
        holder.result.setAdapter(itemAdapter);
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    public interface OnTabChangeListener {
        void onTabChangeListener(int position);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        RecyclerView result;
        TextView title;
        TextView num;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            result = itemView.findViewById(R.id.search_result_inner);
            title = itemView.findViewById(R.id.search_result_title);
            num = itemView.findViewById(R.id.search_result_num);
        }
    }
}
