/*
 * Backs a chat-room ListView: it holds an ordered list of messages and turns each into a recycled
 * row showing a text, location, image, video, voice or file bubble on the sent or received side.
 * Callers change the list through the set, add, insert, update and replace methods, each of which
 * notifies the list to redraw. The inner ViewHolder first resets a row with initView and then
 * fills it with bindView. Per-row listeners capture only the row position and look the message up
 * again when tapped. Shared state across rows covers voice playback (which message is playing,
 * plus its animation), the multi-select set of message UUIDs, and whether member names are shown.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.widget.CornersTransform;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import velvirio.cn.message.model.FileTransState;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.SendState;

public class ChatRoomListAdapter extends BaseAdapter {
    private static final String TAG = ChatRoomListAdapter.class.getName();

    /**
     * Sixty seconds in milliseconds. It decides both when a time header appears between two
     * messages and when a send time reads as "a moment ago".
     */
    private static final long TIME_SPAN = 60 * 1000;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Rounded-corner transform applied by Glide to image and video thumbnails. It is built once in
     * the constructor so every row shares the same radius.
     */
    private CornersTransform transform;

    private List<MessageInfo> items = new ArrayList<>();
    /**
     * Last reported transfer progress per message UUID, written by updateProgress.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();
    /**
     * UUID of the voice message the adapter treats as playing. Together with playVoice, it lets
     * rebinding rows start or stop their voice animation.
     */
    private String messageUUID;
    /**
     * The last voice animation started by a row or a click, kept so stopPlayVoice can reset it to
     * frame 0 without finding the row again.
     */
    private AnimationDrawable playAnimation;
    private boolean playVoice = false;

    private boolean showMemberName = false;
    private boolean multiSelection = false;
    /**
     * UUIDs of the messages ticked in multi-select mode. SelectedClickListener caps it at 30
     * entries, but setSelectAll adds every item without a cap.
     */
    private HashSet<String> selectedSet = new HashSet<>();

    private OnMessageClickListener onMessageClickListener;

    /**
     * Reads the image corner radius from a dimension resource to build the shared transform, then
     * copies the given messages in through setItems.
     */
    public ChatRoomListAdapter(Context context, List<MessageInfo> infoList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.chat_room_list_message_image_corner);
        transform = new CornersTransform(context, radius);
        setItems(infoList);
    }

    /**
     * Replaces the whole list. A null or empty argument clears the items, and the view is
     * notified in every case.
     */
    public void setItems(List<MessageInfo> infoList) {
        items.clear();
        if (infoList != null && infoList.size() > 0) {
            items.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<MessageInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            items.addAll(infoList);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the batch at the given index, which must lie between 0 and the current size, for
     * example to prepend older history at 0. A null or empty batch is ignored.
     */
    public void addAll(int index, List<MessageInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            items.addAll(index, infoList);
            notifyDataSetChanged();
        }
    }

    public void insertItem(MessageInfo item) {
        insertItem(-1, item);
    }

    /**
     * Any index outside 0..size-1, including the -1 passed by the one-argument overload, appends
     * to the end. For example, with 3 items an index of 3 or -1 both add at position 3.
     */
    public void insertItem(int index, MessageInfo item) {
        if (item == null || items == null) {
            return;
        }
        if (index < 0 || index >= items.size()) {
            items.add(item);
        } else {
            items.add(index, item);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Sets the send state on the first item whose UUID matches. It refreshes only if a match was
     * found, so an unknown UUID changes nothing.
     */
    public void updateSendByUUID(String uuid, SendState sendState) {
        if (TextUtils.isEmpty(uuid) || items == null) {
            return;
        }
        boolean update = false;
        for (MessageInfo item : items) {
            if (uuid.equals(item.getUuid())) {
                item.setSendState(sendState);
                update = true;
                break;
            }
        }
        if (update) {
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
    }

    /**
     * Records progress only for a UUID that is in the list. A UUID not present is dropped and does
     * not enter progressMap.
     */
    public void updateProgress(String uuid, int progress) {
        if (TextUtils.isEmpty(uuid) || items == null) {
            return;
        }
        boolean update = false;
        for (MessageInfo item : items) {
            if (uuid.equals(item.getUuid())) {
                update = true;
                progressMap.put(uuid, progress);
                break;
            }
        }
        if (update) {
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new object for the first item with the same UUID, keeping its position. If no
     * item matches, the new message is discarded.
     */
    public void updateItem(MessageInfo newItem) {
        if (newItem == null || items == null) {
            return;
        }
        MessageInfo oldItem = null;
        for (MessageInfo item : items) {
            if (item.getUuid().equals(newItem.getUuid())) {
                oldItem = item;
                break;
            }
        }
        if (oldItem != null) {
            // indexOf searches again by equals on MessageInfo to find the slot that the loop above
            // picked out.
            items.set(items.indexOf(oldItem), newItem);
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
    }

    /**
     * Same UUID match as updateItem, but a message that is not yet present is appended at the end
     * instead of being dropped. It always refreshes.
     */
    public void insertOrReplaceItem(MessageInfo newItem) {
        if (newItem == null || items == null) {
            return;
        }
        MessageInfo oldItem = null;
        for (MessageInfo item : items) {
            if (item.getUuid().equals(newItem.getUuid())) {
                oldItem = item;
                break;
            }
        }
        if (oldItem != null) {
            items.set(items.indexOf(oldItem), newItem);
        } else {
            items.add(newItem);
        }
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        selectedSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Only records the playing UUID and sets the flag. Nothing is redrawn here, so the animation
     * starts when the row is next bound or when the click handler started it.
     */
    public void startPlayVoice(String msgUUID) {
        Log.e(TAG, "start play : " + msgUUID);
        this.messageUUID = msgUUID;
        playVoice = true;
    }

    /**
     * Clears the playing UUID and resets the remembered animation to its first frame, so the icon
     * returns to its idle image.
     */
    public void stopPlayVoice() {
        Log.e(TAG, "stop play");
        this.messageUUID = null;
        playVoice = false;
        if (playAnimation != null && playAnimation.isRunning()) {
            playAnimation.selectDrawable(0);
            playAnimation.stop();
        }
    }

    public void setSelectAll(boolean selected) {
        if (selected) {
            for (MessageInfo info : items) {
                selectedSet.add(info.getUuid());
            }
        } else {
            selectedSet.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Compares counts only. For example, 5 items and 5 selected UUIDs gives true. An empty list
     * with an empty set also returns true.
     */
    public boolean isSelectedAll() {
        return selectedSet.size() == items.size();
    }

    public int getSelectedCount() {
        return selectedSet.size();
    }

    /**
     * Returns a new list, so the caller's changes do not reach selectedSet. The order follows
     * HashSet iteration, not list order.
     */
    public List<String> getSelectedMsgUUID() {
        return new ArrayList<>(selectedSet);
    }

    public boolean isMultiSelection() {
        return multiSelection;
    }

    /**
     * Leaving multi-select mode drops every selection, so re-entering starts with nothing ticked.
     */
    public void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
        if (!multiSelection) {
            selectedSet.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowMemberName(boolean showMemberName) {
        this.showMemberName = showMemberName;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted before a row.
        return position;
    }

    /**
     * Scans by message UUID, despite the parameter name, and returns the matching position plus
     * one, or -1 when nothing matches. For example, a match at position 0 returns 1.
     */
    public int getItemIndex(String serverId) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            MessageInfo message = items.get(i);
            if (TextUtils.equals(message.getUuid(), serverId)) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageInfo item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_room_msg, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The reset must run before binding. A recycled row may still show another message type,
        // visibility state or pending duration task.
        viewHolder.initView(item.getIsSend());
        // The first row always shows its time. Later rows show it only when more than 60 seconds
        // passed since the previous message. For example, timestamps 10000 and 75000 differ by
        // 65000, which is over TIME_SPAN, so the header shows.
        boolean isShowSendTime = position <= 0 || isShowSendTime(getItem(position - 1), item);
        viewHolder.bindView(position, item, isShowSendTime, showMemberName, multiSelection, selectedSet.contains(item.getUuid()));
        return convertView;
    }

    private boolean isShowSendTime(MessageInfo item1, MessageInfo item2) {
        return item2.getTimestamp() - item1.getTimestamp() > TIME_SPAN;
    }

    /**
     * Caches one row's subviews. It also remembers which side the row is currently laid out for,
     * so the side's layout rules are rewritten only when a recycled row switches between sent and
     * received.
     */
    private class ViewHolder {
        private LinearLayout llSendTime;
        private TextView tvSendTime;
        private ImageView ivSelected;

        private TextView tvSenderName;
        private TextView tvSenderNameDetail;

        private FrameLayout flMessage;
        private ImageView ivMessageImage;
        private FrameLayout flMessageVideo;
        private ImageView ivMessageVideoThumb;

        private LinearLayout llMessageTextSend;
        private TextView tvMessageTextSend;
        private LinearLayout llMessageVoiceSend;
        private LinearLayout llMessageVoiceBgSend;
        private ImageView ivMessageVoiceSend;
        private TextView tvVoiceTimeSend;
        private ImageView ivVoiceSeenSend;

        private LinearLayout llMessageTextReceive;
        private TextView tvMessageTextReceive;
        private LinearLayout llMessageVoiceReceive;
        private LinearLayout llMessageVoiceBgReceive;
        private ImageView ivMessageVoiceReceive;
        private TextView tvVoiceTimeReceive;
        private ImageView ivVoiceSeenReceive;

        private ConstraintLayout clMessageFile;
        private ImageView ivMessageFileType;
        private TextView tvMessageFileName;
        private TextView tvMessageFileLength;

        private FrameLayout flSendState;
        private ProgressBar progressBar;
        private ImageView ivError;
        private TextView tvError;
        private TextView tvTransState;

        /**
         * Frame animations taken from the voice icons' backgrounds. The constructor casts them, so
         * both icons must have an AnimationDrawable background in the layout.
         */
        private AnimationDrawable animationSend;
        private AnimationDrawable animationReceive;

        private ColorStateList textColorSend;
        private ColorStateList textColorReceive;

        /**
         * Starts true, so the first received message bound into a new row rewrites its layout
         * rules, while a first sent message keeps the inflated ones.
         */
        private boolean isSenderView = true;
        private int position;
        /**
         * Duration lookup started for this row's voice message, kept so the next initView can
         * cancel it before the row is reused.
         */
        private AsyncTask task;

        public ViewHolder(View itemView) {
            llSendTime = itemView.findViewById(R.id.ll_time);
            tvSendTime = itemView.findViewById(R.id.tv_send_time);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            tvSenderName = itemView.findViewById(R.id.tv_sender_name);
            tvSenderNameDetail = itemView.findViewById(R.id.tv_sender_name_detail);
            flMessage = itemView.findViewById(R.id.fl_message);
            ivMessageImage = itemView.findViewById(R.id.iv_message_image);
            flMessageVideo = itemView.findViewById(R.id.fl_message_video);
            ivMessageVideoThumb = itemView.findViewById(R.id.iv_message_video_thumb);

            llMessageTextSend = itemView.findViewById(R.id.ll_message_text_send);
            tvMessageTextSend = itemView.findViewById(R.id.tv_message_text_send);
            llMessageVoiceSend = itemView.findViewById(R.id.ll_message_voice_send);
            llMessageVoiceBgSend = itemView.findViewById(R.id.ll_message_voice_bg_send);
            ivMessageVoiceSend = itemView.findViewById(R.id.iv_message_voice_send);
            tvVoiceTimeSend = itemView.findViewById(R.id.tv_voice_time_send);
            ivVoiceSeenSend = itemView.findViewById(R.id.iv_voice_seen_send);

            llMessageTextReceive = itemView.findViewById(R.id.ll_message_text_receive);
            tvMessageTextReceive = itemView.findViewById(R.id.tv_message_text_receive);
            llMessageVoiceReceive = itemView.findViewById(R.id.ll_message_voice_receive);
            llMessageVoiceBgReceive = itemView.findViewById(R.id.ll_message_voice_bg_receive);
            ivMessageVoiceReceive = itemView.findViewById(R.id.iv_message_voice_receive);
            tvVoiceTimeReceive = itemView.findViewById(R.id.tv_voice_time_receive);
            ivVoiceSeenReceive = itemView.findViewById(R.id.iv_voice_seen_receive);

            clMessageFile = itemView.findViewById(R.id.cl_message_file);
            ivMessageFileType = itemView.findViewById(R.id.iv_file_type);
            tvMessageFileName = itemView.findViewById(R.id.tv_file_name);
            tvMessageFileLength = itemView.findViewById(R.id.tv_file_length);

            flSendState = itemView.findViewById(R.id.fl_send_state);
            progressBar = itemView.findViewById(R.id.progress);
            ivError = itemView.findViewById(R.id.iv_error);
            tvError = itemView.findViewById(R.id.tv_error);
            tvTransState = itemView.findViewById(R.id.tv_trans_state);

            animationSend = (AnimationDrawable) ivMessageVoiceSend.getBackground();
            animationReceive = (AnimationDrawable) ivMessageVoiceReceive.getBackground();

            textColorSend = tvMessageTextSend.getTextColors();
            textColorReceive = tvMessageTextReceive.getTextColors();
        }

        /**
         * Hides every optional part of the row and clears texts and the error click. This way
         * bindView only has to turn on what the current message needs.
         */
        void initView(boolean isSenderView) {
            ivSelected.setVisibility(View.GONE);
            tvSenderNameDetail.setVisibility(View.GONE);
            ivMessageImage.setVisibility(View.GONE);
            flMessageVideo.setVisibility(View.GONE);
            llMessageTextSend.setVisibility(View.GONE);
            llMessageVoiceSend.setVisibility(View.GONE);
            tvVoiceTimeSend.setText("");
            llMessageTextReceive.setVisibility(View.GONE);
            llMessageVoiceReceive.setVisibility(View.GONE);
            clMessageFile.setVisibility(View.GONE);
            tvVoiceTimeReceive.setText("");

            progressBar.setVisibility(View.GONE);
            ivError.setVisibility(View.GONE);
            ivError.setOnClickListener(null);
            tvError.setVisibility(View.GONE);
            tvTransState.setVisibility(View.GONE);

            position = -1;

            // Cancelling with interrupt means a duration lookup still running for the previous
            // message does not deliver its result into this recycled row's text view. Any failure
            // while cancelling is ignored.
            if (this.task != null) {
                try {
                    this.task.cancel(true);
                } catch (Exception e) {
                    // ignore
                }
            }

            // When the side is unchanged, the current rules are already correct, so the rest is
            // skipped.
            if (this.isSenderView == isSenderView) {
                return;
            }

            RelativeLayout.LayoutParams layoutParamsSenderName = (RelativeLayout.LayoutParams) tvSenderName.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsMessage = (RelativeLayout.LayoutParams) flMessage.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsSendState = (RelativeLayout.LayoutParams) flSendState.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsTransState = (RelativeLayout.LayoutParams) tvTransState.getLayoutParams();
            // Sent rows anchor the name to the parent's end and place the bubble and send-state
            // area to its start. Received rows mirror this, placing the name after the selection
            // tick. Each branch removes the opposite rule first, because RelativeLayout would
            // otherwise keep both.
            if (isSenderView) {
                layoutParamsSenderName.removeRule(RelativeLayout.END_OF);
                layoutParamsSenderName.addRule(RelativeLayout.ALIGN_PARENT_END);

                layoutParamsMessage.removeRule(RelativeLayout.END_OF);
                layoutParamsMessage.addRule(RelativeLayout.START_OF, R.id.tv_sender_name);

                layoutParamsSendState.removeRule(RelativeLayout.END_OF);
                layoutParamsSendState.addRule(RelativeLayout.START_OF, R.id.fl_message);

                layoutParamsTransState.removeRule(RelativeLayout.ALIGN_START);
                layoutParamsTransState.addRule(RelativeLayout.ALIGN_END, R.id.fl_message);
            } else {
                layoutParamsSenderName.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParamsSenderName.addRule(RelativeLayout.END_OF, R.id.iv_selected);

                layoutParamsMessage.removeRule(RelativeLayout.START_OF);
                layoutParamsMessage.addRule(RelativeLayout.END_OF, R.id.tv_sender_name);

                layoutParamsSendState.removeRule(RelativeLayout.START_OF);
                layoutParamsSendState.addRule(RelativeLayout.END_OF, R.id.fl_message);

                layoutParamsTransState.removeRule(RelativeLayout.ALIGN_END);
                layoutParamsTransState.addRule(RelativeLayout.ALIGN_START, R.id.fl_message);
            }
            // Resets the image size to wrap content on a side change. setImageViewWH later sets an
            // explicit height per image.
            ViewGroup.LayoutParams layoutParams = ivMessageImage.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.isSenderView = isSenderView;
        }

        @SuppressLint("SetTextI18n")
        void bindView(int position, MessageInfo info, boolean isShowSendTime, boolean isShowMemberName, boolean isMultiSelection, boolean isSelected) {
            // The tick shows only for messages that already have a server id. A wider start margin
            // then leaves room for it.
            if (isMultiSelection && info.getServerId() != null) {
                ((RelativeLayout.LayoutParams) flMessage.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelOffset(R.dimen.chat_room_list_message_layout_margin_sender));
                ivSelected.setVisibility(View.VISIBLE);
                ivSelected.setOnClickListener(new SelectedClickListener(position));
                ivSelected.setSelected(isSelected);
            } else {
                ((RelativeLayout.LayoutParams) flMessage.getLayoutParams()).setMarginStart(context.getResources().getDimensionPixelOffset(R.dimen.chat_room_list_message_layout_margin));
            }
            if (isShowSendTime) {
                llSendTime.setVisibility(View.VISIBLE);
                // A send time within 60 seconds of the current clock shows the "a moment ago"
                // string. Otherwise DateUtils formats the timestamp.
                long currentTime = new Date().getTime();
                if (currentTime - info.getTimestamp() <= TIME_SPAN) {
                    tvSendTime.setText(R.string.a_moment_ago);
                } else {
                    tvSendTime.setText(DateUtils.convertTimeString(new Date(info.getTimestamp())));
                }
            } else {
                llSendTime.setVisibility(View.GONE);
            }
            // Sent messages show a fixed self label and are not clickable. Received ones show the
            // sender name, and tapping it routes through ViewClickListener to onClickProfile.
            if (info.getIsSend()) {
                tvSenderName.setText(R.string.message_list_self);
                tvSenderName.setOnClickListener(null);
            } else {
                tvSenderName.setText(info.getSenderName());
                // Names longer than two characters are cut to their last two. For example, a
                // 5-character name "abcde" shows as "de". The full name appears only in the detail
                // label when member names are enabled.
                if (info.getSenderName() != null && info.getSenderName().length() > 2) {
                    String senderName = info.getSenderName();
                    tvSenderName.setText(senderName.substring(senderName.length() - 2, senderName.length()));
                }
                tvSenderName.setOnClickListener(new ViewClickListener(position));
                if (isShowMemberName) {
                    tvSenderNameDetail.setVisibility(View.VISIBLE);
                    tvSenderNameDetail.setText(info.getSenderName());
                }
            }
            if (info.getType() == MessageType.TYPE_VOICE) {
                if (info.getIsSend()) {
                    setSentVoiceMessage(position, info);
                } else {
                    setReceiveVoiceMessage(position, info);
                }
            } else if (info.getType() == MessageType.TYPE_LOCATION) {
                if (info.getIsSend()) {
                    llMessageTextSend.setVisibility(View.VISIBLE);
                    tvMessageTextSend.setText("分享位置");
                    tvMessageTextSend.setTextColor(context.getResources().getColor(R.color.blue));
                    tvMessageTextSend.setOnClickListener(new ViewClickListener(position));
                } else {
                    llMessageTextReceive.setVisibility(View.VISIBLE);
                    tvMessageTextReceive.setText("分享位置");
                    tvMessageTextReceive.setTextColor(context.getResources().getColor(R.color.blue));
                    tvMessageTextReceive.setOnClickListener(new ViewClickListener(position));
                }
            } else if (info.getType() == MessageType.TYPE_IMAGE) {
                bindImageMessage(position, info);
            } else if (info.getType() == MessageType.TYPE_VIDEO) {
                bindVideoMessage(position, info);
            } else if (info.getType() == MessageType.TYPE_OTHER_FILE) {
                bindFileMessage(position, info);
            } else {
                // Any other type is treated as text. The display form from getShowMessage wins,
                // and the raw message is used only when that is empty. Text bubbles react to long
                // press, not to tap.
                CharSequence message;
                if (TextUtils.isEmpty(info.getShowMessage())) {
                    message = info.getMessage();
                } else {
                    message = info.getShowMessage();
                }
                if (info.getIsSend()) {
                    llMessageTextSend.setVisibility(View.VISIBLE);
                    tvMessageTextSend.setText(message);
                    tvMessageTextSend.setTextColor(textColorSend);
                    tvMessageTextSend.setOnClickListener(null);
                    tvMessageTextSend.setOnLongClickListener(new ViewLongClickListener(position));
                } else {
                    llMessageTextReceive.setVisibility(View.VISIBLE);
                    tvMessageTextReceive.setText(message);
                    tvMessageTextReceive.setTextColor(textColorReceive);
                    tvMessageTextReceive.setOnClickListener(null);
                    tvMessageTextReceive.setOnLongClickListener(new ViewLongClickListener(position));
                }
            }
            // The send-state area applies only to sent messages. Sending shows the spinner. Failed
            // or cancelled shows a tappable error icon, with its word, that ViewClickListener reports as
            // onClickError. Any other state shows the transfer-state label.
            if (info.getIsSend()) {
                if (info.getSendState() == SendState.STATE_SENDING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (info.getSendState() == SendState.STATE_SEND_FAILED
                        || info.getSendState() == SendState.STATE_CANCEL_SEND) {
                    progressBar.setVisibility(View.GONE);
                    ivError.setVisibility(View.VISIBLE);
                    ivError.setOnClickListener(new ViewClickListener(position));
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    tvTransState.setVisibility(View.VISIBLE);
                }
            }
            this.position = position;
        }

        /**
         * Prefers the local thumbnail, then the full local file. Either one makes the image
         * tappable for onItemClick.
         */
        void bindImageMessage(int position, MessageInfo info) {
            ivMessageImage.setVisibility(View.VISIBLE);
            if (info.getFile() != null && info.getFile().thumbnailAvailable()) {
                setImageView(ivMessageImage, info.getFile().getThumbLocalPath());
                ivMessageImage.setOnClickListener(new ViewClickListener(position));
            } else if (info.getFile() != null && info.getFile().localFileAvailable()) {
                setImageView(ivMessageImage, info.getFile().getFileLocalPath());
                ivMessageImage.setOnClickListener(new ViewClickListener(position));
            } else {
                // Reaching this branch means there is no file, or neither copy is on the device.
                // The placeholder is shown with the spinner while either copy is downloading;
                // otherwise it is the error case, where a tap asks the listener to download again.
                ivMessageImage.setImageResource(R.drawable.loading_loading);
                boolean isError = info.getFile() != null && info.getFile().getThumbDownloadState() != FileTransState.STATE_DOWNLOADING && info.getFile().getFileTransState() != FileTransState.STATE_DOWNLOADING;
                if (info.getFile() != null && !isError) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    ivError.setVisibility(View.VISIBLE);
                    ivMessageImage.setOnClickListener(new DownloadAgainClickListener(position));
                }
            }
        }

        /**
         * Reads only the image bounds first, without decoding pixels, so the row height can be set
         * before Glide loads the picture asynchronously. A failed load shows the error drawable.
         */
        void setImageView(ImageView imageView, String imageUri) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUri, options);
            setImageViewWH(imageView, options.outWidth, options.outHeight);
            Glide.with(context)
                    .load(imageUri)
                    .transform(transform)
                    .error(R.drawable.loading_error)
                    .into(imageView);
        }

        /**
         * 按最大宽高限制计算并设置图片高度
         */
        void setImageViewWH(ImageView imageView, int bitmapWidth, int bitmapHeight) {
            // The limits come from the view's maxWidth and maxHeight attributes. Only the height
            // is written; the width is left to the layout.
            int viewWidth = imageView.getMaxWidth();
            int viewHeight = imageView.getMaxHeight();
            int modifyHeight = bitmapHeight;
            //超出最大宽高时等比缩放
            if (viewWidth <= bitmapWidth || viewHeight <= bitmapHeight) {
                if ((double) bitmapWidth / viewWidth > (double) bitmapHeight / viewHeight) {
                    modifyHeight = viewWidth * bitmapHeight / bitmapWidth;
                } else {
                    modifyHeight = viewHeight;
                }
            }
            imageView.getLayoutParams().height = modifyHeight;
        }

        /**
         * Same choice as for images: a thumbnail when present, a generic video icon when only the
         * full file exists, otherwise a placeholder with progress or error. A playable video also
         * takes long presses.
         */
        void bindVideoMessage(int position, MessageInfo info) {
            flMessageVideo.setVisibility(View.VISIBLE);
            if (info.getFile() != null && info.getFile().thumbnailAvailable()) {
                setVideoThumbToImage(ivMessageVideoThumb, info.getFile().getThumbLocalPath());
                ivMessageVideoThumb.setOnClickListener(new ViewClickListener(position));
                ivMessageVideoThumb.setOnLongClickListener(new ViewLongClickListener(position));
            } else if (info.getFile() != null && info.getFile().localFileAvailable()) {
                ivMessageVideoThumb.setImageResource(R.drawable.icon_message_video);
                ivMessageVideoThumb.setOnClickListener(new ViewClickListener(position));
                ivMessageVideoThumb.setOnLongClickListener(new ViewLongClickListener(position));
            } else {
                ivMessageVideoThumb.setImageResource(R.drawable.loading_loading);
                boolean isError = info.getFile() != null && info.getFile().getThumbDownloadState() != FileTransState.STATE_DOWNLOADING && info.getFile().getFileTransState() != FileTransState.STATE_DOWNLOADING;
                if (info.getFile() != null && !isError) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    ivError.setVisibility(View.VISIBLE);
                    ivMessageVideoThumb.setOnClickListener(new DownloadAgainClickListener(position));
                }
            }
        }

        void setVideoThumbToImage(ImageView imageView, String thumbUri) {
            Glide.with(context)
                    .load(thumbUri)
                    .transform(transform)
                    .error(R.drawable.loading_error)
                    .into(imageView);
        }

        /**
         * A voice message with a local path gets its length computed in the background and becomes
         * tappable. Without a path, it shows an error with a re-download tap if sending failed, or
         * a spinner otherwise.
         */
        void setSentVoiceMessage(int position, MessageInfo info) {
            llMessageVoiceSend.setVisibility(View.VISIBLE);
            ivVoiceSeenSend.setVisibility(View.GONE);
            if (info.getFile() != null && !TextUtils.isEmpty(info.getFile().getFileLocalPath())) {
                this.task = new GetDurationTask(tvVoiceTimeSend).execute(info.getFile().getFileLocalPath());
                llMessageVoiceBgSend.setOnClickListener(new ViewClickListener(position));
                if (!info.getIsSend() && info.getIsSeen() == 0) {
                    ivVoiceSeenSend.setVisibility(View.VISIBLE);
                } else {
                    ivVoiceSeenSend.setVisibility(View.GONE);
                }
                Log.e(TAG, "voice send pos:[" + position + "] msgUUID:[" + messageUUID + "] uuid:[" + info.getUuid() + "] play:" + playVoice);
                // Keeps the animation in step with the shared playback state. The playing
                // message's row starts the animation and is remembered in playAnimation. Every
                // other row that is still animating from a previous message is stopped and reset
                // to frame 0.
                if (messageUUID != null && messageUUID.equals(info.getUuid())) {
                    if (playVoice && !animationSend.isRunning()) {
                        Log.e(TAG, "voice send restart");
                        animationSend.start();
                        playAnimation = animationSend;
                    } else if (!playVoice && animationSend.isRunning()) {
                        Log.e(TAG, "voice send stop");
                        animationSend.selectDrawable(0);
                        animationSend.stop();
                    }
                } else {
                    if (animationSend.isRunning()) {
                        Log.e(TAG, "voice send stop");
                        animationSend.selectDrawable(0);
                        animationSend.stop();
                    }
                }
            } else {
                if (info.getSendState() == SendState.STATE_SEND_FAILED) {
                    ivError.setVisibility(View.VISIBLE);
                    llMessageVoiceBgSend.setOnClickListener(new DownloadAgainClickListener(position));
                } else {
                    llMessageVoiceBgSend.setOnClickListener(null);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Mirrors the sent case, with one difference: the unheard dot shows when getVoiceIsSeen is
         * 0. Also, the animation sync below runs even while the file is still missing.
         */
        void setReceiveVoiceMessage(int position, MessageInfo info) {
            llMessageVoiceReceive.setVisibility(View.VISIBLE);
            ivVoiceSeenReceive.setVisibility(View.GONE);
            if (info.getFile() != null && !TextUtils.isEmpty(info.getFile().getFileLocalPath())) {
                this.task = new GetDurationTask(tvVoiceTimeReceive).execute(info.getFile().getFileLocalPath());
                llMessageVoiceBgReceive.setOnClickListener(new ViewClickListener(position));
                if (!info.getIsSend() && info.getVoiceIsSeen() == 0) {
                    ivVoiceSeenReceive.setVisibility(View.VISIBLE);
                } else {
                    ivVoiceSeenReceive.setVisibility(View.GONE);
                }
            } else {
                if (info.getSendState() == SendState.STATE_SEND_FAILED) {
                    ivError.setVisibility(View.VISIBLE);
                    llMessageVoiceBgReceive.setOnClickListener(new DownloadAgainClickListener(position));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            Log.e(TAG, "voice receive pos:[" + position + "] msgUUID:[" + messageUUID + "] uuid:[" + info.getUuid() + "] play:" + playVoice);
            if (messageUUID != null && messageUUID.equals(info.getUuid())) {
                if (playVoice && !animationReceive.isRunning()) {
                    Log.e(TAG, "voice receive restart");
                    animationReceive.start();
                    playAnimation = animationReceive;
                } else if (!playVoice && animationReceive.isRunning()) {
                    Log.e(TAG, "voice receive stop");
                    animationReceive.selectDrawable(0);
                    animationReceive.stop();
                }
            } else {
                if (animationReceive.isRunning()) {
                    Log.e(TAG, "voice receive stop");
                    animationReceive.selectDrawable(0);
                    animationReceive.stop();
                }
            }
        }

        /**
         * Picks an icon by file-name type through FileUtils, checking Word, Excel, PowerPoint and
         * PDF in that order before falling back to unknown. When no file object is attached, the
         * message text stands in as the name.
         */
        void bindFileMessage(int position, MessageInfo info) {
            clMessageFile.setVisibility(View.VISIBLE);
            clMessageFile.setBackgroundResource(info.getIsSend() ? R.drawable.btn_dialog_out : R.drawable.btn_dialog_in);
            if (info.getFile() != null) {
                String filename = info.getFile().getFileName();
                if (FileUtils.isWordFile(filename)) {
                    ivMessageFileType.setImageResource(R.drawable.icon_file_type_word);
                } else if (FileUtils.isExcelFile(filename)) {
                    ivMessageFileType.setImageResource(R.drawable.icon_file_type_excel);
                } else if (FileUtils.isPptFile(filename)) {
                    ivMessageFileType.setImageResource(R.drawable.icon_file_type_ppt);
                } else if (FileUtils.isPdfFile(filename)) {
                    ivMessageFileType.setImageResource(R.drawable.icon_file_type_pdf);
                } else {
                    ivMessageFileType.setImageResource(R.drawable.icon_file_type_unknown);
                }
                tvMessageFileName.setText(filename);
                tvMessageFileLength.setText(FileUtils.getSizeByLength(info.getFile().getFileLength()));
            } else {
                ivMessageFileType.setImageResource(R.drawable.icon_file_type_unknown);
                tvMessageFileName.setText(info.getMessage());
                tvMessageFileLength.setText("");
            }
            clMessageFile.setOnClickListener(new ViewClickListener(position));
            clMessageFile.setOnLongClickListener(new ViewLongClickListener(position));
        }

    }

    /**
     * Finds a voice clip's length by preparing a MediaPlayer on the file off the main thread, then
     * writes seconds followed by a double-quote mark into the given text view.
     */
    private class GetDurationTask extends AsyncTask<String, Void, Integer> {
        private TextView textView;

        GetDurationTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            if (strings == null || strings.length <= 0 || TextUtils.isEmpty(strings[0])) {
                return null;
            }
            String pathVoice = strings[0];
            MediaPlayer mp = new MediaPlayer();
            int duration;
            try {
                mp.setDataSource(pathVoice);
                mp.prepare();
                // Milliseconds become seconds. Anything under one second shows as 1, and longer
                // clips are truncated. For example, 400 ms gives 1 and 3700 ms gives 3.
                float getDuration = mp.getDuration() / 1000f;
                duration = (int) (getDuration < 1 ? 1 : getDuration);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                mp.release();
            }
            return duration;
        }

        @Override
        protected void onPostExecute(Integer time) {
            if (time != null) {
                textView.setText(time + "\"");
            }
            // Drops the view reference once the text is set, so the finished task no longer holds
            // the row.
            textView = null;
        }
    }

    /**
     * Sends a re-download request for the row's message. The message is looked up at tap time, so
     * it may be null if the list shrank.
     */
    private class DownloadAgainClickListener implements View.OnClickListener {
        private int position;

        public DownloadAgainClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MessageInfo info = getItem(position);
            if (onMessageClickListener != null) {
                onMessageClickListener.onClickDownload(position, info);
            }
        }
    }

    /**
     * Toggles the message's UUID in the selection. A new selection beyond 30 is refused with a
     * toast. The listener is still told and the list redrawn, even when nothing changed or the
     * item is gone.
     */
    private class SelectedClickListener implements View.OnClickListener {
        private int position;

        public SelectedClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MessageInfo info = getItem(position);
            if (info != null) {
                if (selectedSet.contains(info.getUuid())) {
                    selectedSet.remove(info.getUuid());
                } else {
                    if (selectedSet.size() >= 30) {
                        ToastUtil.showToast(context, R.string.message_send_toast_selected_out_of_limit);
                    } else {
                        selectedSet.add(info.getUuid());
                    }
                }
            }
            if (onMessageClickListener != null) {
                onMessageClickListener.onToggleSelect(position, info);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A long press counts as handled only when a message exists at the position and the listener
     * returns true. Otherwise the event passes on.
     */
    private class ViewLongClickListener implements View.OnLongClickListener {
        private int position;

        ViewLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            MessageInfo info = getItem(position);
            return info != null && onMessageClickListener != null &&
                    onMessageClickListener.onItemLongClick(position, info);
        }
    }

    /**
     * Sorts a tap by the tapped view's id: the error icon goes to onClickError, the sender name to
     * onClickProfile, and everything else to onItemClick.
     */
    private class ViewClickListener implements View.OnClickListener {
        private int position;

        ViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MessageInfo info = getItem(position);
            if (info == null) {
                return;
            }
            if (onMessageClickListener != null) {
                if (v.getId() == R.id.iv_error) {
                    onMessageClickListener.onClickError(position, info);
                } else if (v.getId() == R.id.tv_sender_name) {
                    onMessageClickListener.onClickProfile(position, info);
                } else {
                    // For voice bubbles, the icon is toggled right away instead of waiting for a
                    // rebind. If anything is playing, the tapped icon is stopped and reset;
                    // otherwise it starts and becomes playAnimation. The listener then decides
                    // what actually plays.
                    ImageView imageView = null;
                    if (v.getId() == R.id.ll_message_voice_bg_send) {
                        imageView = v.findViewById(R.id.iv_message_voice_send);
                    } else if (v.getId() == R.id.ll_message_voice_bg_receive) {
                        imageView = v.findViewById(R.id.iv_message_voice_receive);
                    }
                    if (imageView != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                        if (playVoice) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        } else {
                            animationDrawable.start();
                            playAnimation = animationDrawable;
                        }
                    }

                    onMessageClickListener.onItemClick(position, info);
                }
            }
        }
    }

    /**
     * Callbacks through which the hosting screen handles row taps. Each receives the row position
     * and the message found there at the moment of the event.
     */
    public interface OnMessageClickListener {
        void onClickProfile(int position, MessageInfo info);
        void onClickDownload(int position, MessageInfo info);
        void onClickError(int position, MessageInfo info);
        void onToggleSelect(int position, MessageInfo info);
        void onItemClick(int position, MessageInfo info);
        boolean onItemLongClick(int position, MessageInfo info);
    }
}
