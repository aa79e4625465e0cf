/*
 * Shows a conversation's picture messages as swipeable full-screen pages, starting at the message
 * named in the launch intent. At start it either shows that single image or runs a background task
 * that loads the images closest to the message's timestamp. When a swipe settles within two pages
 * of either end, another task loads older or newer images and merges them into the adapter. A
 * receiver refreshes a page when its file finishes downloading, and long-press opens a popup that
 * forwards the pressed message.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.PictureMsgShowAdapter;
import cn.velvirio.sc_uni_app.widget.SelectPopupWindow;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import velvirio.cn.message.event.MessageEventArgs;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;

public class PictureMsgShowActivity extends BaseActivity implements PictureMsgShowAdapter.PictureMsgClickListener {
    private static final String TAG = PictureMsgShowActivity.class.getCanonicalName();
    public static final String EXTRA_CONVERSATION_ID = TAG + ".extra_conversation_id";
    public static final String EXTRA_MESSAGE_UUID = TAG + ".extra_message_uuid";
    public static final String EXTRA_SHOW_SINGLE_IMAGE = TAG + ".extra_show_single_image";
    private BroadcastReceiver receiver;
    protected ViewPager viewPager;
    private PictureMsgShowAdapter pagerAdapter;
    private MessageManager messageManager;
    private Long conversationId;
    private String msgUUID;
    /**
     * Cleared when a MessageTask is created and set again when a task's result is applied; a
     * result arriving while it is already true is dropped.
     */
    private boolean loadFinish = true;
    /**
     * When true, only the one launch message is shown and swiping never triggers more loading.
     */
    private boolean showSingleImage = false;
    private SelectPopupWindow selectPopupWindow;

    /**
     * Kept in a field because the popup listener is built once and must forward whichever message
     * was pressed last.
     */
    private MessageInfo longClickItem;

    /**
     * Orders messages by ascending id, so a loaded batch ends up oldest first.
     */
    private Comparator<MessageInfo> comparator = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo item1, MessageInfo item2) {
            // The ids are compared with equals first because == on boxed Long values compares
            // references; for ids 5 and 7 the next line returns -1.
            if (item1.getId().equals(item2.getId())) {
                return 0;
            } else {
                return item1.getId() > item2.getId() ? 1 : -1;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_msg_show;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        messageManager = SipManager.getInstance().getMessageManager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waiting for the idle state checks the edges once per settled swipe rather than
                // on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_IDLE && !showSingleImage) {
                    checkAndLoadData(viewPager.getCurrentItem());
                }
            }
        });
        pagerAdapter = new PictureMsgShowAdapter(this);
        pagerAdapter.setPictureMsgClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        registerReceiver();

        Intent intent = getIntent();
        // A missing extra comes back as -1, which the check below treats as invalid input.
        conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, -1);
        msgUUID = intent.getStringExtra(EXTRA_MESSAGE_UUID);
        showSingleImage = intent.getBooleanExtra(EXTRA_SHOW_SINGLE_IMAGE, false);
        if (conversationId != -1 && !TextUtils.isEmpty(msgUUID)) {
            MessageInfo tempInfo = messageManager.getDaoManager().getMessageInfoByUUID(msgUUID);
            if (tempInfo != null) {
                if (showSingleImage) {
                    pagerAdapter.setItems(Collections.singletonList(tempInfo));
                } else {
                    // Mode 0 asks for images around the launch message's timestamp; the task then
                    // selects that message's page by its UUID.
                    new MessageTask(messageManager, pagerAdapter).execute(tempInfo.getTimestamp(), 0L);
                }
            } else {
                ToastUtil.showToast(this, R.string.picture_msg_show_toast_extra_error);
                // Without a valid conversation and a stored message there is nothing to show, so
                // the screen closes a second after the toast.
                finishAfterDelay(1000);
            }
        } else {
            ToastUtil.showToast(this, R.string.picture_msg_show_toast_extra_error);
            finishAfterDelay(1000);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so a late download broadcast cannot reach an adapter that
        // has already been released.
        unregisterReceiver();
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPictureClick(MessageInfo msg) {
        // A single tap on a picture closes the viewer.
        finish();
    }

    @Override
    public void onPictureLongClick(MessageInfo msg) {
        longClickItem = msg;
        // The popup and its listener are created on the first long-press and reused afterwards.
        if (selectPopupWindow == null) {
            ArrayList<Integer> viewIdList = new ArrayList<>();
            viewIdList.add(R.id.tv_transmit);
            selectPopupWindow = new SelectPopupWindow(context, R.layout.popupwindow_transmit_msg_bottom)
                    .setCancelId(R.id.tv_cancel)
                    .setIdList(viewIdList);
            selectPopupWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_transmit:
                            //转发
                            if (longClickItem != null) {
                                // A message with both a conversation id and a server id is
                                // forwarded by those ids.
                                if (longClickItem.getConversationId() != null && longClickItem.getServerId() != null) {
                                    long cid = longClickItem.getConversationId();
                                    long[] mids = new long[]{longClickItem.getServerId()};
                                    ShareToChatRoomActivity.transmitMessages(context, cid, mids);
                                } else {
                                    // no server id yet, forward by local uuid
                                    ShareToChatRoomActivity.transmitMessages(context, longClickItem.getUuid());
                                }
                            }
                            break;
                        default:
                    }
                }
            });
        }
        selectPopupWindow.show(viewPager);
    }

    @Override
    public void onDownloadClick(MessageInfo msg) {
        // A message without a file record has nothing to download, so the tap does nothing.
        if (msg.getFile() != null) {
            ToastUtil.showToast(context, R.string.picture_msg_show_start_download);
            Log.i("PictureMsgShowAdapter", "thumbnailAvailable 333");
            // Completion is reported through the download broadcast handled in registerReceiver,
            // which refreshes the page.
            messageManager.messageFileDownloadAgain(msg.getUuid());
            Log.i("PictureMsgShowAdapter", "thumbnailAvailable 444");
        }
    }

    private void registerReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals("cn.jaldevel.message.MessageEventArgs.ACTION_DOWNLOADED", action)) {
                        MessageEventArgs eventArgs = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        if (eventArgs != null && !TextUtils.isEmpty(eventArgs.getUuid())) {
                            // The message is read again from the database so the page gets the
                            // updated file state rather than the old copy in the adapter.
                            MessageInfo info = messageManager.getDaoManager().getMessageInfoByUUID(eventArgs.getUuid());
                            if (info != null) {
                                pagerAdapter.updateItem(info);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_DOWNLOADED");
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            // Setting the field to null afterwards makes a second call do nothing.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void checkAndLoadData(int position) {
        int count = pagerAdapter.getCount();
        // Near the start, images older than the first item are requested; near the end, images
        // newer than the last. With 10 items, position 8 meets 8 >= 8 and loads after item 9. With
        // only 3 items, position 1 matches the first branch, so only older images load. An empty
        // adapter loads nothing.
        if (position < 2 &&  count > 0) {
            MessageInfo firstItem = pagerAdapter.getItem(0);
            new MessageTask(messageManager, pagerAdapter).execute(firstItem.getTimestamp(), -1L);
        } else if (position >= count - 2 && count > 0) {
            MessageInfo lastItem = pagerAdapter.getItem(count - 1);
            new MessageTask(messageManager, pagerAdapter).execute(lastItem.getTimestamp(), 1L);
        }
    }


    private class MessageTask extends AsyncTask<Long, Void, List<MessageInfo>> {
        PictureMsgShowAdapter pagerAdapter;
        protected MessageManager manager;
        /**
         * Set in the background thread from the second parameter and read in onPostExecute to
         * decide how the batch is merged.
         */
        protected int type;

        MessageTask(MessageManager manager, PictureMsgShowAdapter adapter) {
            this.manager = manager;
            this.pagerAdapter = adapter;
            // Clearing the shared flag here marks a load as pending, so the task that finishes
            // first applies its result.
            loadFinish = false;
        }

        @Override
        protected List<MessageInfo> doInBackground(Long... params) {
            List<MessageInfo> items = null;
            // Parameters are the reference timestamp and a mode of -1, 0 or 1; with fewer than
            // two, the result is null.
            if (params != null && params.length >= 2) {
                long timestamp = params[0];
                type = (int) (long) params[1];
                items = new ArrayList<>();
                try {
                    switch (type) {
                        case -1:
                            // load before
                            List<MessageInfo> beforeItems = manager.getDaoManager().queryImageBefore(conversationId, timestamp);
                            items.addAll(beforeItems);
                            break;
                        case 0:
                            // load the images closest to the message time
                            List<MessageInfo> closerItems = manager.getDaoManager().queryImageCloser(conversationId, timestamp);
                            items.addAll(closerItems);
                            break;
                        case 1:
                            // load after
                            List<MessageInfo> afterItems = manager.getDaoManager().queryImageAfter(conversationId, timestamp);
                            items.addAll(afterItems);
                            break;
                        // Any other mode leaves the list empty.
                        default:
                    }
                } catch (Exception e) {
                    // A failed query leaves the list empty or partly filled instead of cancelling
                    // the task.
                    e.printStackTrace();
                }
                for (MessageInfo item : items) {
                    // Only file messages get their file record attached here, so the adapter has
                    // the file data without querying the database on the main thread.
                    if (MessageType.isFileMessage(item.getType())) {
                        item.setFile(manager.getDaoManager().getMessageFileByUUID(item.getUuid()));
                    }
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<MessageInfo> items) {
            if (!loadFinish) {
                int index = viewPager.getCurrentItem();
                if (items == null) {
                    return;
                }
                // Only the new batch is sorted; the merge below relies on older batches going in
                // front and newer ones behind.
                Collections.sort(items, comparator);
                List<MessageInfo> sortItems = new ArrayList<>();
                if (type == -1) {
                    // load before
                    sortItems.addAll(items);
                    sortItems.addAll(pagerAdapter.getItems());
                    // Prepending moves the current image to the right by the batch size, so the
                    // index is shifted to keep the same picture on screen. Viewing position 1 with
                    // 5 older images added selects page 6.
                    index = index + items.size();
                } else if (type == 1) {
                    // load after
                    sortItems.addAll(pagerAdapter.getItems());
                    sortItems.addAll(items);
                } else if (type == 0) {
                    // load first
                    sortItems.addAll(items);
                    for (int i = 0; i < sortItems.size(); i++) {
                        MessageInfo info = sortItems.get(i);
                        // If the launch UUID is not in the batch, the index stays at the current
                        // page.
                        if (TextUtils.equals(msgUUID, info.getUuid())) {
                            index = i;
                            break;
                        }
                    }
                }
                pagerAdapter.setItems(sortItems);
                pagerAdapter.notifyDataSetChanged();
                // Switching without animation keeps the merge from looking like a swipe.
                viewPager.setCurrentItem(index, false);
                loadFinish = true;
            }
            // Clears the task's reference to the manager once the result has been handled.
            manager = null;
        }
    }
}
