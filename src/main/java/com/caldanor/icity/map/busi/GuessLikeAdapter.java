/*
 * Binds a list of AMap points of interest to rows showing title, address and distance. The whole
 * list is supplied through setData. The constructor flag picks the mode: in guess-like mode the
 * address is shown, distance is drawn in color_FE952C and a tap opens CircumServiceActivity for
 * that place. Otherwise the address is hidden, distance uses color_999999, and taps go to the
 * registered OnItemClickListener.
 */
package com.caldanor.icity.map.busi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.caldanor.icity.map.R;

import java.util.ArrayList;

public class GuessLikeAdapter extends RecyclerView.Adapter<GuessLikeAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Replaced, not copied, by setData, so the caller and the adapter go on sharing the list that
     * was passed in.
     */
    private ArrayList<PoiItem> mPois = new ArrayList<>();
    private boolean mIsGuessLike;
    /**
     * Must be set before a row is tapped when mIsGuessLike is false, because the click handler
     * calls it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onclick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public GuessLikeAdapter(Context context, boolean isGuessLike) {
        mContext = context;
        mIsGuessLike = isGuessLike;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mDistance, mAdress;

        public MyViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.circum_guess_like_item_name);
            mAdress = view.findViewById(R.id.circum_guess_like_item_address);
            mDistance = view.findViewById(R.id.circum_guess_like_item_distance);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_circum_guess_like_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PoiItem poiItem = mPois.get(position);
        holder.mName.setText(poiItem.getTitle());
        // Joins province, city, getAdName and snippet with no separator between them.
        holder.mAdress.setText(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
        // Above 1000 m the value is divided as a double and shown in km, e.g. 2345 gives
        // "2.345km"; exactly 1000 stays "1000m".
        if (poiItem.getDistance() > 1000) {
            holder.mDistance.setText(poiItem.getDistance() / (double) 1000 + "km");
        } else {
            holder.mDistance.setText(poiItem.getDistance() + "m");
        }
        // Both branches set visibility and color, because a recycled holder keeps whatever a
        // previous bind left on it.
        if (mIsGuessLike) {
            holder.mAdress.setVisibility(View.VISIBLE);
            holder.mDistance.setTextColor(mContext.getResources().getColor(R.color.color_FE952C));
        } else {
            holder.mAdress.setVisibility(View.GONE);
            holder.mDistance.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsGuessLike) {
                    // Sends the title as keyWord, the whole PoiItem, and isRecommend set to true.
                    Intent intent = new Intent(mContext, CircumServiceActivity.class);
                    intent.putExtra("keyWord", poiItem.getTitle());
                    intent.putExtra("poiItem", poiItem);
                    intent.putExtra("isRecommend", true);
                    mContext.startActivity(intent);
                } else {
                    // Reports the position captured when the row was bound.
                    mOnItemClickListener.onclick(position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mPois.size();
    }

    public void setData(ArrayList<PoiItem> pois) {
        mPois = pois;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }
}
