/*
 * The local picture/video picker grid: each cell shows the picture (or the video's thumbnail)
 * and its tick.
 */
package cn.velvirio.sc_uni_app.view.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.ShowBean;

public class SwitchPhotoAdapter extends CommonAdapter<ShowBean> {

    public SwitchPhotoAdapter(Context context, int layoutId, List<ShowBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ShowBean bean, int position) {
        ImageView image = holder.getView(R.id.image_view);
        String path = bean.getType() == 1 && bean.getThumbPath() != null ? bean.getThumbPath() : bean.getPath();
        Glide.with(mContext).load(path).into(image);
        holder.<ImageView>getView(R.id.img_choice).setSelected(bean.isSelected());
    }
}
