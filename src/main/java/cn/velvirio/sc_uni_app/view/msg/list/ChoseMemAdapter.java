/*
 * Members of a conversation to @mention, "全体成员" first.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.cn.message.model.ConvrAccount;

public class ChoseMemAdapter extends CommonAdapter<ConvrAccount> {

    public ChoseMemAdapter(Context context, int layoutId, List<ConvrAccount> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ConvrAccount account, int position) {
        holder.setText(R.id.tv_name, account.getName() == null ? "" : account.getName());
    }
}
