/*
 * Concrete voice plugin that shows states with an image view and a progress view, and sizes the
 * duration label in proportion to the length. One instance per activity is kept in the activity's
 * id tags and registered as a plugin on first request. Width settings left at zero get dip-based
 * defaults when attached.
 */
package com.garbenor.voice;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class SimplePlayVoiceActivityPlugin extends BasePlayVoiceActivityPlugin{
    
    private int mTextViewMinWidth;
    private int mTextViewWidthIncrement;
    
    private boolean mIsFromUpdate;
    private int mAnimResId = R.drawable.animlist_play_voice;
    private int mNormalResId = R.drawable.chat_voice_played;
    private int mUnPlayResId = R.drawable.chat_voice_unplay;
    
    public static SimplePlayVoiceActivityPlugin getInstance(BaseActivity activity){
        // Tagged by class name, so repeated calls for the same activity return the same registered
        // instance.
        SimplePlayVoiceActivityPlugin plugin = (SimplePlayVoiceActivityPlugin) activity.getIdTag(SimplePlayVoiceActivityPlugin.class.getName());
        if(plugin == null){
            plugin = new SimplePlayVoiceActivityPlugin();
            activity.registerPlugin(plugin);
            activity.setIdTag(SimplePlayVoiceActivityPlugin.class.getName(), plugin);
        }
        return plugin;
    }
    
    public static void updateHttpVoiceUI(SimplePlayVoiceActivityPlugin plugin,View root,Voice voice){
        if(voice == null){
            // A null voice passes a null URL, which hides the root view and unbinds its holder.
            plugin.updateUIHttpPath(root, null, 0);
        }else{
            plugin.updateUIHttpPath(root, voice.url, voice.time);
        }
    }
    
    /**
     * Returns this for chaining; a value of zero is replaced by a default when the plugin
     * attaches.
     */
    public SimplePlayVoiceActivityPlugin setTextViewWidthIncrement(
            int mTextViewWidthIncrement) {
        this.mTextViewWidthIncrement = mTextViewWidthIncrement;
        return this;
    }


    public SimplePlayVoiceActivityPlugin setTextViewMinWidth(int mTextViewMinWidth) {
        this.mTextViewMinWidth = mTextViewMinWidth;
        return this;
    }
    
    @Override
    public boolean isFromUpdate() {
        return mIsFromUpdate;
    }


    @Override
    protected void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        if(mTextViewMinWidth == 0){
            // Defaults are 30 dip for the minimum width and 2 dip for each extra second.
            mTextViewMinWidth = SystemUtils.dipToPixel(XApplication.getApplication(),30);
        }
        if(mTextViewWidthIncrement == 0){
            mTextViewWidthIncrement = SystemUtils.dipToPixel(XApplication.getApplication(),2);
        }
    }

    
    @Override
    public void setDownloadingState(ViewHolder holder) {
        holder.mImageViewVoice.setVisibility(View.GONE);
        // The progress view and the icon are shown one at a time; the downloading state is the
        // only one that hides the icon.
        holder.mViewDownloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPlayingState(ViewHolder holder) {
        holder.mViewDownloading.setVisibility(View.GONE);
        holder.mImageViewVoice.setVisibility(View.VISIBLE);
        holder.mImageViewVoice.setImageResource(mAnimResId);
        // The cast needs mAnimResId to be an animation-list drawable; start begins its frame loop.
        AnimationDrawable  animationDrawable = (AnimationDrawable) holder.mImageViewVoice.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void setPlayedState(ViewHolder holder) {
        holder.mViewDownloading.setVisibility(View.GONE);
        holder.mImageViewVoice.setVisibility(View.VISIBLE);
        holder.mImageViewVoice.setImageResource(mNormalResId);
    }

    @Override
    public void setUnPlayState(ViewHolder holder) {
        holder.mViewDownloading.setVisibility(View.GONE);
        holder.mImageViewVoice.setVisibility(View.VISIBLE);
        holder.mImageViewVoice.setImageResource(mUnPlayResId);
    }


    @Override
    public void showSeconds(TextView tvSecond, int time) {
        // The duration is clamped to 1 through 120 seconds before sizing, so 0 shows as 1 and 200
        // as 120.
        if(time == 0){
            time = 1;
        }
        if(time > 120){
            time = 120;
        }
        // Width grows linearly from the minimum: with a 60 px minimum, a 4 px increment and 10
        // seconds, 60 + 9*4 = 96 px.
        tvSecond.setMinimumWidth(mTextViewMinWidth + (time - 1) * mTextViewWidthIncrement);
        // Shows the seconds followed by a fixed suffix character.
        tvSecond.setText(time + "\uff02");
    }

}
