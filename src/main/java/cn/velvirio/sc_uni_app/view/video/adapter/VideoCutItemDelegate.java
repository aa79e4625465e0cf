/*
 * Supplies the separator row of a multi-type video list. It claims only the row at the position
 * given to the constructor, whatever its data, and it draws that row from a fixed layout with
 * nothing to bind.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import cn.velvirio.sc_uni_app.R;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import velvirio.sc_video.model.VideoLayerInfo;

public class VideoCutItemDelegate implements ItemViewDelegate<VideoLayerInfo> {

    private int cutPostion;//第几个位置是隔离栏

    public VideoCutItemDelegate(int cutPostion) {
        this.cutPostion = cutPostion;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_videolist_cut;
    }

    @Override
    public boolean isForViewType(VideoLayerInfo item, int position) {
        // The item is ignored, so if the list has fewer than cutPostion + 1 rows no separator
        // appears.
        return position == cutPostion ? true : false;
    }

    @Override
    public void convert(ViewHolder holder, VideoLayerInfo videoLayerInfo, int position) {

    }
}
