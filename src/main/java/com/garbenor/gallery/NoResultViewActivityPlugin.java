/*
 * Activity plugin that shows a centered empty-state view over the activity's content. On attach it
 * takes a cover layer from addCoverView. show builds or reuses the view through a ViewProvider,
 * defaulting to SimpleNoResultViewProvider, and adds it to that layer once. hide only sets the
 * view to gone.
 */
package com.garbenor.gallery;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.gallery.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;

public class NoResultViewActivityPlugin extends ActivityPlugin<BaseActivity> {
    View mNoReslutView;
    FrameLayout mParentView;
    ViewProvider mViewProvider;

    public NoResultViewActivityPlugin() {
    }

    @Override
    protected void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        mParentView = mActivity.addCoverView();
    }

    @Override
    protected void onDestroy() {
        mNoReslutView = null;
        mViewProvider = null;
        super.onDestroy();
    }

    public void show(Object... params) {
        if (mViewProvider == null) {
            mViewProvider = new SimpleNoResultViewProvider();
        }

        // The previous view is passed back so the provider can reuse it. setViewProvider clears
        // it, so a new provider never receives a view it did not make.
        mNoReslutView = mViewProvider.getView(mParentView, mNoReslutView, params);
        // The parent check keeps a reused view from being added a second time, which would throw.
        if (mNoReslutView.getParent() == null) {
            mParentView.addView(mNoReslutView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }

        mNoReslutView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mNoReslutView != null) {
            mNoReslutView.setVisibility(View.GONE);
        }
    }

    public static NoResultViewActivityPlugin get(BaseActivity activity) {
        // Returns the first registered instance, so repeated calls share one plugin. A new one is
        // created and registered only when none exists.
        for (NoResultViewActivityPlugin plugin : activity
                .getPlugins(NoResultViewActivityPlugin.class)) {
            return plugin;
        }
        NoResultViewActivityPlugin plugin = new NoResultViewActivityPlugin();
        activity.registerPlugin(plugin);
        return plugin;
    }

    public NoResultViewActivityPlugin setViewProvider(ViewProvider provider) {
        if (mNoReslutView != null && mParentView != null) {
            mParentView.removeView(mNoReslutView);
        }
        this.mNoReslutView = null;
        this.mViewProvider = provider;
        return this;
    }

    public static class SimpleNoResultViewProvider implements ViewProvider {

        @Override
        public View getView(ViewGroup parent, View converView, Object... params) {
            // Only a fresh view gets the text, and params are ignored. The cast requires the
            // layout's root to be a TextView.
            if (converView == null) {
                converView = SystemUtils.inflate(parent.getContext(),
                        R.layout.gallery_no_image);

                ((TextView) converView)
                        .setText(parent.getContext().getString(
                                R.string.gallery_no_media));
            }
            return converView;
        }

    }

    public static interface ViewProvider {
        public View getView(ViewGroup parent, View converView, Object... params);
    }

}
