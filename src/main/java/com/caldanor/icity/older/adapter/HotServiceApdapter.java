/*
 * Adapter for hot-service tiles, matching the common-service adapter: the same item layout, image
 * sizing and speech button, with its own listener type. Each row loads the item image, scales it
 * to half the usable screen width, labels it with the title for accessibility and speaks the title
 * when the speech icon is tapped. Row clicks pass through the base onClick to a
 * HotServiceItemClickListener.
 */
package com.caldanor.icity.older.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.ib.util.PictureUtils;
import com.caldanor.icity.older.BaseElderHomeListAdapter;
import com.caldanor.icity.older.R;
import com.caldanor.icity.older.bean.HomePageItemBean;
import com.caldanor.icity.older.speech.SpeechHelper;

public class HotServiceApdapter extends BaseElderHomeListAdapter<HomePageItemBean, HotServiceApdapter.ViewHolder, HotServiceApdapter.HotServiceItemClickListener> {

    public HotServiceApdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void itemClick(HotServiceItemClickListener listener, int position) {
        // Reached only when a listener is set, so listener is non-null here; the bean comes from
        // mList at the tapped position.
        listener.onHotItemClickListener(mList.get(position), position);
    }

    @Override
    protected void bindView(HotServiceApdapter.ViewHolder holder, int position) {
        HomePageItemBean bean = getItem(position);

        PictureUtils.loadPictureIntoView(BaseApplication.getInstance(),bean.getImageUrl(),holder.icon,R.drawable.banner_default);
        // 图片宽高
        int homeWidth = DeviceUtil.getDeviceScreenWidth(BaseApplication.getInstance()) - DeviceUtil.dpTopx(BaseApplication.getInstance(),40);
        int itemWidth = homeWidth/2;
        // For example, a 720 px screen at 2x density gives 720 − 80 = 640, so the width is 320 and
        // the height is 64000/355 = 180 after truncation.
        int itemHeight = (itemWidth * 200) / 355;
        ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        holder.icon.setContentDescription(bean.title);
        // A fresh listener is set on each bind and closes over that bind's bean, so a recycled
        // holder speaks its current title.
        holder.speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeechHelper.getInstance().speech(bean.title);
            }
        });
    }

    @Override
    public HotServiceApdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HotServiceApdapter.ViewHolder viewHolder = new HotServiceApdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.older_commonservice_iteme, parent, false)
        );
        return viewHolder;
    }

    public interface HotServiceItemClickListener{
        void onHotItemClickListener(HomePageItemBean bean, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView speech;
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_common);
            speech = itemView.findViewById(R.id.image_speech);
        }
    }
}
