/*
 * Shows apps in a vertical list with icon and name, and keeps at most one of them checked by its
 * position. Tapping a row checks it, or unchecks it if it was already checked, and redraws every
 * row so only the checked row shows its mark. setData replaces the contents and then restores the
 * checked row by matching gotoUrl against the JSON saved in SpHelper. getCheckBean returns the app
 * at the checked position for the activity to save.
 */
package com.caldanor.comp_user_center.safecenter.govdirect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;

public class GovDirectAppAdapter extends RecyclerView.Adapter<GovDirectAppAdapter.AppViewHolder> {

    private Context context;
    private ArrayList<IcityBean> list;
    /**
     * -1 means nothing is checked; any other value is an index into list.
     */
    private int checkPositon=-1;

    public GovDirectAppAdapter(Context context, ArrayList<IcityBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_center_item_gov_direct,parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        IcityBean bean=list.get(position);
        PictureUtils.loadPictureIntoViewAndDefaut(context,bean.getImgUrl(), holder.img, R.drawable.avatar_default, R.drawable.avatar_default);
        holder.name.setText(bean.name);
        // The handler uses the position from this bind: with 2 checked, tapping row 2 sets -1 and
        // tapping row 5 moves the mark to 5.
        holder.itemView.setOnClickListener(v -> {
            if(checkPositon==position){
                checkPositon=-1;
            }else{
                checkPositon=position;
            }
            // A full refresh is needed because the previously checked row must also hide its mark.
            notifyDataSetChanged();
        });
        if(position==checkPositon){
            holder.imgCheck.setVisibility(View.VISIBLE);
        }else{
            holder.imgCheck.setVisibility(View.GONE);
        }
    }

    public IcityBean getCheckBean(){
        if(checkPositon==-1){
            return null;
        }
        // Relies on checkPositon being a valid index into the current list.
        return list.get(checkPositon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(ArrayList<IcityBean> list) {
        this.list.clear();
        this.list.addAll(list);
        // Runs after the refill so the found index matches the new contents.
        setoLcalCheckPostion(this.list);
        notifyDataSetChanged();
    }

    private void setoLcalCheckPostion(ArrayList<IcityBean> list){
        String govstring= SpHelper.getInstance().getGovDirect();
        if(!TextUtils.isEmpty(govstring)){
            IcityBean bean=JSON.parseObject(govstring,IcityBean.class);
            // The first app whose gotoUrl equals the saved one wins; if none matches, checkPositon
            // keeps whatever value it had before.
            for(int i=0;i<list.size();i++){
                if(list.get(i).getGotoUrl().equals(bean.getGotoUrl())){
                    checkPositon=i;
                    return;
                }
            }

        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView img;
        private ImageView imgCheck;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            img = itemView.findViewById(R.id.img);
            imgCheck = itemView.findViewById(R.id.img_check);
        }
    }

}
