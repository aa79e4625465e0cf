/*
 * Shows one news item in a WebView and wires a bottom bar for collecting, commenting, opening the
 * comment list and sharing it. onCreate reads the id, title and source page from the intent, then
 * initView sets up the WebView, loads the page and asks NewsDetailPresenter for the item's data.
 * The presenter answers through showNewsData, doCollectionView and cancelCollectionView, which set
 * the collect icon and its tag, the comment badge and the share action. mNewsId is shared by every
 * step and is replaced when the page follows another news link. Fullscreen web video swaps the
 * main layout for a separate container and forces landscape until the page hides it.
 */
package com.caldanor.icity.news.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.SwipeBackBaseActivity;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.view.BadgeView;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.news.R;
import com.caldanor.icity.news.contract.NewsDetailContract;
import com.caldanor.icity.news.model.NewsBean;
import com.caldanor.icity.news.presenter.NewsDetailPresenter;
import com.caldanor.icity.share.OnSharedListener;
import com.caldanor.icity.share.ShareBean;
import com.caldanor.icity.share.SharePopWindows;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

//新闻详情
@Route(path = "/news/NewsDetailActivity")
public class NewsDetailActivity extends SwipeBackBaseActivity implements NewsDetailContract.View,OnSharedListener {
    private static final String TAG = "NewsDetailActivity";
    /**
     * Id of the shown item, -1 when the intent carries none; replaced by the id parsed from a
     * followed news link and reused by the collect, comment and refresh calls.
     */
    private int mNewsId;
    private String mTitle;
    /**
     * Built in initView only when an id is present; the retry button reloads this same value.
     */
    private String mUrl;
    /**
     * Either empty or the frompage extra with a leading underscore, so getTitleName can append it
     * directly.
     */
    private String mFrompage;
    private ObservableWebView mWvNewsDetail;
    private TextView mTvCommentContent;//评论框
    private ImageView mIvCollection;
    private ImageView mIvShare;
    private ImageView mIvComment;
    private ImageView mIvBottomBack;
    private LinearLayout mLlWebFailLayout;
    private Button mIvWebFailClick;
    private ImageView mIvWebFailIcon;

    private NewsDetailPresenter mNewsDetailPresenter;
    private BadgeView mBvCommentNum;//评论数目细节

    private RelativeLayout mFullScreenVideo;
    private RelativeLayout mMainView;
    /**
     * Fullscreen video view handed over by the WebChromeClient; it is non-null only while shown,
     * which is how showCustomView turns away a second request.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Last non-null item delivered by the presenter; the share click reads it, which is why
     * sharing is wired only after it arrives.
     */
    private NewsBean newsBean;//详情bean


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        mNewsId = getIntent().getIntExtra("newsId",-1);
        mTitle = getIntent().getStringExtra("title");
        // For example, a frompage of "home" becomes "_home", while a missing extra leaves an empty
        // suffix.
        if (getIntent().getStringExtra("frompage") == null){
            mFrompage = "";
        } else {
            mFrompage = "_" + getIntent().getStringExtra("frompage");
        }

        // The presenter must exist before initView, because initView already calls getNewsData.
        mNewsDetailPresenter = new NewsDetailPresenter(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initView();
        setListener();
    }

    @Override
    public String getTitleName() {
        // With frompage "home" this returns the news detail title string followed by "_home".
        return getString(R.string.news_detail_title) + mFrompage;
    }

    private void initView(){
        CommonToolbar toolbar_news = findViewById(R.id.toolbar_news);
        toolbar_news.mBackRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // A null or empty title extra falls back to a fixed heading.
        if(TextUtils.isEmpty(mTitle)){
            toolbar_news.mTitleTv.setText("公告");
        }else{
            toolbar_news.mTitleTv.setText(mTitle);
        }
        mFullScreenVideo = findViewById(R.id.video_view);
        mMainView = findViewById(R.id.news_detail_main_view);
        mWvNewsDetail = findViewById(R.id.news_detail_webview);
        mTvCommentContent = findViewById(R.id.news_detail_comment);//评论框
        mIvComment =  findViewById(R.id.news_detail_comment_iv);
        mIvCollection = findViewById(R.id.news_detail_collection);
        mIvBottomBack = findViewById(R.id.news_detail_bottom_back_arrow);
        mIvShare = findViewById(R.id.news_detail_isShare);
        mLlWebFailLayout = findViewById(R.id.web_fail_view_ll);
        // The failure layout stays hidden unless a load cannot start for lack of network.
        mLlWebFailLayout.setVisibility(View.GONE);
        mIvWebFailClick = findViewById(R.id.web_fail_loadingTv);
        mIvWebFailIcon = findViewById(R.id.web_fail_iv);
        mIvWebFailIcon.setImageResource(R.drawable.web_fail_loading);
        WebSettings settings = mWvNewsDetail.getSettings();
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setDisplayZoomControls(false); //隐藏缩放控件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        // No cache is used, so every load and retry fetches the page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page receives the default agent string with an app marker appended.
        settings.setUserAgentString(settings.getUserAgentString() + " Caldanor ICity dazhou/5.5.2");
        settings.setGeolocationEnabled(true);
        //设置混合模式,https页面仍可加载http的图片等内容,但不加载http的脚本
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Local file access is turned off for the page and for file URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Web media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        mWvNewsDetail.setWebChromeClient(new WebChromeClient(){
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame serves as the video loading view, so nothing extra is
                // drawn while a video buffers.
                FrameLayout frameLayout = new FrameLayout(NewsDetailActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
                // The activity restores its own layout before the default handling runs.
                super.onHideCustomView();
            }
        });
        mWvNewsDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog that was opened when loadUrl was called.
                hideProgressDialog();
                //隐藏dialog
            }

            /*路由到资讯详情*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    // Example: for a link ending in "news.html?id=42&token=x", the text after
                    // "?id=" is "42&token=x" and "&" sits at index 2, so the id becomes 42.
                    // Without "&" the whole remainder is parsed. A parse error is caught and
                    // logged, and mNewsId keeps its earlier value.
                    if(!TextUtils.isEmpty(url) && url.contains("/icity/apps/news")){
                        if (url.startsWith("http") || url.startsWith("https")) {
                            String sbString = url.substring(url.indexOf("?id=")+4);
                            int index = sbString.indexOf("&");
                            if(index>0){//id没有到url的结尾
                                mNewsId = Integer.parseInt(sbString.substring(0,index));
                            }else{
                                mNewsId = Integer.parseInt(sbString.substring(0));
                            }
                            // Refreshes the collect state, badge and share data for the new id,
                            // while the WebView itself still loads the link.
                            mNewsDetailPresenter.getNewsData(mNewsId, "news");
                        }
                    }
                }catch (Exception e){
                    LogProxy.d(TAG, "shouldOverrideUrlLoading: " + e.getMessage());
                }

                // The default WebViewClient result lets the WebView handle the navigation itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            /*证书错误时取消加载*/
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of continuing it.
                handler.cancel();
            }
        });
        // With no network the failure layout is shown and neither the load nor the dialog starts;
        // the retry button covers that case.
        if(mNewsId != -1){
            mUrl = "https://www.news-portal.example:8443/icity/apps/news/news.html?id=" + mNewsId +"&token="+ ICityHttpOperation.getInstance().getAccessToken();
            if(!NetStateUtil.isNetworkAvailable(this)) {
                mLlWebFailLayout.setVisibility(View.VISIBLE);
            }else{//要是在有网络的状态之下
                mWvNewsDetail.loadUrl(mUrl);
                showProgressDialog();
            }
        }
        // The data request runs whether or not the page load started.
        mNewsDetailPresenter.getNewsData(mNewsId, "news");

    }

    /*添加视频播放相关的View*/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        /* 横屏 */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The orientation has already been switched above; a second view is dismissed at once
        // through its own callback, and the one already shown stays.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        mFullScreenVideo.setVisibility(View.VISIBLE);
        mFullScreenVideo.addView(mCustomView);
        mCustomViewCallback = callback;
        // Hiding the main view lets the video container fill the screen.
        mMainView.setVisibility(View.GONE);
    }

    /*删除视频播放相关的View*/
    private void hideCustomView() {
        // The layout is restored before the null check, so it resets even when no video view is
        // held.
        mMainView.setVisibility(View.VISIBLE);
        mFullScreenVideo.setVisibility(View.GONE);

        if (mCustomView == null) {
            return;
        }

        mCustomView.setVisibility(View.GONE);
        mFullScreenVideo.removeView(mCustomView);
        // Tells the WebView its view is gone; clearing the field afterwards lets the next
        // showCustomView be accepted.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        /* 竖屏 */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar and portrait brings it back; other orientations leave the
        // window flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    private void setListener(){
        mIvWebFailClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only when the network is back; otherwise it just shows a toast.
                if(NetStateUtil.isNetworkAvailable(NewsDetailActivity.this)) {
                    mLlWebFailLayout.setVisibility(View.GONE);
                    mWvNewsDetail.loadUrl(mUrl);
                    showProgressDialog();
                }else{
                    IcityToast.getInstance().showToastShort(NewsDetailActivity.this, getString(R.string.common_error_server));
                }
            }
        });
        //点击收藏
        mIvCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.getInstance().isLogin()) {
                    LoginUtil.getInstance().toLogin("NewsDetailActivity");
                    return;
                }
                // The tag is 0 for not collected and 1 for collected, set by showNewsData and the
                // two collection callbacks.
                if (v.getTag() == null) {
                    return;
                }
                int i = (int) v.getTag();
                // The icon is disabled for one second to block repeat taps; the delayed runnable
                // turns it back on whatever the server replies.
                mIvCollection.setClickable(false);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mIvCollection.setClickable(true);
                    }
                };
                handler.postDelayed(runnable, 1000);
                // The tag does not change here; it flips only when the presenter reports success
                // through doCollectionView or cancelCollectionView.
                if (i == 0) {//还没有收藏
                    mNewsDetailPresenter.doCollection(mNewsId, "news");
                } else {//已经被收藏
                    mNewsDetailPresenter.cancelCollection(mNewsId, "news");
                }
            }
        });

        mIvBottomBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvCommentContent.setOnClickListener(view -> {
            // Writing a comment needs a login; without one the user is sent to log in and nothing
            // else happens.
            if (!LoginUtil.getInstance().isLogin()) {
                LoginUtil.getInstance().toLogin("NewsDetailActivity");
                return;
            }

            Intent intent = new Intent(NewsDetailActivity.this, CommentActivity.class);
            intent.putExtra("id", ""+mNewsId);
            intent.putExtra("type", "news");
            intent.putExtra("commentType", "comment");
            // Request code 103 is matched with result 108 in onActivityResult.
            startActivityForResult(intent, 103);
        });

        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewsDetailActivity.this, CommentListActivity.class);
                intent.putExtra("id", ""+mNewsId);
                intent.putExtra("type", "news");
                // Request code 111 is matched with result 112 in onActivityResult.
                NewsDetailActivity.this.startActivityForResult(intent, 111);
            }
        });
    }

    /**
     * Called from showNewsData on every data delivery, each time replacing the listener so the
     * share tap reads the latest item.
     */
    private void initShareClick() {
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtil.getInstance().isLogin()) {
                    LoginUtil.getInstance().toLogin("NewsDetailActivity");
                    return;
                }
                // The share link uses the id of the loaded item, not mNewsId.
                String shareUrl = "https://www.news-portal.example:8443/icity/apps/news/newsShare.html?id="+newsBean.getId()+"&appflag=dazhou";
                //shareBean的参数 shareUrl分享的url，title分享的标题，content分享的内容，imageUrl分享的缩略图
                ShareBean shareBean = new ShareBean();
                shareBean.setId(""+newsBean.getId());
                shareBean.setType("news");
                if(TextUtils.isEmpty(newsBean.getTitle())){
                    // An empty item title falls back to a generic "from the app" title.
                    shareBean.setTitle(getString(R.string.bicity_comefrom,getString(R.string.shell_app_name)));
                }else{
                    shareBean.setTitle(newsBean.getTitle());
                }

                shareBean.setShareUrl(shareUrl);
                LogProxy.i(TAG, "onClick: " + newsBean.getSource());
                shareBean.setDescription(newsBean.getSource());
                // A null or empty image address becomes an empty string.
                if(TextUtils.isEmpty(newsBean.getImgUrl())){
                    shareBean.setImageUrl("");
                }else{
                    shareBean.setImageUrl(newsBean.getImgUrl());
                }

                shareBean.setContent("");
                SharePopWindows mPopWindows = new SharePopWindows(NewsDetailActivity.this,shareBean);
                // Share outcomes come back through onShareResult.
                mPopWindows.setOnSharedListener(NewsDetailActivity.this);
                mPopWindows.showAtLocation((View) findViewById(R.id.news_detail_root_view), Gravity.BOTTOM, 0, 0);
            }
        });
    }



    @Override
    public void doCollectionView() {
        IcityToast.getInstance().showToastShort(NewsDetailActivity.this, getString(R.string.news_collect_success));
        mIvCollection.setImageResource(R.drawable.news_detail_collection);
        // Tag 1 makes the next tap cancel the collection.
        mIvCollection.setTag(1);
    }

    @Override
    public void cancelCollectionView() {
        IcityToast.getInstance().showToastShort(NewsDetailActivity.this, getString(R.string.news_collect_cancle));
        mIvCollection.setImageResource(R.drawable.news_detail_uncollection);
        mIvCollection.setTag(0);
    }

    @Override
    public void showNewsData(NewsBean newsBean) {
        if(newsBean != null){
            this.newsBean = newsBean;
            // A hasCollect value other than 0 or 1 leaves the tag and the icon unchanged.
            if(newsBean.getHasCollect() == 0){
                mIvCollection.setTag(0);
                mIvCollection.setImageResource(R.drawable.news_detail_uncollection);
            }else if(newsBean.getHasCollect() == 1){
                mIvCollection.setTag(1);
                mIvCollection.setImageResource(R.drawable.news_detail_collection);
            }
            // The badge is created only once and reused on every refresh.
            if(mBvCommentNum == null){
                mBvCommentNum = new BadgeView(this);
                mBvCommentNum.setTargetView(mIvComment);
                mBvCommentNum.setBackgroundResource(R.drawable.news_badge_shape);
                mBvCommentNum.setTextColor(Color.WHITE);
                mBvCommentNum.setTextSize(getResources().getDimension(R.dimen.sp_6px));
            }
            // A count of 0 hides the badge; a count of 5 shows "5".
            if(newsBean.getCommentCount() == 0){
                mBvCommentNum.setVisibility(View.GONE);
            }else{
                mBvCommentNum.setVisibility(View.VISIBLE);
                mBvCommentNum.setText(""+newsBean.getCommentCount());
            }
            initShareClick();

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK first, so share callbacks complete whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // After a comment is posted, the item is fetched again so the badge shows the new count.
        if(requestCode == 103 && resultCode == 108){
            NewsToast.showCommentSuccessDialog(this);
            mNewsDetailPresenter.getNewsData(mNewsId, "news");//重新获取界面上的数据的评论数量
        }

        // Returning from the comment list also triggers a refresh of the count.
        if(requestCode == 111 && resultCode == 112){//在评论列表到详情
            mNewsDetailPresenter.getNewsData(mNewsId, "news");//重新获取界面上的数据的评论数量
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed along with the activity.
        mWvNewsDetail.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mWvNewsDetail.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the presenter unsubscribed, so no later presenter reply
        // reaches this activity.
        mWvNewsDetail.destroy();
        mNewsDetailPresenter.unSubscribe();
    }

    @Override
    public void onShareResult(JSONObject object, String shareType) {
        // Share results are passed to the presenter to report to the server.
        mNewsDetailPresenter.sharedToServer(object,shareType);
    }

}
