/*
 * Searches the user's conversations by name as the user types; a tap opens the chat room.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.ShareToChatRoomListAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import velvirio.cn.message.model.Conversation;

public class MessageSearchActivity extends BaseActivity {
    private ShareToChatRoomListAdapter listAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_search;
    }

    @Override
    public void initView() {
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listAdapter = new ShareToChatRoomListAdapter(this);
        listView.setAdapter(listAdapter);
        if (DataModel.getInstance().getUserBean() != null) {
            List<Conversation> all = SipManager.getInstance().getMessageManager().getDaoManager()
                    .getConversations((long) DataModel.getInstance().getUserBean().getUserId());
            listAdapter.setItems(all);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = listAdapter.getItem(position);
                ChatRoomActivity.show(MessageSearchActivity.this, c.getId(), c.getName());
            }
        });
        ClearEditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listAdapter.search(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
