/*
 * Lists the conversation members passed in the launch intent, with an extra all-members entry at
 * the top, and returns the tapped entry to the caller as the activity result. The list arrives as
 * a parcelable array list under EXTRA_MEMBER, and the choice goes back under EXTRA_CHOOSE_MEMBER
 * with RESULT_OK.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.ChoseMemAdapter;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

import velvirio.cn.message.model.ConvrAccount;

public class ChoseMemActivity extends BaseActivity {
    public static final String EXTRA_MEMBER = "members";
    public static final String EXTRA_CHOOSE_MEMBER = "members";
    ChoseMemAdapter adapter;
    RecyclerView mRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chose_mem;
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.lv_chose_mem);
        // Without extras, no adapter is set, so the list shows nothing and no result is returned.
        if(getIntent().getExtras()==null)
            return;
        List<ConvrAccount> list = getIntent().getExtras().getParcelableArrayList(EXTRA_MEMBER);
        // This entry has zero ids and a null last argument. It is inserted at index 0, so adapter
        // position 0 is always this entry, and a tap on it returns it like any other member.
        ConvrAccount convrAccount = new ConvrAccount(0L,0L,0L,"全体成员",0L,null);
        list.add(0,convrAccount);
        adapter = new ChoseMemAdapter(context, R.layout.item_recyc_mem_choose, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Reads from the adapter's data, which is the list with the inserted entry, so
                // positions match what is shown.
                ConvrAccount member = adapter.getDatas().get(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CHOOSE_MEMBER,member);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long clicks unconsumed and makes no selection.
                return false;
            }
        });
    }
}
