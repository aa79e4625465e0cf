/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served): sends the media to the
 * platform's app with a plain ACTION_SEND intent (text: title, description, link or image url)
 * and reports onResult when the app took it, onError when no app could take it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text = "";

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(web.getTitle())) sb.append(web.getTitle()).append('\n');
        if (!TextUtils.isEmpty(web.getDescription())) sb.append(web.getDescription()).append('\n');
        sb.append(web.toUrl());
        text = sb.toString();
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        text = image.asUrl();
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage(platform.getPackageName());
            activity.startActivity(intent);
            if (listener != null) listener.onResult(platform);
        } catch (Exception e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
