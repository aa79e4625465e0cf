/*
 * Members of one dispatch group in a RecyclerView (name and number); a tapped row goes to the
 * item click listener.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.cn.contact.model.DispMember;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.Holder> {
    private final Context context;
    private final List<DispMember> items;
    private AdapterView.OnItemClickListener onItemClickListener;

    public GroupMemberAdapter(Context context, List<DispMember> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DispMember getItem(int position) {
        return items.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sc_select_member, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        DispMember m = items.get(position);
        holder.name.setText(m.getMemName());
        holder.tel.setText(m.getMemTel());
        holder.itemView.findViewById(R.id.iv_selected).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int p = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(null, v, p, p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView tel;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            tel = itemView.findViewById(R.id.tv_tel);
        }
    }
}
