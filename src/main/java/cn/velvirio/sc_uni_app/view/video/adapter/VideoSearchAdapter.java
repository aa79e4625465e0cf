/*
 * Camera search results under the search box: name and address.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoSearchAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<VideoLayerInfo> items = new ArrayList<>();

    public VideoSearchAdapter(Context context, int layoutId, List<VideoLayerInfo> items) {
        this.context = context;
        this.layoutId = layoutId;
        if (items != null) this.items.addAll(items);
    }

    public void updateData(List<VideoLayerInfo> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VideoLayerInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        VideoLayerInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_des)).setText(info.getAddress());
        return convertView;
    }
}
