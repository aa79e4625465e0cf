/*
 * Shows a list of pushed video records in a RecyclerView row layout and opens the video detail
 * screen for one of them. The constructor and upDateData keep the rows in a list owned by the
 * adapter, and convert binds each record's sender, description, formatted send time and unread
 * marker. Tapping the info icon builds a VideoLayerInfo from the record and passes it to
 * VideoInfoActivity.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.video.activity.VideoInfoActivity;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_video.model.PushVideoRecord;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * 推送视频的 adapter
 */
public class PushVideoAdapter extends CommonAdapter<PushVideoRecord> {
    private static final String TAG = PushVideoAdapter.class.getName();


    public PushVideoAdapter(Context context, int layoutId, List<PushVideoRecord> datas) {
        // The base class gets a fresh empty list, which is then filled with the caller's records,
        // so the adapter never shares the caller's list object and only changes through
        // upDateData.
        super(context, layoutId, new ArrayList<>());
        mDatas.addAll(datas);
    }

    @Override
    protected void convert(ViewHolder holder, final PushVideoRecord bean, int position) {
        try {
            holder.setText(R.id.tv_name, bean.getSenderName());
            holder.setText(R.id.tv_des, bean.getName());

            holder.setText(R.id.tv_time, DateUtils.convertTimeString(bean.getSendTime()));
            // The info icon is visible only while the record is unread; marking it read elsewhere
            // and refreshing the row hides it.
            holder.setVisible(R.id.img_info, !bean.getReaded());


            holder.setOnClickListener(R.id.img_info, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoLayerInfo mVideoLayerInfo = new VideoLayerInfo();
                    // The pushed flag tells the detail screen that the video came from a push
                    // rather than from the device tree, and the remaining fields are copied one by
                    // one from the record.
                    mVideoLayerInfo.setPushed(true);//是推流用户来的视频
                    mVideoLayerInfo.setDev_id(bean.getDev_id());
                    mVideoLayerInfo.setDev_short_num(bean.getDev_short_num());
                    mVideoLayerInfo.setName(bean.getName());
                    mVideoLayerInfo.setAddress(bean.getAddress());


                    Intent intent = new Intent(mContext, VideoInfoActivity.class);
                    intent.putExtra(VideoInfoActivity.EXTRA_DATA, mVideoLayerInfo);
                    mContext.startActivity(intent);

                }
            });


        } catch (NullPointerException e) {
            // A null field on the record stops binding for this row, so it may be left partly
            // filled; the failure is only logged.
            SCLog.e(TAG, e.getMessage());
            SCLog.e(TAG, "not exist VideoLayerInfo");
        }
    }

    public void upDateData(List<PushVideoRecord> list) {
        // Clearing and refilling keeps the same list object the base class reads from, and the
        // caller's list is copied rather than stored.
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
