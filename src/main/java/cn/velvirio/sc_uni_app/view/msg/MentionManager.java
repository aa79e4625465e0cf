/*
 * Tracks, per conversation id, the first received message that mentions the current user or
 * everyone, in a static map shared across the process, and builds a highlighted prefix for such
 * previews. setMentionInfo records entries, getMentionMsg and isMentioned read them, and
 * removeMentionMsg clears one.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;

import cn.velvirio.sc_uni_app.vo.DataModel;

import velvirio.cn.message.model.MessageInfo;

public class MentionManager {
    private static LongSparseArray<MessageInfo> recvMentionList = new LongSparseArray();

    public MentionManager() {
    }

    /**
     * Prepends the fixed mention marker and colours its six characters, indices 0 to 6, red.
     */
    public static SpannableString addMentionHead(String message) {
        String head = "[有人@我]";
        String text = head + message;
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(200, 0, 0));
        spannableString.setSpan(foregroundColorSpan, 0, 6, 33);
        return spannableString;
    }

    public static void setMentionInfo(Long conversationId, MessageInfo messageInfo) {
        // Matches the message text against mention markup built with the current user id, and with
        // id 0 for a mention of everyone. Only the first matching message per conversation is
        // kept; later ones are ignored until removeMentionMsg clears the entry.
        String mentionMe = String.format("@（{\"accId\":%s,\"name\":", DataModel.getUserId());
        String mentionAll = String.format("@（{\"accId\":%s,\"name\":", 0);
        if (messageInfo.getMessage().contains(mentionMe) || messageInfo.getMessage().contains(mentionAll)) {
            MessageInfo msg = recvMentionList.get(conversationId);
            if (msg == null) {
                recvMentionList.append(conversationId, messageInfo);
            }
        }

    }

    public static MessageInfo getMentionMsg(Long conversationId) {
        return conversationId == null ? null : recvMentionList.get(conversationId);
    }

    public static void removeMentionMsg(Long conversationId) {
        recvMentionList.remove(conversationId);
    }

    public static boolean isMentioned(Long conversationId) {
        return recvMentionList.get(conversationId) != null;
    }
}
