/*
 * Loads the top level of the camera hierarchy from the video service and lists it. Tapping an item
 * opens VideoFieldActivity with that item. The service is created lazily on the first load, only
 * when DataModel reports a video URL. The fragment is its own result listener, so onSuccess,
 * onNullData or onError finish each request.
 */
package cn.velvirio.sc_uni_app.view.video.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.video.activity.VideoFieldActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoListAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.service.impl.VideoServiceImpl;

/**
 * @Description:监控fragment
 */

public class VideoListFragment extends BaseFragment implements OnRemoteDataListsListener<VideoLayerInfo> {
    /**
     * Key formed as the prefix "EXTRA_DATA." followed by this class's canonical name.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA." + VideoListFragment.class.getCanonicalName();
    private static final String TAG = "cn.velvirio.sc_uni_app.view.video.fragment.VideoListFragment";
    private VideoServiceImpl mVideoService;
    private VideoListAdapter adapter;
    private List<VideoLayerInfo> mDatas;
    RecyclerView mIrcVideo;
    private int cutPostion = -1;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_videolist;
    }

    @Override
    protected void initView() {
        mIrcVideo = rootView.findViewById( R.id.irc_video );
        getTopVideoData();
    }

    private void getTopVideoData() {
        if (mVideoService == null) {
            if (DataModel.isVideoUrlAvailable()) {
                try {
                    mVideoService = new VideoServiceImpl( getContext(), DataModel.getVideoUrl(SipManager.getInstance()), DataModel.getInstance().token);
                } catch (Exception e) {
                    ToastUtil.showToast( getContext(), "未获取到视频数据服务ip" );
                    return;
                }

            } else {
                // mVideoService stays null here, so the check below skips the request.
                ToastUtil.showToast( getContext(), "未获取到视频数据服务ip" );
            }
        }
        if (mVideoService != null) {
            mVideoService.getTopVideoData( VideoListFragment.this );
        }
    }

    @Override
    public void onNullData() {
        ToastUtil.showToast( getContext(), "暂无数据" );
    }

    @Override
    public void onError(int code, String message) {
        ToastUtil.showToast( getContext(), message );
    }

    @Override
    public void onSuccess(List<VideoLayerInfo> mDatas) {
        mIrcVideo.setLayoutManager( new LinearLayoutManager( getContext() ) );
        mIrcVideo.setItemAnimator( new DefaultItemAnimator() );
        adapter = new VideoListAdapter( getContext(), mDatas );
        adapter.setOnItemClickListener( new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The tapped item is cast to Parcelable, so list items must implement it to reach
                // VideoFieldActivity.
                bundle.putParcelable( VideoFieldActivity.EXTRA_DATA, (Parcelable) mDatas.get( position ) );
                startActivity( VideoFieldActivity.class, bundle );
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        } );
        mIrcVideo.setAdapter( adapter );
    }
}
