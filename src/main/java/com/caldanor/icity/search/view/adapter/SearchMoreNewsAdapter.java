package com.caldanor.icity.search.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.search.R;
import com.caldanor.icity.search.model.SearchNewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the news search: title, source and time; news already read are shown grey. Each
 * setData/addItems call is one page, so getCurPage counts the pages held.
 */
public class SearchMoreNewsAdapter extends RecyclerView.Adapter<SearchMoreNewsAdapter.NewsViewHolder> {
    private final Activity mActivity;
    private final RecyclerView mRecyclerView;
    private final List<SearchNewsBean.DataBean.DataBeanX> mList = new ArrayList<>();
    private ArrayList<Integer> mIsReadList = new ArrayList<>();
    private int mCurPage;
    private boolean mCanLoadMore = true;

    public SearchMoreNewsAdapter(Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        mRecyclerView = recyclerView;
    }

    public void setIsreadNewsList(ArrayList<Integer> isReadList) {
        mIsReadList = isReadList == null ? new ArrayList<>() : isReadList;
    }

    public void setData(List<SearchNewsBean.DataBean.DataBeanX> data) {
        mList.clear();
        mList.addAll(data);
        mCurPage = 1;
        mCanLoadMore = true;
        notifyDataSetChanged();
    }

    public void addItems(List<SearchNewsBean.DataBean.DataBeanX> data, boolean canLoadMore) {
        mList.addAll(data);
        mCurPage++;
        mCanLoadMore = canLoadMore;
        notifyDataSetChanged();
    }

    public int getCurPage() {
        return mCurPage;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_inner, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        SearchNewsBean.DataBean.DataBeanX bean = mList.get(position);
        holder.title.setText(bean.getTitle());
        holder.title.setTextColor(mIsReadList.contains(bean.getId()) ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        holder.publish.setText(bean.getSource());
        holder.publishTime.setText(bean.getPublishTime());
        holder.itemView.setOnClickListener(v -> {
            if (!mIsReadList.contains(bean.getId())) {
                mIsReadList.add(bean.getId());
                notifyItemChanged(holder.getAdapterPosition());
            }
            ARouter.getInstance().build("/news/NewsDetailActivity")
                    .withInt("newsId", bean.getId())
                    .withString("title", bean.getTitle())
                    .withString("frompage", "search")
                    .navigation(mActivity);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView publish;
        TextView publishTime;

        NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_item_name);
            publish = itemView.findViewById(R.id.item_publish);
            publishTime = itemView.findViewById(R.id.item_publish_time);
        }
    }
}
