/*
 * Wraps a PopupWindow holding a RecyclerView of video layers; it marks the tapped layer as
 * selected and passes it to OnVideoItemClickListener. isPlaying gates taps. It starts false, and
 * each accepted tap sets it false again. It becomes true through setPlaying or through runnable,
 * which the main-thread handler runs 4 seconds after the last accepted tap. lastPlayPostion
 * records which entry holds the selected flag so the next tap can clear it.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DensityUtil;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoPlayInnerAdapter;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

import velvirio.sc_video.model.VideoLayerInfo;

/**
 * 多视频列表信息对话框
 */
public class VideoListDialog {

    private Context mContext;

    private RecyclerView mRlvVideoInner;

    private PopupWindow mPopupWindow;

    private VideoPlayInnerAdapter adapter;

    private List<VideoLayerInfo> mDatas;

    /**
     * -1 means no entry is selected; any other value must be a valid index into the adapter's
     * data.
     */
    private int lastPlayPostion = -1;

    private OnVideoItemClickListener mClickListener;

    private Handler handler;

    private boolean isPlaying = false;

    /**
     * Posted after each accepted tap, so taps unlock after the delay even if setPlaying(true) is
     * never called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isPlaying = true;
            Log.e("VideoListDialog", "handler postDelayed : " + isPlaying);
        }
    };

    public VideoListDialog(Context context, List<VideoLayerInfo> datas) {
        mContext = context;
        mDatas = datas;
        init();
    }

    private void init() {
        View contentview = LayoutInflater.from(mContext).inflate(R.layout.widgt_dialog_video_list, null);

        mRlvVideoInner = contentview.findViewById(R.id.rlv_video_inner);
        adapter = new VideoPlayInnerAdapter(mContext, R.layout.item_recyc_video_inner, mDatas);
        mRlvVideoInner.setLayoutManager(new LinearLayoutManager(mContext));

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Returning here keeps -1 away from the list lookups below.
                if (position == -1) {
                    return;
                }

                if (!isPlaying) {
                    ToastUtil.showToast(mContext, "正在切换中，暂不可点击");
                    return;
                }

                // Cancels any pending unlock so the 4 s delay restarts from this tap. For example,
                // after a tap at 0 s and setPlaying(true) at 1 s, a tap at 2 s cancels the unlock
                // due at 4 s and schedules one for 6 s.
                handler.removeCallbacks(runnable);
                isPlaying = false;
                Log.e("VideoListDialog", "onItemClick : " + isPlaying);

                // The old flag is cleared before the new one is set, so at most one entry is
                // selected; notifyDataSetChanged then redraws both rows.
                if (lastPlayPostion != -1) {
                    adapter.getDatas().get(lastPlayPostion).setSelected(false);
                }
                adapter.getDatas().get(position).setSelected(true);
                lastPlayPostion = position;

                if (mClickListener != null) {
                    mClickListener.onVideoItemClick(position, adapter.getDatas().get(position));
                }
                adapter.notifyDataSetChanged();

                handler.postDelayed(runnable, 4 * 1000);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mRlvVideoInner.setAdapter(adapter);

        // Width is 240 dp converted to pixels, height wraps the list, and true makes the window
        // focusable.
        mPopupWindow = new PopupWindow(contentview, DensityUtil.dip2px(mContext, 240), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        // Created here in init, so handler is set before the window can be shown and tapped.
        handler = new Handler(Looper.getMainLooper());
    }

    public void show(View anchor) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            // Placed at the top-right of the anchor's window; a call while it is already showing
            // does nothing.
            mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setPlaying(boolean playing) {
        Log.e("VideoListDialog", "setPlaying : " + playing);
        isPlaying = playing;
    }

    public void setClickListener(OnVideoItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Lets the caller mark the entry that is already playing, so its selected flag is cleared on
     * the next accepted tap.
     */
    public void setLastPlayPostion(int lastPlayPostion) {
        this.lastPlayPostion = lastPlayPostion;
    }

    public interface OnVideoItemClickListener {
        void onVideoItemClick(int postion, VideoLayerInfo data);
    }
}
