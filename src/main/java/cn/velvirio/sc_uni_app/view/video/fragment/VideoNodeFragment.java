/*
 * Shows one level below a given parent node of the camera hierarchy. The host sets parentId and a
 * click listener. initView then builds a video service and fetches that parent's children into a
 * list. Tapped items go back to the host through OnNodeClickListener, split by getParental(), so
 * the host decides whether to open a camera or go down a level.
 */
package cn.velvirio.sc_uni_app.view.video.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.video.adapter.VideoListAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.service.impl.VideoServiceImpl;

/**
 * @Description:监控列表二级展示
 */

public class VideoNodeFragment extends BaseFragment {
    public static final String EXTRA_DATA = "EXTRA_DATA." + VideoNodeFragment.class.getCanonicalName();
    private static final String TAG = "cn.velvirio.sc_uni_app.view.video.fragment.VideoNodeFragment";
    RecyclerView mRlvVideoNode;
    TextView mTvEmpty;
    private VideoListAdapter mVideoListAdapter;
    private List<VideoLayerInfo> mCurrentDatas;
    /**
     * Defaults to 0. It must be set through setParentId before initView, because initView starts
     * the request with it.
     */
    private long parentId;
    private VideoServiceImpl mVideoService;
    private OnNodeClickListener onNodeClickListener;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_video_node;
    }

    @Override
    protected void initView() {
        mTvEmpty = rootView.findViewById( R.id.tv_empty );
        mRlvVideoNode = rootView.findViewById( R.id.rlv_video_node );
        // Built on every initView from DataModel's video URL and token as they are at that moment.
        mVideoService = new VideoServiceImpl( getContext(), DataModel.getVideoUrl(SipManager.getInstance()), DataModel.getInstance().token );
        mRlvVideoNode.setItemAnimator( new DefaultItemAnimator() );
        mRlvVideoNode.setLayoutManager( new LinearLayoutManager( getContext() ) );
        getData();
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    private void getData() {
        mVideoService.getChildVideoData( parentId, new OnRemoteDataListsListener<VideoLayerInfo>() {
            @Override
            public void onNullData() {
                // Switches to the empty text only while the list is showing, so repeated empty
                // results change nothing.
                if (mRlvVideoNode.getVisibility() == View.VISIBLE) {
                    mRlvVideoNode.setVisibility( View.GONE );
                    mTvEmpty.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast( getContext(), message );
            }

            @Override
            public void onSuccess(final List<VideoLayerInfo> mDatas) {
                // The first success creates the adapter and its click listener. Later successes
                // pass the new items to the same adapter through resetData.
                mCurrentDatas = mDatas;
                if (mVideoListAdapter == null) {
                    mVideoListAdapter = new VideoListAdapter( getContext(), mDatas );
                    mVideoListAdapter.setOnItemClickListener( new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                            VideoLayerInfo info = mCurrentDatas.get( position );
                            // An item whose getParental() is 0 goes to onChildVideoClick; any
                            // other value goes to onParentVideoClick. onNodeClickListener must be
                            // set before any item is tapped.
                            if (info.getParental() == 0) {
                                onNodeClickListener.onChildVideoClick( info );
                            } else {
                                onNodeClickListener.onParentVideoClick( info );
                            }
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                            return false;
                        }
                    } );
                } else {
                    mVideoListAdapter.resetData( mDatas );
                }
                // Attaches the adapter once; later loads reuse it.
                if (mRlvVideoNode.getAdapter() == null) {
                    mRlvVideoNode.setAdapter( mVideoListAdapter );
                }
            }
        } );
    }

    public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    /**
     * Callback the host supplies to receive tapped items. One method handles items reported with
     * getParental() equal to 0, and the other handles every other item.
     */
    public interface OnNodeClickListener {
        void onChildVideoClick(VideoLayerInfo videoLayerInfo);

        void onParentVideoClick(VideoLayerInfo videoLayerInfo);
    }
}
