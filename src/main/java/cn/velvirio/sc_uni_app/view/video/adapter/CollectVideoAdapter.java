/*
 * The favourite cameras: the name the user gave and the camera's own name.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.sc_video.model.CollectVideoBean;

public class CollectVideoAdapter extends CommonAdapter<CollectVideoBean> {

    public CollectVideoAdapter(Context context, int layoutId, List<CollectVideoBean> datas) {
        super(context, layoutId, new ArrayList<CollectVideoBean>());
        if (datas != null) mDatas.addAll(datas);
    }

    @Override
    protected void convert(ViewHolder holder, CollectVideoBean bean, int position) {
        holder.setText(R.id.tv_name, bean.getName() == null ? "" : bean.getName());
        holder.setText(R.id.tv_des, bean.getDevName() == null ? "" : bean.getDevName());
    }

    public void upDateData(List<CollectVideoBean> list) {
        mDatas.clear();
        if (list != null) mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
