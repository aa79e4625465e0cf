/*
 * One level of the camera tree: areas (parental nodes) and cameras, each with its name.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoListAdapter extends CommonAdapter<VideoLayerInfo> {

    public VideoListAdapter(Context context, List<VideoLayerInfo> datas) {
        super(context, R.layout.item_recyc_video_search, new ArrayList<VideoLayerInfo>());
        if (datas != null) mDatas.addAll(datas);
    }

    @Override
    protected void convert(ViewHolder holder, VideoLayerInfo info, int position) {
        holder.setText(R.id.tv_name, info.getName() == null ? "" : info.getName());
        holder.setText(R.id.tv_des, info.getAddress() == null ? "" : info.getAddress());
    }

    public void resetData(List<VideoLayerInfo> list) {
        mDatas.clear();
        if (list != null) mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
