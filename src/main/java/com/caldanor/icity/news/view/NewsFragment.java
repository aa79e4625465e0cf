package com.caldanor.icity.news.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.IcityBaseFragment;
import com.caldanor.icity.news.R;
import com.caldanor.icity.news.contract.NewsContract;
import com.caldanor.icity.news.data.NewsPageDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 资讯页（路由 /news/NewsFragment）：频道标签 + 当前频道的新闻列表（先缓存后网络，滑到底加载下一页），
 * 点新闻打开 /news/NewsDetailActivity
 */
public class NewsFragment extends IcityBaseFragment {
    private static final String TAG = "NewsFragment";

    private final NewsContract.NewsPageDataSource dataSource = NewsPageDataSource.getInstance();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<JSONObject> channels = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    private LinearLayout channelBar;
    private TextView emptyView;
    private NewsAdapter adapter;
    private int current;
    private int page = 1;
    private boolean hasNextPage;
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);
        channelBar = view.findViewById(R.id.news_channel_bar);
        emptyView = view.findViewById(R.id.news_empty);
        RecyclerView list = view.findViewById(R.id.news_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        adapter = new NewsAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (hasNextPage && !loading && manager.findLastVisibleItemPosition() >= news.size() - 1) {
                    loadNews(page + 1);
                }
            }
        });
        loadChannels();
        return view;
    }

    private void loadChannels() {
        disposables.add(Observable.concat(dataSource.getNewsPageFromLocal(), dataSource.getNewsPageFromNet())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject json = new JSONObject(s);
                    JSONArray data = json.optJSONArray("data");
                    if (!"0000".equals(json.optString("code")) || data == null) {
                        return;
                    }
                    channels.clear();
                    for (int i = 0; i < data.length(); i++) {
                        channels.add(data.getJSONObject(i));
                    }
                    showChannels();
                    if (!channels.isEmpty()) {
                        selectChannel(Math.min(current, channels.size() - 1));
                    }
                }, e -> {
                    LogProxy.w(TAG, "channels: " + e.getMessage());
                    emptyView.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
                }));
    }

    private void showChannels() {
        channelBar.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.news_item_channel, channelBar, false);
            tab.setText(channels.get(i).optString("name"));
            int index = i;
            tab.setOnClickListener(v -> selectChannel(index));
            channelBar.addView(tab);
        }
    }

    void selectChannel(int index) {
        current = index;
        for (int i = 0; i < channelBar.getChildCount(); i++) {
            channelBar.getChildAt(i).setSelected(i == index);
        }
        loadNews(1);
    }

    /**
     * 当前频道第 pageIndex 页：第 1 页先出缓存再出网络并替换列表，之后的页追加
     */
    void loadNews(int pageIndex) {
        if (channels.isEmpty()) {
            return;
        }
        loading = true;
        String type = channels.get(current).optString("type");
        Observable<String> source = pageIndex == 1
                ? Observable.concat(dataSource.getNewsListFromLocal(current, 1, type), dataSource.getNewsListFromNet(current, 1, type))
                : dataSource.getNewsListFromNet(current, pageIndex, type);
        disposables.add(source.observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    loading = false;
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.optJSONObject("data");
                    if (!"0000".equals(json.optString("code")) || data == null) {
                        return;
                    }
                    JSONArray items = data.optJSONArray("items");
                    if (pageIndex == 1) {
                        news.clear();
                    }
                    for (int i = 0; items != null && i < items.length(); i++) {
                        news.add(items.getJSONObject(i));
                    }
                    page = pageIndex;
                    hasNextPage = data.optBoolean("hasNextPage");
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    loading = false;
                    LogProxy.w(TAG, "news: " + e.getMessage());
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public String getViewName() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.news_tab);
    }

    private class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject item = news.get(position);
            holder.title.setText(item.optString("title"));
            holder.source.setText(item.optString("source"));
            holder.time.setText(item.optString("publishTime"));
            holder.itemView.setOnClickListener(v -> ARouter.getInstance().build("/news/NewsDetailActivity")
                    .withInt("newsId", item.optInt("id"))
                    .withString("title", item.optString("title"))
                    .withString("frompage", "news")
                    .navigation(getContext()));
        }

        @Override
        public int getItemCount() {
            return news.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView source;
            final TextView time;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.news_item_title);
                source = itemView.findViewById(R.id.news_item_source);
                time = itemView.findViewById(R.id.news_item_time);
            }
        }
    }
}
