/*
 * The sibling cameras in the live-view dialog; the one playing is marked.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoPlayInnerAdapter extends CommonAdapter<VideoLayerInfo> {

    public VideoPlayInnerAdapter(Context context, int layoutId, List<VideoLayerInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, VideoLayerInfo info, int position) {
        holder.setText(R.id.tv_name, info.getName() == null ? "" : info.getName());
        holder.setTextColor(R.id.tv_name, info.isSelected()
                ? mContext.getResources().getColor(R.color.text_blue) : mContext.getResources().getColor(R.color.white));
    }
}
