/*
 * Hosts a single MessageFragment in the message container and records a "message_view" analytics
 * point when it is created. A back press goes to the fragment first when it implements BackPress,
 * and reaches the default activity handling only when the fragment does not consume it.
 */
package com.caldanor.icity.message.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.message.R;
import com.caldanor.icity.message.contract.BackPress;

@Route(path = "/msg/MessageActivity")
public class MessageActivity extends BaseActivity {

    /**
     * Kept so that onBackPressed can hand the back press to the same fragment instance that was
     * placed in the container.
     */
    private MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity_main);
        if (savedInstanceState == null) {
            messageFragment = new MessageFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_container, messageFragment)
                    .commit();
        } else {
            messageFragment = (MessageFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.message_container);
        }
        CountlyUtil.getInstance().markPointWithInfo("message_view");
    }
    @Override
    public String getTitleName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (messageFragment instanceof BackPress) {
            if (((BackPress) messageFragment).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
