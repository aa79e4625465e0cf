/*
 * Shows the recently viewed camera records as a list and opens a monitoring session for a tapped
 * record. The records come from the record manager held by the VideoDataManager singleton. getData
 * puts them into mDatas and switches the empty-state text, and the adapter is then given that list
 * through upDateData. The list reloads when the page becomes visible in its pager, and on every
 * resume after the fragment has been paused once.
 */
package cn.velvirio.sc_uni_app.view.video.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.video.activity.VideoPlayActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.RecentVideoAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.model.VideoRecordBean;

/**
 * @Description:最近浏览
 */

public class RecentVideoFragment extends BaseFragment {

    private List<VideoRecordBean> mDatas = new ArrayList<>();
    private RecentVideoAdapter adapter;
    RecyclerView mRecentVideoView;
    TextView mTvNone;
    /**
     * Starts false, so the first onResume right after creation does not reload. onPause sets it
     * and nothing clears it, so every later resume reloads.
     */
    private boolean isGetData = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recentvideo;
    }


    @Override
    protected void initView() {
        mRecentVideoView = rootView.findViewById(R.id.recyc_recenvideo);
        mTvNone = rootView.findViewById(R.id.tv_none);
        mTvNone.setText(getResources().getString(R.string.video_recent_empty));

        // The adapter starts with the initial empty mDatas. Later loads reach it only through
        // upDateData, because getData replaces the mDatas reference instead of filling the
        // existing list.
        adapter = new RecentVideoAdapter( getActivity(), R.layout.item_recyc_videorecent, mDatas );
        mRecentVideoView.setLayoutManager( new LinearLayoutManager( getContext() ));
        mRecentVideoView.setItemAnimator( new DefaultItemAnimator() );
        mRecentVideoView.setAdapter( adapter );
        adapter.setOnItemClickListener( new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (DataModel.isVideoUrlAvailable()) {
                    // Throttles taps through the static VideoPlayActivity.lastFinishTime. With a
                    // stamp at 10000 ms, a tap at 11200 ms (gap 1200) only shows the too-frequent
                    // toast, while a tap at 11600 ms (gap 1600) goes ahead and records a new
                    // stamp.
                    if ((System.currentTimeMillis() - VideoPlayActivity.lastFinishTime) > 1500) {
                        VideoPlayActivity.lastFinishTime = System.currentTimeMillis();
                        // Reads the record from the adapter's own list, so the position matches
                        // what is on screen. Its layer info goes to the host's
                        // checkUseSimNetMonitoring with a null second argument, so mContext must
                        // be a BaseActivity.
                        VideoLayerInfo info = adapter.getDatas().get( position ).getMVideoLayerInfo();
                        ((BaseActivity) mContext).checkUseSimNetMonitoring( info,null );
                    }else {
                        ToastUtil.showToast(mContext,"查看监控过于频繁！");
                    }
                }else{
                    ToastUtil.showToast(getContext(),"未获取到视频数据服务ip");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        } );
        if (getUserVisibleHint()) {
            getData();
            adapter.upDateData(mDatas);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mRecentVideoView != null) {
            getData();
            // Attaches the adapter if the view has none yet; otherwise it hands the adapter the
            // list that getData just loaded.
            if (mRecentVideoView.getAdapter() == null) {
                mRecentVideoView.setAdapter(adapter);
            }else {
                adapter.upDateData(mDatas);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dealData();
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = true;
    }

    private void dealData(){
        if(isGetData){
            getData();
            if (mRecentVideoView.getAdapter() == null) {
                mRecentVideoView.setAdapter(adapter);
            }else {
                adapter.upDateData(mDatas);
            }
        }
    }

    /**
     * Falls back to an empty list when there is no record manager, so the size check below always
     * gets a list from this method. Zero records shows the empty text, and any other count hides
     * it.
     */
    private void getData(){
        if(VideoDataManager.getInstance().getVideoRecordManager()!=null) {
            mDatas = VideoDataManager.getInstance().getVideoRecordManager().getVideoRecords();
        }else {
            mDatas = new ArrayList<>(0 );
        }

        if (mDatas.size() == 0) {
            mTvNone.setVisibility( View.VISIBLE );
        } else {
            mTvNone.setVisibility( View.GONE );
        }
    }
}
