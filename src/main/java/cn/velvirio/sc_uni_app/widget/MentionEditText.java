/*
 * Chat input that keeps @-mentions as single coloured spans and rewrites them into a structured
 * form when the message is sent. setMemInfo stores a name in showMap, mapping the display text
 * "@name " to its send text, and insertMention inserts that display text under a
 * ForegroundColorSpan. After every edit, onTextChanged rebuilds mRangeArrayList from those spans.
 * onSelectionChanged keeps the cursor from resting inside a mention, and HackInputConnection makes
 * backspace first select a whole mention and delete it only on the next press. getSendMsg replaces
 * each display text still present with its send text, and clear resets both the map and the
 * ranges.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊文本框
 */
public class MentionEditText extends ClearEditText {

    public static final String TAG = MentionEditText.class.getName();
    /**
     * True from the backspace that selected a whole mention until the next key that deletes it; it
     * is reset when no mention covers the selection or the cursor sits at a mention's end.
     */
    private boolean mIsSelected;

    /**
     * 存放文本中每个@内容的范围
     */

    private List<Range> mRangeArrayList = new ArrayList<>();
    /**
     * The mention range selected by the first backspace; onSelectionChanged ignores a selection
     * equal to it, so that selection is not snapped again.
     */
    private Range mLastSelectedRange;
    Map<String, String> showMap = new HashMap<>();

    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttr) {
        // Wraps the keyboard's connection with mutable set to true, so deletes from the input
        // method reach the mention-aware sendKeyEvent below.
        return new HackInputConnection(super.onCreateInputConnection(outAttr), true, this);
    }

    /**
     * 获取在这个范围内的MentionString
     */
    private Range getRangeOfClosestMentionString(int start, int end) {
        if (mRangeArrayList == null) {
            return null;
        }
        // Returns the first range that covers [start, end] with inclusive ends, so a cursor
        // exactly at a mention's start or end also matches.
        for (Range range : mRangeArrayList) {
            if (range.contains(start, end)) {
                return range;
            }
        }
        return null;
    }

    /**
     * 该范围内存在MentionString, 去除MentionString后会包含MentionString（两端相交且不相等）
     */
    private Range getRangeOfNearbyMentionString(int start, int end) {

        if (mRangeArrayList == null) {
            return null;
        }
        // Matches when either end of the selection lies strictly inside the range; a cursor
        // exactly at from or to does not count, which lets the cursor rest just before or after a
        // mention.
        for (Range range : mRangeArrayList) {
            if (range.isWrappedBy(start, end))
                return range;
        }
        return null;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Ranges are rebuilt from scratch after every change, from the ForegroundColorSpans still
        // in the text, so offsets shifted by typing stay correct and deleted mentions drop out.
        // Any other ForegroundColorSpan in the text is also treated as a mention.
        if (mRangeArrayList != null) {
            mRangeArrayList.clear();
        }
        //当文字改变时清空rangeArrayList

        //存放仍存在的@内容范围
        Editable content = getText();
        int len = content.length();
        ForegroundColorSpan[] spans = content.getSpans(0, len, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            int st = content.getSpanStart(span);
            int ed = content.getSpanEnd(span);
            mRangeArrayList.add(new Range(st, ed));
        }
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // If we select the same range over again, ignore
        if (mLastSelectedRange != null) {
            if (mLastSelectedRange.isEqual(selStart, selEnd)) {
                return;
            }
        }
        // Get the closest range to the selection
        Range closest = getRangeOfClosestMentionString(selStart, selEnd);
        if (closest != null) {
            // A cursor at the end of a mention means the selection made by backspace is gone, so
            // the next backspace starts a new two-step delete.
            if (closest.to == selEnd) {//光标在群通知行的尾部时，重置mIsSelected
                mIsSelected = false;
            }
        }
        Range touchedMentionRange = getRangeOfNearbyMentionString(selStart, selEnd);
        // If we didn't hit a mention, ignore
        if (touchedMentionRange == null) {
            return;
        }

        // If there is no selection length, we are just putting the cursor in somewhere
        // Then, just make sure it isn't in an invalid position (within a mention string)
        // However, if there IS a selection length, we are selecting text to copy presumably
        // So we should expand the selection around the mention
        if (selStart == selEnd) {//光标选定在同一位置时
            // A bare cursor inside a mention is moved to the nearer edge; getAnchorPosition holds
            // the rule.
            setSelection(touchedMentionRange.getAnchorPosition(selStart));
        } else {
            // Otherwise, we are probably trying to highlight something. So we will just expand
            // the selection to include the entire mention but still allow them to select highlight
            // Some extra text if they please.
            if (selEnd < touchedMentionRange.to) {
                // Only add onto the end if it didn't exceed the mention's length till now
                setSelection(selStart, touchedMentionRange.to);
            }
            // A selection that cuts into a mention is widened: an end inside it is pushed out to
            // to, and a start inside it is pulled back to from.
            if (selStart > touchedMentionRange.from) {
                // Only add onto the start if it didn't exceed the mention's length so far
                setSelection(touchedMentionRange.from, selEnd);
            }
        }
    }
    //发送的时候字符串替换
    public String getSendMsg() {
        // Collects the text under every coloured span, then replaces each piece that has a showMap
        // entry; String.replace swaps every occurrence. With the entry from the example in
        // setSendInfo, "@abc hello" becomes the send value followed by "hello". Text with no map
        // entry is sent as typed.
        String msg = "";
        Editable editable = getText();
        String oriMessage = editable.toString();
        Log.i(TAG, "onSendButtonClicked: oriMessage = " + oriMessage);
        msg = oriMessage;
        ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        //获取全部的at 值
        List<String> keyList = new ArrayList<>();
        if (spans != null) {
            for (ForegroundColorSpan span : spans) {
                String key = editable.subSequence(editable.getSpanStart(span), editable.getSpanEnd(span)).toString();
                Log.i(TAG, "onSendButtonClicked: name = " + key);
                keyList.add(key);
            }
        } else {
            Log.i(TAG, "onSendButtonClicked: spans = null");
        }

        for (String key : keyList) {
            if (showMap.get(key) != null) {
                Log.i(TAG, "onSendButtonClicked:  showMap.get(name) != null ");
                msg = msg.replace(key, showMap.get(key));
            }
        }
        return msg;
    }

    private String setSendInfo(long accountId, String name) {
        // Example: accountId 7 and name abc give the key "@abc " and the value
        // "@（{"accId":7,"name":"abc"}） ". Returns null when the key already exists, and setMemInfo
        // then inserts nothing.
        String value = String.format("@（{\"accId\":%s,\"name\":\"%s\"}） ", accountId, name);
        String key = "@" + name + " ";
        if (showMap.get(key) != null) {
            Log.i(TAG, "setSendInfo: showMap1" + showMap.get(key));
            return null;
        } else {
            showMap.put(key, value);
            Log.i(TAG, "setSendInfo: showMap2" + showMap.get(key));
            return key;
        }
    }

    @Override
    public void clear() {
        // Empties showMap as well as the text, so mentions from a sent message are not substituted
        // into the next one.
        showMap.clear();
        mRangeArrayList.clear();
        this.setText("");
    }

    /**
     * Intercepts deletes from the input method to apply the two-step mention delete; every other
     * key and action goes straight to the wrapped connection.
     */
    private class HackInputConnection extends InputConnectionWrapper {

        private EditText editText;
        /**
         * @param target  The InputConnection to be point.
         * @param mutable if true, the wrapper can be used to edit the editable.
         *                if false, the wrapper doesn't allow the editable to be modified.
         */
        HackInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }  //HackInputConnection

        @Override
        public boolean sendKeyEvent(KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    Log.i(TAG, "sendKeyEvent  selection: start=" + start + ", end=" + end);
                    // Special handling applies only when a mention covers the whole selection;
                    // otherwise the flag is cleared and the key is passed on.
                    Range mRange = getRangeOfClosestMentionString(start, end);
                    if (mRange == null) {
                        mIsSelected = false;
                        return super.sendKeyEvent(event);
                    }
                    // First backspace: unless the cursor is at the mention's start, where a delete
                    // would remove the text before it, the whole mention is selected through the
                    // wrapped connection and the key is consumed. Example: for a mention at 5..10
                    // with the cursor at 10, the first press selects 5..10 and deletes nothing.
                    if (!mIsSelected && start != mRange.from) {
                        //如果光标不在开头，并且没有被选中
                        mIsSelected = true;
                        mLastSelectedRange = mRange;
                        this.setSelection(mRange.to, mRange.from);
                        return true;
                    } else {
                        // Second backspace, or cursor at the mention's start: the flag is cleared
                        // and the key is passed on, which deletes the selection.
                        mIsSelected = false;
                        //删除群通知行
                        for (Range range : mRangeArrayList) {
                            // The matched range's characters form the same "@name " key that
                            // setSendInfo stored, so removing that key drops the name's send
                            // substitution and lets it be registered again.
                            if (start != end && range.from >= Math.min(start, end) && range.to <= Math.max(start, end)) {
                                String name = editText.getText().toString().substring(range.from, range.to);
                                showMap.remove(name);
                            }
                        }
                        return super.sendKeyEvent(event);
                    }
                } else {
                    return super.sendKeyEvent(event);
                }
            } else {
                return super.sendKeyEvent(event);

            }
        }  //sendKeyEvent

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character delete before the cursor is turned into a DEL down/up pair, so it
            // goes through the mention logic in sendKeyEvent. The result is true only if both
            // events were handled.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }  //deleteSurroundingText
    }  //HackInputConnection

    /**
     * 内部类：群通知内容的范围
     */
    private class Range {
        /**
         * Span offsets at the last rebuild; to is exclusive, one past the mention's last
         * character.
         */
        int from;
        int to;

        Range(int from, int to) {
            this.from = from;
            this.to = to;
        }

        boolean isWrappedBy(int start, int end) {
            return (start > from && start < to) || (end > from && end < to);
        }

        boolean contains(int start, int end) {
            return from <= start && to >= end;
        }

        /**
         * Accepts the ends in either order, matching the reversed (to, from) selection that
         * sendKeyEvent makes.
         */
        boolean isEqual(int start, int end) {
            return (from == start && to == end) || (from == end && to == start);
        }

        int getAnchorPosition(int cursorPos) {
            // Moves the cursor to the nearer edge, with ties going to the end. For range 10..16,
            // cursor 12 gives 2-4 < 0, so 10; cursor 13 gives 3-3 = 0, so 16.
            return (cursorPos - from) - (to - cursorPos) < 0 ? from : to;
        }
    }  //Range

    /**
     * Always deletes the character just before the cursor (the trigger) before inserting, even when
     * the name is already registered and nothing is inserted. The cursor must not be at the start,
     * because the delete range is computed from its position. A new mention is inserted in red at
     * the cursor.
     */
    public void setMemInfo(long accId, String name) {
        String s = setSendInfo(accId, name);
        int len = this.getSelectionStart();
        this.getText().delete(len - 1, len);
        if (s == null) {
            return;
        }
        insertMention(s, Color.RED);
    }

    /**
     * 将@item显示为带颜色的文本
     */
    public void insertMention(String atItem, int color) {
        SpannableString spannableString = new SpannableString(atItem);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span, so that text
        // is neither coloured nor counted in the mention's range.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int selectionStart = this.getSelectionStart();
        getText().insert(selectionStart, spannableString);
    }

}
