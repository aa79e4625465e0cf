package com.caldanor.busi_cert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_cert.bean.LicensesBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The licences an inspector asks to see; a tap selects or clears one. getParam gives the
 * selected type ids and car codes, comma-joined, as typeStr and carCodeStr.
 */
public class CheckRequestAdapter extends RecyclerView.Adapter<CheckRequestAdapter.CardHolder> {
    private final Context context;
    private final List<LicensesBean.CardsBean> cards;
    private final Set<Integer> selected = new HashSet<>();

    public CheckRequestAdapter(Context context, List<LicensesBean.CardsBean> cards) {
        this.context = context;
        this.cards = cards == null ? new ArrayList<LicensesBean.CardsBean>() : cards;
    }

    public JSONObject getParam() throws JSONException {
        StringBuilder types = new StringBuilder();
        StringBuilder carCodes = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            if (!selected.contains(i)) {
                continue;
            }
            LicensesBean.CardsBean card = cards.get(i);
            if (types.length() > 0) {
                types.append(',');
            }
            types.append(card.getTypeId());
            if (card.getCarCode() != null && !card.getCarCode().isEmpty()) {
                if (carCodes.length() > 0) {
                    carCodes.append(',');
                }
                carCodes.append(card.getCarCode());
            }
        }
        JSONObject param = new JSONObject();
        param.put("typeStr", types.toString());
        param.put("carCodeStr", carCodes.toString());
        return param;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8, 24, 8, 24);
        return new CardHolder(tv);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        holder.name.setText(cards.get(position).getName());
        boolean on = selected.contains(position);
        holder.name.setSelected(on);
        holder.name.setBackgroundColor(on ? Color.parseColor("#FFD6E6FF") : Color.WHITE);
        holder.name.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (!selected.remove(p)) {
                selected.add(p);
            }
            notifyItemChanged(p);
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CardHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
