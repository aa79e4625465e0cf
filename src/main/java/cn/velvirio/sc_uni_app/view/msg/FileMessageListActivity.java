/*
 * Declares an activity that only binds the file-message list layout; initView is empty, so no data
 * is loaded and no handlers are attached.
 */
package cn.velvirio.sc_uni_app.view.msg;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;

public class FileMessageListActivity extends BaseActivity {

    private static final String TAG = FileMessageListActivity.class.getName();

    public static final String EXTRA_CONVERSATION_ID = FileMessageListActivity.class.getCanonicalName() + ".extra_conversation_id";
    private static final int PAGE_SIZE = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_message_list;
    }

    @Override
    public void initView() {

    }
}
