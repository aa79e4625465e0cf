/*
 * Shows the pushed video records kept by VideoDataManager and opens one for viewing when it is
 * tapped. getData reloads the records and toggles the empty-state text, and dealReceiverData then
 * passes them to the adapter; this runs whenever the page becomes visible and can also be called
 * from outside when new pushes arrive. A tap marks the record read and saves it, then opens the
 * video only if more than 1500 ms have passed since the time stored in
 * VideoPlayActivity.lastFinishTime. isExistNotRead reports whether any loaded record is still
 * unread.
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
import cn.velvirio.sc_uni_app.view.video.adapter.PushVideoAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.PushVideoRecord;

public class PushVideoFragment extends BaseFragment
{
    RecyclerView mRecycRecenvideo;
    TextView mTvNone;
    private PushVideoAdapter adapter;
    private List<PushVideoRecord> mDatas = new ArrayList<>();

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_recentvideo;
    }

    @Override
    protected void initView()
    {
        mRecycRecenvideo = rootView.findViewById(R.id.recyc_recenvideo);
        mTvNone = rootView.findViewById(R.id.tv_none);
        // The adapter copies this list when it is built, so later loads reach the screen only
        // through upDateData.
        mTvNone.setText("暂时没有收到视频信息");

        adapter = new PushVideoAdapter(getActivity(), R.layout.item_recyc_videorecent, mDatas);
        mRecycRecenvideo.setLayoutManager(new LinearLayoutManager(getContext()));//这里用线性显示 类似于listview
        mRecycRecenvideo.setItemAnimator(new DefaultItemAnimator());
        mRecycRecenvideo.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
            {

                // Nothing is marked or opened while the video server address is unavailable.
                if(!DataModel.isVideoUrlAvailable()){//返回false说明服务器ip读取失败
                    ToastUtil.showToast(getContext(),"未获取到视频数据服务ip");
                    return ;
                }

                // The read flag is saved and the row redrawn before the rate check, so a tap that
                // is then refused still clears the unread marker.
                adapter.getDatas().get(position).setReaded(true); //设置为已经读取过
                VideoDataManager.getInstance().getPushVideoRecordManager().updateInTx(adapter.getDatas().get(position));
                adapter.notifyItemChanged(position);

                // lastFinishTime is a static field shared with VideoPlayActivity, which makes this
                // a limit across screens. For example, if it holds 10,000 ms and the tap comes at
                // 11,000 ms, the gap is 1,000, which is not more than 1500, so only the warning
                // appears.
                long recordTime = System.currentTimeMillis() - VideoPlayActivity.lastFinishTime;
                if (recordTime > 1500){
                    // The timestamp is stamped before the video opens, so a second tap within 1500
                    // ms is refused even if opening is still in progress.
                    VideoPlayActivity.lastFinishTime = System.currentTimeMillis();
                    ((BaseActivity) getActivity()).checkUseSimNetMonitoring(adapter.getDatas().get(position), null);
                }else {
                    ToastUtil.showToast(mContext,"查看监控过于频繁！");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
            {
                return false;
            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            dealReceiverData();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void getData()
    {
        // Without a record manager the list is just empty, and the empty-state text shows.
        if (VideoDataManager.getInstance().getPushVideoRecordManager() != null)
        {
            mDatas = VideoDataManager.getInstance().getPushVideoRecordManager().getAllPushVideoData();
        } else
        {
            mDatas = new ArrayList<>(0);

        }

        if (mTvNone != null)
        {
            if (mDatas.size() == 0)
            {
                mTvNone.setVisibility(View.VISIBLE);
            } else
            {
                mTvNone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public so that code outside the page can refresh it, for example when a push arrives; the
     * null check covers calls made before initView.
     */
    public void dealReceiverData()
    {
        getData();

        if (mRecycRecenvideo != null)
        {
            if (mRecycRecenvideo.getAdapter() == null)
            {
                mRecycRecenvideo.setAdapter(adapter);
            } else
            {
                adapter.upDateData(mDatas);
            }
        }
    }


    /**
     * Scans the fragment's last loaded list. The adapter's copy holds the same record objects, so
     * a record marked read by a tap counts as read here too.
     */
    public boolean isExistNotRead()
    {
        for (PushVideoRecord pushVideoRecord : mDatas)
        {
            if (!pushVideoRecord.isReaded())
            {
                return true;
            }
        }

        return false;
    }
}
