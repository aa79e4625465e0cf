package com.caldanor.icity.news.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.news.R;
import com.caldanor.icity.news.contract.CommentContract;
import com.caldanor.icity.news.presenter.CommentPresenter;

/**
 * 写评论 / 回复评论。extras：id（新闻 id）、type（news）、commentType（comment 或 reply）、
 * commentId 与 nickName（回复时）。发表成功后以 RESULT_COMMENT_OK 返回
 */
public class CommentActivity extends BaseActivity implements CommentContract.View {
    public static final int RESULT_COMMENT_OK = 108;
    private CommentContract.Presenter presenter;
    private EditText mEtComment;
    private String objectId;
    private String objectType;
    private String commentType;
    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_comment);
        objectId = getIntent().getStringExtra("id");
        objectType = getIntent().getStringExtra("type");
        commentType = getIntent().getStringExtra("commentType");
        commentId = getIntent().getStringExtra("commentId");
        presenter = new CommentPresenter(this);
        mEtComment = findViewById(R.id.news_comment_et);
        String nickName = getIntent().getStringExtra("nickName");
        if (isReply() && !TextUtils.isEmpty(nickName)) {
            mEtComment.setHint(getString(R.string.news_reply_hint, nickName));
        }
        findViewById(R.id.news_comment_cancel).setOnClickListener(v -> finish());
        TextView send = findViewById(R.id.news_comment_send);
        send.setOnClickListener(v -> send());
    }

    private boolean isReply() {
        return "reply".equals(commentType) && !TextUtils.isEmpty(commentId);
    }

    private void send() {
        String text = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            IcityToast.getInstance().showToastShort(this, getString(R.string.news_comment_empty));
            return;
        }
        if (isReply()) {
            presenter.addReplyComment(text, objectType, commentId, objectId);
        } else {
            presenter.addComment(text, objectType, objectId);
        }
    }

    @Override
    public void addCommentView(boolean isSuccess, String message) {
        IcityToast.getInstance().showToastShort(this, message);
        if (isSuccess) {
            setResult(RESULT_COMMENT_OK);
            finish();
        }
    }

    @Override
    public void addReplyCommentView(boolean isSuccess, String message) {
        addCommentView(isSuccess, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.news_comment_title);
    }
}
