package com.caldanor.icity.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.news.R;
import com.caldanor.icity.news.contract.CommentListContract;
import com.caldanor.icity.news.data.CommentListDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 一条新闻的评论列表（extras：id、type）：分页加载、点赞、删除自己的评论、回复。
 * 返回详情页时以 RESULT_LIST_BACK 返回，详情页据此刷新评论数
 */
public class CommentListActivity extends BaseActivity {
    private static final String TAG = "CommentListActivity";
    public static final int RESULT_LIST_BACK = 112;
    private static final int REQUEST_REPLY = 109;

    private final CommentListContract.ICommentListDataSource dataSource = CommentListDataSource.getInstance();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<JSONObject> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private TextView emptyView;
    private String newsId;
    private String type;
    private int page = 1;
    private boolean hasNextPage;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_comment_list);
        newsId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        emptyView = findViewById(R.id.news_comment_empty);
        findViewById(R.id.news_comment_list_back).setOnClickListener(v -> onBackPressed());
        RecyclerView list = findViewById(R.id.news_comment_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new CommentAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (hasNextPage && !loading && manager.findLastVisibleItemPosition() >= comments.size() - 1) {
                    load(page + 1);
                }
            }
        });
        load(1);
    }

    /**
     * 第 pageIndex 页；第 1 页替换列表，之后的页追加
     */
    void load(int pageIndex) {
        loading = true;
        disposables.add(dataSource.getCommnetListFromNet(newsId, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    loading = false;
                    JSONObject json = new JSONObject(s);
                    if (!"0000".equals(json.optString("code"))) {
                        IcityToast.getInstance().showToastShort(this, json.optString("message"));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    JSONArray items = data == null ? null : data.optJSONArray("items");
                    if (pageIndex == 1) {
                        comments.clear();
                    }
                    for (int i = 0; items != null && i < items.length(); i++) {
                        comments.add(items.getJSONObject(i));
                    }
                    page = pageIndex;
                    hasNextPage = data != null && data.optBoolean("hasNextPage");
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    loading = false;
                    LogProxy.w(TAG, "load: " + e.getMessage());
                    IcityToast.getInstance().showToastShort(this, getString(R.string.common_error_server));
                }));
    }

    void praise(JSONObject comment) {
        if (!LoginUtil.getInstance().isLogin()) {
            LoginUtil.getInstance().toLogin(TAG);
            return;
        }
        disposables.add(dataSource.doPraiseFromNet(comment.optInt("commentId"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject json = new JSONObject(s);
                    if ("0000".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            comment.put("praiseCount", data.optInt("praiseCount"));
                            comment.put("isPraise", data.optBoolean("isPraise"));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        IcityToast.getInstance().showToastShort(this, json.optString("message"));
                    }
                }, e -> IcityToast.getInstance().showToastShort(this, getString(R.string.common_error_server))));
    }

    void delete(JSONObject comment) {
        disposables.add(dataSource.doDeleteFromNet(comment.optInt("commentId"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject json = new JSONObject(s);
                    if ("0000".equals(json.optString("code"))) {
                        comments.remove(comment);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        IcityToast.getInstance().showToastShort(this, json.optString("message"));
                    }
                }, e -> IcityToast.getInstance().showToastShort(this, getString(R.string.common_error_server))));
    }

    void reply(JSONObject comment) {
        if (!LoginUtil.getInstance().isLogin()) {
            LoginUtil.getInstance().toLogin(TAG);
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra("type", type);
        intent.putExtra("commentType", "reply");
        intent.putExtra("commentId", comment.optString("commentId"));
        intent.putExtra("nickName", comment.optString("nickName"));
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == CommentActivity.RESULT_COMMENT_OK) {
            load(1);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_LIST_BACK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.news_comment_list_title);
    }

    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject c = comments.get(position);
            holder.nick.setText(c.optString("nickName"));
            holder.text.setText(c.optString("comment"));
            holder.praise.setText(String.valueOf(c.optInt("praiseCount")));
            holder.praise.setSelected(c.optBoolean("isPraise"));
            int replies = c.optInt("replyCount");
            holder.reply.setText(replies > 0 ? getString(R.string.news_reply_count, replies) : getString(R.string.news_reply));
            holder.delete.setVisibility(c.optBoolean("isMine") ? View.VISIBLE : View.GONE);
            holder.praise.setOnClickListener(v -> praise(c));
            holder.reply.setOnClickListener(v -> reply(c));
            holder.delete.setOnClickListener(v -> delete(c));
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView nick;
            final TextView text;
            final TextView praise;
            final TextView reply;
            final TextView delete;

            Holder(View itemView) {
                super(itemView);
                nick = itemView.findViewById(R.id.news_comment_nick);
                text = itemView.findViewById(R.id.news_comment_text);
                praise = itemView.findViewById(R.id.news_comment_praise);
                reply = itemView.findViewById(R.id.news_comment_reply);
                delete = itemView.findViewById(R.id.news_comment_delete);
            }
        }
    }
}
