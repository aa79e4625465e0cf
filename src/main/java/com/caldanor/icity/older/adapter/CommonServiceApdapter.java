/*
 * Adapter for common-service tiles. Each row shows a remotely loaded image sized for a two-column
 * grid and uses the item title as its accessibility description. A separate speech button reads
 * that title aloud. Row clicks travel from the base class's onClick to itemClick, which hands the
 * bean and its position to a CommonItemClickListener.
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

public class CommonServiceApdapter extends BaseElderHomeListAdapter<HomePageItemBean, CommonServiceApdapter.ViewHolder, CommonServiceApdapter.CommonItemClickListener> {

    public CommonServiceApdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void itemClick(CommonItemClickListener listener, int position) {
        // The base calls this only when a listener is set, and the bean is read from mList at the
        // clicked position.
        listener.onCommonItemClickListener(mList.get(position), position);
    }

    @Override
    protected void bindView(CommonServiceApdapter.ViewHolder holder, int position) {
        HomePageItemBean bean = getItem(position);

        PictureUtils.loadPictureIntoView(BaseApplication.getInstance(),bean.getImageUrl(),holder.icon,R.drawable.banner_default);
        // 图片宽高
        int homeWidth = DeviceUtil.getDeviceScreenWidth(BaseApplication.getInstance()) - DeviceUtil.dpTopx(BaseApplication.getInstance(),40);
        int itemWidth = homeWidth/2;
        // For example, a 1080 px screen at 3x density gives 1080 − 120 = 960, so the width is 480
        // and the height is 480×200/355 = 270 after integer division.
        int itemHeight = (itemWidth * 200) / 355;
        ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        holder.icon.setContentDescription(bean.title);
        // The listener captures this bind's bean, so it always speaks that row's title; rebinding
        // a recycled holder replaces it.
        holder.speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeechHelper.getInstance().speech(bean.title);
            }
        });
    }

    @Override
    public CommonServiceApdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonServiceApdapter.ViewHolder viewHolder = new CommonServiceApdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.older_commonservice_iteme, parent, false)
        );
        return viewHolder;
    }

    public interface CommonItemClickListener{
        void onCommonItemClickListener(HomePageItemBean bean,int position);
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
