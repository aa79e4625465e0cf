package cn.velvirio.sc_uni_app.view.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.jaldevel.sc_sip.SipContext;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.common.activity.FileSelectActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.msg.list.ChatRoomListAdapter;
import cn.velvirio.standin.PlatformServer;
import velvirio.cn.message.manager.MessageDaoManager;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.FileTransState;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.SendState;
import velvirio.cn.message.utils.MediaFileUtils;

/**
 * Chat (jobs 15, 64, 65, 66): on the messages tab demo1 starts a conversation with demo2 picked in
 * the member picker, sends a text and a file chosen in the file picker; demo2's text and file come
 * back over the push and the file downloads; the conversation's info opens its message record.
 * A chat with two members picked is a group chat its maker can rename and disband (job 69); in it
 * a notice is published and commented on (job 72).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatRoomTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void sendAndReceiveTextAndFile() throws Exception {
        VelvirioActivity main = signedIn();
        assertTrue("push connected", LoopbackRun.await(() -> PahoHepler.getInstance().isConnect()));
        PlatformServer.Account demo2 = run.platform().account("demo2");
        // new conversation: the member picker, its department, demo2, confirm
        SelectMemberActivity picker = picked(main, demo2.showname);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // the picker closes once the member's account has come
        assertTrue("picked", LoopbackRun.await(() -> {
            picker.findViewById(R.id.btn_add).performClick();
            return picker.isFinishing();
        }));
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        Intent[] open = new Intent[1];
        assertTrue("chat opened", LoopbackRun.await(() -> (open[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                && open[0].getComponent() != null && ChatRoomActivity.class.getName().equals(open[0].getComponent().getClassName())));
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, open[0]).setup().get();
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        long[] convr = new long[1];
        assertTrue("conversation", LoopbackRun.await(() -> (convr[0] = conversationWithDemo2(dao, demo2)) != 0));

        ShadowLooper.idleMainLooper();
        assertTrue("the messages get the height left", chat.findViewById(R.id.listView).getHeight() > 0);
        ((EditText) chat.findViewById(R.id.message)).setText("你好 8002");
        LoopbackRun.tap(chat.findViewById(R.id.send_button), "发送");
        assertTrue("text sent", LoopbackRun.await(() -> find(dao, convr[0], m -> "你好 8002".equals(m.getMessage())
                && m.getSendState() == SendState.STATE_SEND_SUCCESS && m.getServerId() != null) != null));
        assertTrue("shown as sent", LoopbackRun.await(() -> shownAsSent(chat, "你好 8002")));

        // a file from the picker's own folder (where the user's message files are kept)
        File file = new File(MediaFileUtils.getDownloadFileDir(RuntimeEnvironment.getApplication()), "report.txt");
        Files.write(file.toPath(), "weekly report".getBytes(StandardCharsets.UTF_8));
        LoopbackRun.tap(chat.findViewById(R.id.more_medias_button), "更多");
        LoopbackRun.tapShown(chat.findViewById(R.id.img_btn_update_file), "文件");
        ShadowActivity.IntentForResult files = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        while (files.intent.getComponent() == null) files = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        FileSelectActivity filePicker = Robolectric.buildActivity(FileSelectActivity.class, files.intent).setup().get();
        assertTrue(LoopbackRun.tapRow(filePicker.findViewById(R.id.listView), "report.txt"));
        LoopbackRun.tap(filePicker.findViewById(R.id.tv_confirm), "发送(1/10)");
        Shadows.shadowOf(chat).receiveResult(files.intent, Shadows.shadowOf(filePicker).getResultCode(), Shadows.shadowOf(filePicker).getResultIntent());
        assertTrue("file sent", LoopbackRun.await(() -> find(dao, convr[0], m -> m.getType() == MessageType.TYPE_OTHER_FILE
                && m.getSendState() == SendState.STATE_SEND_SUCCESS) != null));

        // demo2 answers with a text and a file; both come to demo1 over the push
        run.platform().messages.send(demo2, convr[0], MessageType.TYPE_TEXT.getId(), "收到", null, 0);
        run.platform().messages.sendFile(demo2, convr[0], MessageType.TYPE_OTHER_FILE.getId(), "reply.txt",
                "reply body".getBytes(StandardCharsets.UTF_8));
        Predicate<MessageInfo> reply = m -> m.getSenderId() == demo2.userId && m.getType() == MessageType.TYPE_OTHER_FILE;
        assertTrue("received", LoopbackRun.await(() -> find(dao, convr[0], reply) != null));
        assertNotNull(find(dao, convr[0], m -> "收到".equals(m.getMessage()) && m.getSenderId() == demo2.userId));
        String uuid = find(dao, convr[0], reply).getUuid();
        assertEquals("reply.txt", dao.getMessageFileByUUID(uuid).getFileName());
        SipManager.getInstance().getMessageManager().messageFileDownloadAgain(uuid);
        assertTrue("downloaded", LoopbackRun.await(() ->
                dao.getMessageFileByUUID(uuid).getFileTransState() == FileTransState.STATE_DOWNLOAD_DONE));
        MessageFile got = dao.getMessageFileByUUID(uuid);
        assertArrayEquals("reply body".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(got.getFileLocalPath()).toPath()));
        // a file without an extension, its name taken in the folder, is kept under a numbered name
        Files.write(new File(MediaFileUtils.getDownloadFileDir(RuntimeEnvironment.getApplication()), "notes").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        run.platform().messages.sendFile(demo2, convr[0], MessageType.TYPE_OTHER_FILE.getId(), "notes", "new".getBytes(StandardCharsets.UTF_8));
        MessageFile[] notes = new MessageFile[1];
        assertTrue("notes received", LoopbackRun.await(() -> find(dao, convr[0], m -> reply.test(m)
                && (notes[0] = dao.getMessageFileByUUID(m.getUuid())) != null && "notes".equals(notes[0].getFileName())) != null));
        assertEquals("notes(1)", new File(notes[0].getFileLocalPath()).getName());

        // the conversation's info: its message record
        LoopbackRun.tapShown(chat.findViewById(R.id.btn_info), "会话信息");
        MsgInfoActivity info = Robolectric.buildActivity(MsgInfoActivity.class, Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        // a one-to-one chat can be neither left nor disbanded
        assertEquals(View.GONE, info.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_disband).getVisibility());
        LoopbackRun.tapShown(info.findViewById(R.id.ll_message_record), "聊天记录");
        assertEquals(ConversationMsgRecordActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupChatStartedRenamedAndDisbanded() throws Exception {
        PlatformServer.Account demo3 = run.platform().addAccount("demo3", "123456", "演示三", "8003", "8003pwd");
        VelvirioActivity main = signedIn();
        PlatformServer.Account demo2 = run.platform().account("demo2");
        // new conversation with two members picked
        SelectMemberActivity picker = picked(main, demo2.showname, demo3.showname);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertTrue("picked", LoopbackRun.await(() -> {
            picker.findViewById(R.id.btn_add).performClick();
            return picker.isFinishing();
        }));
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        Intent[] open = new Intent[1];
        assertTrue("group chat opened", LoopbackRun.await(() -> (open[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                && open[0].getComponent() != null && ChatRoomActivity.class.getName().equals(open[0].getComponent().getClassName())));
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, open[0]).setup().get();
        ((EditText) chat.findViewById(R.id.message)).setText("大家好");
        LoopbackRun.tap(chat.findViewById(R.id.send_button), "发送");
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        long[] group = new long[1];
        assertTrue("text sent", LoopbackRun.await(() -> (group[0] = sentIn(dao, "大家好")) != 0));

        // its maker may rename it, and disband it, not leave it
        LoopbackRun.tapShown(chat.findViewById(R.id.btn_info), "会话信息");
        MsgInfoActivity info = Robolectric.buildActivity(MsgInfoActivity.class, Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue("members", LoopbackRun.await(() -> info.findViewById(R.id.btn_disband).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, info.findViewById(R.id.btn_exit).getVisibility());
        LoopbackRun.tapShown(info.findViewById(R.id.ll_conversation_name), "会话名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_input)).setText("巡逻群");
        LoopbackRun.tap(rename.findViewById(R.id.tv_confirm), "确定");
        TextView name = info.findViewById(R.id.tv_conversation_name);
        assertTrue("renamed: " + name.getText(), LoopbackRun.await(() -> "巡逻群".contentEquals(name.getText())));
        assertEquals("巡逻群", dao.getConversation(group[0]).getName());
        // a notice: published from the chat's 会话公告, listed, opened and commented on
        LoopbackRun.tapShown(info.findViewById(R.id.ll_conversation_notice), "会话公告");
        NoticeRecordListActivity notices = Robolectric.buildActivity(NoticeRecordListActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) notices.findViewById(R.id.et_title)).setText("今晚巡逻");
        ((EditText) notices.findViewById(R.id.et_input)).setText("八点在东门集合");
        LoopbackRun.tap(notices.findViewById(R.id.img_send), "发布公告");
        assertTrue("notice listed", LoopbackRun.await(() -> LoopbackRun.tapRow(notices.findViewById(R.id.listView), "今晚巡逻")));
        NoticeDetailActivity notice = Robolectric.buildActivity(NoticeDetailActivity.class, Shadows.shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("八点在东门集合", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        ((EditText) notice.findViewById(R.id.et_input)).setText("收到，准时到");
        long before = System.currentTimeMillis();
        LoopbackRun.tap(notice.findViewById(R.id.img_send), "发送评论");
        assertTrue("comment shown", LoopbackRun.await(() -> LoopbackRun.tapRow(notice.findViewById(R.id.listView), "收到，准时到")));
        // its time: the minute the stand-in stored it in, between the tap and the row shown
        long after = System.currentTimeMillis();
        ListView comments = notice.findViewById(R.id.listView);
        String time = ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comment_time)).getText().toString();
        assertTrue("comment time: " + time, time.equals(DateUtils.formatDetail2(new Date(before))) || time.equals(DateUtils.formatDetail2(new Date(after))));
        LoopbackRun.tap(info.findViewById(R.id.btn_disband), "解散会话");
        assertTrue("disbanded", LoopbackRun.await(() -> dao.getConversation(group[0]) == null));
    }

    @Test
    public void memberTakenOffThePickedListIsLeftOut() throws Exception {
        PlatformServer.Account demo3 = run.platform().addAccount("demo3", "123456", "演示三", "8003", "8003pwd");
        VelvirioActivity main = signedIn();
        PlatformServer.Account demo2 = run.platform().account("demo2");
        SelectMemberActivity picker = picked(main, demo2.showname, demo3.showname);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        ListView picked = picker.findViewById(R.id.lv_selected);
        assertTrue("both picked", LoopbackRun.await(() -> picked.getAdapter().getCount() == 2));
        // demo3 is taken off the picked list before confirming
        LoopbackRun.tap(picker.findViewById(R.id.tv_choose), picker.getString(R.string.meeting_added_count, 2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View off = null;
        for (int i = 0; i < picked.getChildCount(); i++) {
            View row = picked.getChildAt(i);
            if (demo3.showname.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) off = row.findViewById(R.id.imageButton);
        }
        LoopbackRun.tapShown(off, demo3.showname);
        LoopbackRun.tap(picker.findViewById(R.id.btn_add), picker.getString(R.string.confirm));
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // the chat is demo1's with demo2 alone
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        assertTrue("chat with demo2", LoopbackRun.await(() -> conversationWithDemo2(dao, demo2) != 0));
    }

    @Test
    public void sharedTextGoesOutOnce() throws Exception {
        run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        assertTrue("push connected", LoopbackRun.await(() -> PahoHepler.getInstance().isConnect()));
        PlatformServer.Account demo1 = run.platform().account("demo1"), demo2 = run.platform().account("demo2");
        assertTrue("push subscribed", LoopbackRun.await(() -> run.subscribed("/SCAppMsg/msg/member/" + demo1.userId + "/txtMsg")));
        long convr = run.platform().messages.single(demo1, demo2);
        run.platform().messages.send(demo2, convr, MessageType.TYPE_TEXT.getId(), "在吗", null, 0);
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        assertTrue("conversation", LoopbackRun.await(() -> dao.getConversation(convr) != null, 600));
        // another app shares a text, and demo2's chat is picked for it
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "会议纪要");
        ShareToChatRoomActivity share = Robolectric.buildActivity(ShareToChatRoomActivity.class, send).setup().get();
        assertTrue("chat listed", LoopbackRun.await(() -> LoopbackRun.tapRow(share.findViewById(R.id.listView), demo2.showname)));
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm), "确定");
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, Shadows.shadowOf(share).getNextStartedActivity()).setup().get();
        assertTrue("shared", LoopbackRun.await(() -> find(dao, convr, m -> "会议纪要".equals(m.getMessage())
                && m.getSendState() == SendState.STATE_SEND_SUCCESS) != null));
        // the user pulls the chat down for older messages: the text is not sent again
        ListView rows = chat.findViewById(R.id.listView);
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertFalse("sent again", LoopbackRun.await(() -> dao.pageMessageInfo(convr, null, null, 20).stream()
                .filter(m -> "会议纪要".equals(m.getMessage())).count() > 1, 40));
    }

    @Test
    public void conversationMadeByAnotherIsLoaded() throws Exception {
        run.openMain(run.login());
        PlatformServer.Account demo1 = run.platform().account("demo1"), demo2 = run.platform().account("demo2");
        assertTrue("push subscribed", LoopbackRun.await(() -> run.subscribed("/velvirio-app-msg/conversation/" + demo1.userId)));
        // demo2 starts a chat with demo1, and the platform tells both of the new conversation
        long convr = run.platform().messages.single(demo2, demo1);
        run.platform().messages.push.publish("/velvirio-app-msg/conversation/" + demo1.userId, "{\"type\":\"conversation\",\"data\":"
                + "{\"conversationId\":" + convr + ",\"type\":0,\"accIds\":[" + demo2.userId + "," + demo1.userId + "]}}");
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        assertTrue("conversation", LoopbackRun.await(() -> dao.getConversation(convr) != null));
    }

    @Test
    public void newMessageIsNotifiedOnAChannel() throws Exception {
        run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        PlatformServer.Account demo1 = run.platform().account("demo1"), demo2 = run.platform().account("demo2");
        assertTrue("push subscribed", LoopbackRun.await(() -> run.subscribed("/SCAppMsg/msg/member/" + demo1.userId + "/txtMsg")));
        long convr = run.platform().messages.single(demo1, demo2);
        run.platform().messages.send(demo2, convr, MessageType.TYPE_TEXT.getId(), "在吗", null, 0);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue("notified", LoopbackRun.await(() -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty()));
        // from Android 8 the system drops a notification whose channel it does not know
        String channel = Shadows.shadowOf(nm).getAllNotifications().get(0).getChannelId();
        assertTrue("channel " + channel, channel != null && nm.getNotificationChannel(channel) != null);
    }

    /** A received image whose thumbnail is still coming shows the spinner, not the error icon and its re-download tap. */
    @Test
    public void imageStillDownloadingShowsTheSpinner() throws Exception {
        run.openMain(run.login());
        MessageInfo image = new MessageInfo();
        image.setType(MessageType.TYPE_IMAGE);
        image.setTimestamp(System.currentTimeMillis());
        image.setSenderName("演示二");
        MessageFile file = new MessageFile();
        file.setThumbDownloadState(FileTransState.STATE_DOWNLOADING);
        image.setFile(file);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = new ChatRoomListAdapter(list.getContext(), Collections.singletonList(image)).getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_error).getVisibility());
    }

    /** A remark with "&", "=", "#" and spaces goes into the upload's address whole, adding no parameter of its own. */
    @Test
    public void remarkGoesIntoTheUploadWhole() {
        SipManager.sipContext = new SipContext(RuntimeEnvironment.getApplication()); // the run's end reads the SDK's settings
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("msg", "a&type=4 #1");
        Uri url = Uri.parse(MessageManager.buildURL("http://127.0.0.1/", "/message/uploadFileSendMsg", params));
        assertEquals("a&type=4 #1", url.getQueryParameter("msg"));
        assertEquals(Collections.singletonList("0"), url.getQueryParameters("type"));
    }

    /** Signs demo1 in and waits for the SIP account and the IM link; the app may use storage, mic and camera. */
    private VelvirioActivity signedIn() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the SIP account is made 500 ms after login
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return main;
    }

    /** Taps 发起会话 and, in the member picker it opens, 演示部门 and then each named member. */
    private static SelectMemberActivity picked(VelvirioActivity main, String... names) throws Exception {
        LoopbackRun.tap(main.findViewById(R.id.img_btn_create), "发起会话");
        SelectMemberActivity picker = Robolectric.buildActivity(SelectMemberActivity.class,
                Shadows.shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        View pages = picker.findViewById(R.id.pager);
        assertTrue("department", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示部门")));
        for (String name : names) {
            assertTrue("member " + name, LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), name)));
        }
        return picker;
    }

    /** The group chat the text went out in, or 0. */
    private static long sentIn(MessageDaoManager dao, String text) {
        for (velvirio.cn.message.model.Conversation c : dao.getConversations(null)) {
            if (c.getGroupChat() == 1 && find(dao, c.getId(), m -> text.equals(m.getMessage())
                    && m.getSendState() == SendState.STATE_SEND_SUCCESS) != null) return c.getId();
        }
        return 0;
    }

    /** The chat's own list shows the row: the store tells the open screen of the new message and of the server's answer. */
    private static boolean shownAsSent(ChatRoomActivity chat, String text) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof MessageInfo && text.equals(((MessageInfo) row).getMessage())) {
                return ((MessageInfo) row).getSendState() == SendState.STATE_SEND_SUCCESS;
            }
        }
        return false;
    }

    private static long conversationWithDemo2(MessageDaoManager dao, PlatformServer.Account demo2) {
        velvirio.cn.message.model.Conversation c = dao.getConversation(0, demo2.orgMemberId);
        return c == null ? 0 : c.getId();
    }

    private static MessageInfo find(MessageDaoManager dao, long convr, Predicate<MessageInfo> which) {
        for (MessageInfo m : dao.pageMessageInfo(convr, null, null, 20)) {
            if (which.test(m)) return m;
        }
        return null;
    }
}
