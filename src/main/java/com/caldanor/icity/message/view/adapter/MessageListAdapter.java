package com.caldanor.icity.message.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.message.R;
import com.caldanor.icity.message.model.MessageListBean;
import com.caldanor.icity.message.view.MessageFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个消息分类的列表。点击打开消息的链接；长按进入选择模式（底部出现删除栏），
 * 选中后经确认弹窗删除所选或全部
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private static final String TAG = "MessageListAdapter";
    private static final int PAGE_SIZE = 10;

    /**
     * 选择模式下的操作，由 MessageFragment 转给当前分类的列表
     */
    public interface ItemsDeleteListener {
        void deleteChosePreCheck(boolean isDeleteAll);

        void cancel();

        void onDeleteAllClick();

        void onDeleteChosenClick();

        void hideAndResetState();

        void onItemsDelete(ArrayList<String> ids, boolean isDeleteAll);

        void resetState();
    }

    private final ItemsDeleteListener deleteListener;
    private final Activity activity;
    private final IBridgeWebViewContainer container;
    private final MessageFragment fragment;
    private final int position;
    private final List<MessageListBean.ItemsBean> items = new ArrayList<>();
    private final Set<String> chosen = new LinkedHashSet<>();
    private boolean chooseMode;
    private int curPage = 1;

    public MessageListAdapter(ItemsDeleteListener deleteListener, Activity activity, List<MessageListBean.ItemsBean> items,
                              IBridgeWebViewContainer container, MessageFragment fragment, int position) {
        this.deleteListener = deleteListener;
        this.activity = activity;
        this.container = container;
        this.fragment = fragment;
        this.position = position;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setData(List<MessageListBean.ItemsBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        curPage = 1;
        chosen.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<MessageListBean.ItemsBean> data, boolean hasNextPage) {
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
            curPage = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            notifyDataSetChanged();
        }
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    /**
     * 删除前检查：删全部时列表不能为空，删所选时至少选一条；通过后弹出确认
     */
    public void deleteChosePreCheck(boolean isDeleteAll) {
        if (isDeleteAll ? items.isEmpty() : chosen.isEmpty()) {
            IcityToast.getInstance().showToastShort(activity, activity.getString(R.string.message_choose_first));
            return;
        }
        fragment.showMsgDeleteConfirmPopup(isDeleteAll);
    }

    public void cancle() {
        resetState();
    }

    public void onDeleteAllClick() {
        ArrayList<String> ids = new ArrayList<>();
        for (MessageListBean.ItemsBean item : items) {
            ids.add(item.getMsgId());
        }
        items.clear();
        deleteListener.onItemsDelete(ids, true);
        resetState();
    }

    public void onDeleteChosenClick() {
        ArrayList<String> ids = new ArrayList<>(chosen);
        List<MessageListBean.ItemsBean> left = new ArrayList<>();
        for (MessageListBean.ItemsBean item : items) {
            if (!chosen.contains(item.getMsgId())) {
                left.add(item);
            }
        }
        items.clear();
        items.addAll(left);
        deleteListener.onItemsDelete(ids, false);
        resetState();
    }

    public void hideAndResetState() {
        fragment.showMsgBottomController(false);
        resetState();
    }

    public void resetState() {
        chooseMode = false;
        chosen.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        MessageListBean.ItemsBean item = items.get(pos);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.time.setText(item.getCreateTime());
        holder.unread.setVisibility("0".equals(item.getIsRead()) ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(chosen.contains(item.getMsgId()));
        holder.itemView.setOnClickListener(v -> {
            if (chooseMode) {
                if (!chosen.remove(item.getMsgId())) {
                    chosen.add(item.getMsgId());
                }
                notifyItemChanged(holder.getAdapterPosition());
            } else {
                open(item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (!chooseMode) {
                chooseMode = true;
                chosen.add(item.getMsgId());
                fragment.showMsgBottomController(true);
                notifyDataSetChanged();
            }
            return true;
        });
    }

    /**
     * 有链接的消息交给页面按链接查应用后打开
     */
    private void open(MessageListBean.ItemsBean item) {
        CountlyUtil.getInstance().markMsgCenterPoint("click", item.getMsgId());
        if (TextUtils.isEmpty(item.getGotoUrl())) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("url", item.getGotoUrl());
            data.put("title", item.getTitle());
            data.put("id", item.getMsgId());
            JSONObject msg = new JSONObject();
            msg.put("data", data);
            container.dispatch2NativeMsg("openWebView", msg);
        } catch (JSONException e) {
            LogProxy.w(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;
        final View unread;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_message_title);
            content = itemView.findViewById(R.id.tv_message_content);
            time = itemView.findViewById(R.id.tv_message_time);
            unread = itemView.findViewById(R.id.iv_message_unread);
            check = itemView.findViewById(R.id.cb_message_choose);
        }
    }
}
