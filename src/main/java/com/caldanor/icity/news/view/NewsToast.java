package com.caldanor.icity.news.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.caldanor.icity.news.R;

/**
 * 新闻模块的提示
 */
public class NewsToast {

    /**
     * 评论发表成功（审核后展示）
     */
    public static void showCommentSuccessDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.news_toast_comment_success, null, false);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
