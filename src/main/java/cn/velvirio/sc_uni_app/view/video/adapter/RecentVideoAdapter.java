/*
 * Recently watched cameras: name and when the viewing started.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import velvirio.sc_video.model.VideoRecordBean;

public class RecentVideoAdapter extends CommonAdapter<VideoRecordBean> {

    public RecentVideoAdapter(Context context, int layoutId, List<VideoRecordBean> datas) {
        super(context, layoutId, new ArrayList<VideoRecordBean>());
        if (datas != null) mDatas.addAll(datas);
    }

    @Override
    protected void convert(ViewHolder holder, VideoRecordBean bean, int position) {
        String name = bean.getMVideoLayerInfo() != null ? bean.getMVideoLayerInfo().getName() : bean.getDevTel();
        holder.setText(R.id.tv_name, name == null ? "" : name);
        holder.setText(R.id.tv_time, bean.getStartTime() == null ? "" : DateUtils.convertTimeString(bean.getStartTime()));
    }

    public void upDateData(List<VideoRecordBean> list) {
        mDatas.clear();
        if (list != null) mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
