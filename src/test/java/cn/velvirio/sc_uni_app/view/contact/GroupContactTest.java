package cn.velvirio.sc_uni_app.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.view.msg.ChoseMemActivity;
import cn.velvirio.standin.PlatformServer;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.manager.MessageDaoManager;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.SendState;

/**
 * Contacts and groups (jobs 14, 57, 60, 61): from the calls tab's contacts page the synced talk
 * group lists, its detail shows both members from the directory and opens the group's chat (a text
 * goes out in it); a
 * member opens the contact's card, whose message button opens the chat with them. A member the
 * platform adds later arrives over the push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupContactTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void groupToMembersToContact() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the SIP account is made 500 ms after login
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        GroupDetailActivity group = openGroup(main);
        assertEquals("演示对讲组", ((TextView) group.findViewById(R.id.name_label)).getText().toString());
        RecyclerView members = group.findViewById(R.id.recyclerView);
        assertTrue("members", LoopbackRun.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2));
        LoopbackRun.tap(group.findViewById(R.id.tv_group_message), "发消息");
        Intent talk = Shadows.shadowOf(group).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), talk.getComponent().getClassName());
        // the group's chat: a text goes out in the dispatch group's conversation
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        ChatRoomActivity groupChat = Robolectric.buildActivity(ChatRoomActivity.class, talk).setup().get();
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        assertTrue("group conversation", LoopbackRun.await(() -> dao.getConversation(1, PlatformServer.DEMO_GROUP_ID) != null));
        ((EditText) groupChat.findViewById(R.id.message)).setText("集合");
        LoopbackRun.tap(groupChat.findViewById(R.id.send_button), "发送");
        assertTrue("sent in the group", LoopbackRun.await(() -> {
            for (MessageInfo m : dao.pageMessageInfo(dao.getConversation(1, PlatformServer.DEMO_GROUP_ID).getId(), null, null, 20)) {
                if ("集合".equals(m.getMessage()) && m.getSendState() == SendState.STATE_SEND_SUCCESS) return true;
            }
            return false;
        }));

        View demo2 = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if ("演示二".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) demo2 = row;
        }
        LoopbackRun.tapShown(demo2, "演示二");
        Intent card = Shadows.shadowOf(group).getNextStartedActivity();
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, card).setup().get();
        assertEquals("演示二", ((TextView) contact.findViewById(R.id.tv_name)).getText().toString());
        LoopbackRun.tapShown(contact.findViewById(R.id.ll_message), "发消息");
        Intent chat = Shadows.shadowOf(contact).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void mentionTypedMidTextTakesTheTriggersPlace() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        GroupDetailActivity group = openGroup(main);
        LoopbackRun.tap(group.findViewById(R.id.tv_group_message), "发消息");
        assertTrue("IM connected", LoopbackRun.await(() -> SipManager.getInstance().getMessageManager().isConnect()));
        ChatRoomActivity groupChat = Robolectric.buildActivity(ChatRoomActivity.class, Shadows.shadowOf(group).getNextStartedActivity()).setup().get();
        MessageDaoManager dao = SipManager.getInstance().getMessageManager().getDaoManager();
        assertTrue("group conversation", LoopbackRun.await(() -> dao.getConversation(1, PlatformServer.DEMO_GROUP_ID) != null));
        // @ typed between the words, and demo2 picked for it
        EditText text = groupChat.findViewById(R.id.message);
        text.setText("集合到东门");
        text.setSelection(2);
        text.getText().insert(2, "@");
        // every start is recorded here, the chat's own too, and the picker opens once the members are in
        ShadowActivity.IntentForResult pick = null;
        for (int i = 0; i < 200 && (pick == null || pick.intent.getComponent() == null
                || !ChoseMemActivity.class.getName().equals(pick.intent.getComponent().getClassName())); i++) {
            ShadowLooper.idleMainLooper();
            pick = Shadows.shadowOf(groupChat).getNextStartedActivityForResult();
            if (pick == null) Thread.sleep(50);
        }
        ChoseMemActivity chose = Robolectric.buildActivity(ChoseMemActivity.class, pick.intent).setup().get();
        RecyclerView members = chose.findViewById(R.id.lv_chose_mem);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if ("演示二".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) LoopbackRun.tapShown(row, "演示二");
        }
        Shadows.shadowOf(groupChat).receiveResult(pick.intent, Shadows.shadowOf(chose).getResultCode(), Shadows.shadowOf(chose).getResultIntent());
        assertEquals("集合@演示二 到东门", text.getText().toString());
    }

    @Test
    public void memberAddedLaterArrivesOverThePush() throws Exception {
        run.openMain(run.login());
        assertTrue("push connected", LoopbackRun.await(() -> PahoHepler.getInstance().isConnect()));
        ContactManager contacts = ContactManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("directory", LoopbackRun.await(() -> contacts.getOrgMemberByAllTel("8002") != null));
        // the push is not kept for later: the member is added once the client's subscription is in place
        assertTrue("push subscribed", LoopbackRun.await(() -> run.subscribed("/1/velvirio_core/dataChange/orgMember")));
        PlatformServer.Account demo3 = run.platform().addAccount("demo3", "123456", "演示三", "8003", "8003pwd");
        assertTrue("new member", LoopbackRun.await(() -> contacts.getOrgMemberById(demo3.orgMemberId) != null));
        assertEquals("演示三", contacts.getOrgMemberById(demo3.orgMemberId).getMemName());
    }

    @Test
    public void memberRenamedIsFoundByNumberUnderTheNewName() throws Exception {
        run.openMain(run.login());
        ContactManager contacts = ContactManager.getInstance(RuntimeEnvironment.getApplication());
        PlatformServer.Account demo2 = run.platform().account("demo2");
        assertTrue("directory", LoopbackRun.await(() -> contacts.getOrgMemberByAllTel(demo2.mobile) != null));
        // the platform's new copy of demo2: renamed, the numbers unchanged
        OrgMember renamed = new Gson().fromJson(new Gson().toJson(contacts.getOrgMemberByAllTel(demo2.mobile)), OrgMember.class);
        renamed.setMemName("演示二号");
        contacts.getOrgMemberManager().updateSilence(renamed);
        assertEquals("演示二号", contacts.getOrgMemberByAllTel(demo2.mobile).getMemName());
    }

    @Test
    public void ordinaryCallWithoutCallPermissionStartsNoCall() throws Exception {
        // the phone's address book holds one contact with a mobile number; the call permission is not granted
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        main.findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(main.findViewById(R.id.rb_contact), "联系人");
        ShadowLooper.idleMainLooper();
        LoopbackRun.tapShown(main.findViewById(R.id.ll_private), "个人通讯录");
        ContactPrivateActivity book = Robolectric.buildActivity(ContactPrivateActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("contact listed", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(book.getWindow().getDecorView(), R.id.listView), "张三")));
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class,
                Shadows.shadowOf(book).getNextStartedActivity()).setup().get();
        assertTrue("mobile row", LoopbackRun.tapRow(contact.findViewById(R.id.listView), "手机"));
        ShadowLooper.idleMainLooper();
        assertTrue("ordinary call offered", LoopbackRun.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), "普通电话拨打"));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse("a call started without the permission", started != null && Intent.ACTION_CALL.equals(started.getAction()));
        assertEquals("没有拨打电话的权限", ShadowToast.getTextOfLatestToast());
    }

    /** The device's address book: one contact, 张三, with the mobile number 13800138000. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection != null ? projection : new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY});
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor.RowBuilder row = rows.newRow();
                row.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 7L);
                row.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "张三");
                row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, "138 0013 8000");
                row.add(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, "zhang san");
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** From the main screen: 通话, 联系人, 群组, and the one group listed there. */
    private static GroupDetailActivity openGroup(VelvirioActivity main) throws Exception {
        main.findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(main.findViewById(R.id.rb_contact), "联系人");
        ShadowLooper.idleMainLooper();
        LoopbackRun.tapShown(main.findViewById(R.id.ll_group), "群组");
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), open.getComponent().getClassName());
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, open).setup().get();
        ListView list = groups.findViewById(R.id.listView);
        assertTrue("groups listed", LoopbackRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
    }
}
