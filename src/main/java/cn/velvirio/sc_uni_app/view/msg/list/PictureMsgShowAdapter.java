/*
 * Pages through picture messages in a ViewPager, one image per page. A download text appears when
 * only a thumbnail is on disk. destroyItem parks removed pages in freeViewList, and createView
 * reuses them before inflating item_view_pager_picture. Data changes go through setItems or
 * updateItem. Because getItemPosition returns POSITION_NONE, the pager rebuilds every page on each
 * change, so new file states show. Taps, long presses and download taps are sent, with the page
 * position, to the single registered PictureMsgClickListener.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.FileUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;

public class PictureMsgShowAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Pages taken out of the pager and waiting for createView to reuse them; release empties it.
     */
    private List<View> freeViewList = new LinkedList<>();
    /**
     * The adapter's own list; setItems copies into it rather than keeping the caller's list.
     */
    private List<MessageInfo> items = new ArrayList<>();
    private PictureMsgClickListener pictureMsgClickListener;

    public PictureMsgShowAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<MessageInfo> getItems() {
        return items;
    }

    public void setItems(List<MessageInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than throwing for an index outside 0 to size minus 1. The click
     * listeners can therefore pass null to the callback if the list has shrunk.
     */
    public MessageInfo getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return this.items.get(index);
        }
        return null;
    }

    /**
     * Matches by uuid, and TextUtils.equals treats two null uuids as equal. Only the first match
     * is replaced; an unknown uuid changes nothing and triggers no refresh.
     */
    public void updateItem(MessageInfo messageInfo) {
        for(int i=0; i<items.size(); i++) {
            if(TextUtils.equals(items.get(i).getUuid(), messageInfo.getUuid())) {
                items.set(i, messageInfo);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setPictureMsgClickListener(PictureMsgClickListener pictureMsgClickListener) {
        this.pictureMsgClickListener = pictureMsgClickListener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager removes the page, and the page then goes into the pool instead of being
        // discarded.
        ViewPager viewPager = (ViewPager)container;
        View view = (View)object;
        viewPager.removeView(view);
        freeViewList.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container);
        container.addView(view, 0);

        ImageView imageView = view.findViewById(R.id.image_view);
        TextView mTvDownload = view.findViewById(R.id.tv_download);
        MessageInfo messageInfo = getItem(position);
        File file = null;
        mTvDownload.setVisibility(View.GONE);
        // A full local file takes precedence over a thumbnail. With only a thumbnail, the download
        // text is shown so the user can ask for the original.
        if(messageInfo.getFile() != null) {
            Log.i("PictureMsgShowAdapter", "getFileLocalPath=" + messageInfo.getFile().getFileLocalPath() + ",getThumbLocalPath=" + messageInfo.getFile().getThumbLocalPath());
            Log.i("PictureMsgShowAdapter", "localFileAvailable=" + messageInfo.getFile().localFileAvailable());
            Log.e("PictureMsgShowAdapter", "thumbnailAvailable=" + messageInfo.getFile().thumbnailAvailable());
            if (messageInfo.getFile().localFileAvailable()) {
                file = new File(messageInfo.getFile().getFileLocalPath());
                Log.i("PictureMsgShowAdapter", "localFileAvailable 111");
                mTvDownload.setVisibility(View.GONE);
                Log.i("PictureMsgShowAdapter", "localFileAvailable 111");
            } else if (messageInfo.getFile().thumbnailAvailable()) {
                file = new File(messageInfo.getFile().getThumbLocalPath());
                Log.i("PictureMsgShowAdapter", "thumbnailAvailable 1118");
                mTvDownload.setText("查看原图");
                Log.i("PictureMsgShowAdapter", "thumbnailAvailable 2228");
                mTvDownload.setVisibility(View.VISIBLE);
                Log.i("PictureMsgShowAdapter", "thumbnailAvailable 3338 " + context.getString(R.string.picture_msg_show_item_text, FileUtils.getSizeByLength(messageInfo.getFile().getFileLength())));
            }
        }
        // With no usable local file, the loading drawable itself is loaded as the image.
        if (file != null) {
            Glide.with(context)
                    .load(file)
                    .placeholder(R.drawable.loading_loading)
                    .error(R.drawable.loading_error)
                    .fitCenter()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(R.drawable.loading_loading)
                    .placeholder(R.drawable.loading_loading)
                    .fitCenter()
                    .into(imageView);
        }
        // Each listener keeps the position rather than the message, so it reads whatever item is
        // at that position when clicked.
        mTvDownload.setOnClickListener(new OnDownloadClickListener(position));
        view.setOnClickListener(new OnPictureClickListener(position));
        view.setOnLongClickListener(new OnPictureLongClickListener(position));

        return view;
    }

    /**
     * Takes the oldest pooled page first. instantiateItem sets a reused page's download-text
     * visibility again, and its listeners are always replaced.
     * Inflating with attachToRoot false leaves adding the view to instantiateItem.
     */
    protected View createView(ViewGroup container) {
        View view;
        if (freeViewList.size() != 0) {
            view = freeViewList.get(0);
            freeViewList.remove(0);
        } else {
            view = inflater.inflate(R.layout.item_view_pager_picture, container, false);
        }

        return view;
    }

    /**
     * Afterwards the adapter has no context or inflater, so instantiateItem and createView cannot
     * build pages; call it only once the pager no longer uses the adapter.
     */
    public void release() {
        freeViewList.clear();
        context = null;
        inflater = null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone on notifyDataSetChanged. The pager then destroys
        // and re-creates each page, recycling them through freeViewList.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so comparing identity is
        // enough.
        return (view == object);
    }

    public interface PictureMsgClickListener {
        void onPictureClick(MessageInfo messageInfo);
        void onPictureLongClick(MessageInfo messageInfo);
        void onDownloadClick(MessageInfo messageInfo);
    }

    /**
     * Snapshot of one picture message: its ids, conversation, timestamp and which local image
     * exists. As an inner class, each instance keeps a reference to the adapter.
     */
    public class MessagePicture {
        private long messageId;
        private String messageUUID;
        private long conversationId;
        private long timestamp;
        private boolean hasLocalFile = false;
        private String localPath;
        private boolean isThumbnail = false;

        public MessagePicture(MessageInfo messageInfo, MessageFile messageFile) {
            this.messageId = messageInfo.getId();
            this.messageUUID = messageInfo.getUuid();
            this.conversationId = messageInfo.getConversationId();
            this.timestamp = messageInfo.getTimestamp();

            // Follows the same precedence as instantiateItem. A full local file sets localPath to
            // that file. Otherwise a thumbnail sets localPath to the thumbnail and isThumbnail to
            // true. With neither, hasLocalFile stays false and localPath stays null.
            if (messageFile != null) {
                if (messageFile.localFileAvailable()) {
                    hasLocalFile = true;
                    localPath = messageFile.getFileLocalPath();
                } else if (messageFile.thumbnailAvailable()) {
                    hasLocalFile = true;
                    localPath = messageFile.getThumbLocalPath();
                    isThumbnail = true;
                }
            }
        }

        public long getMessageId() {
            return messageId;
        }

        public String getMessageUUID() {
            return messageUUID;
        }

        public long getConversationId() {
            return conversationId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isHasLocalFile() {
            return hasLocalFile;
        }

        public void setHasLocalFile(boolean hasLocalFile) {
            this.hasLocalFile = hasLocalFile;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isThumbnail() {
            return isThumbnail;
        }

        public void setThumbnail(boolean thumbnail) {
            isThumbnail = thumbnail;
        }
    }

    private class OnPictureClickListener implements View.OnClickListener {
        private int position;

        public OnPictureClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (pictureMsgClickListener != null) {
                MessageInfo messageInfo = getItem(position);
                pictureMsgClickListener.onPictureClick(messageInfo);
            }
        }
    }

    private class OnPictureLongClickListener implements View.OnLongClickListener {
        private int position;

        public OnPictureLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (pictureMsgClickListener != null) {
                MessageInfo messageInfo = getItem(position);
                pictureMsgClickListener.onPictureLongClick(messageInfo);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    private class OnDownloadClickListener implements View.OnClickListener {
        private int position;

        public OnDownloadClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (pictureMsgClickListener != null) {
                MessageInfo messageInfo = getItem(position);
                pictureMsgClickListener.onDownloadClick(messageInfo);
            }
        }
    }
}
