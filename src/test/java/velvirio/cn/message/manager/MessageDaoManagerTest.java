package velvirio.cn.message.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.SendState;

/** The local message store of one account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDaoManagerTest {

    private MessageDaoManager store;

    private static MessageBean received(long id, String content, String time) {
        return new Gson().fromJson("{\"id\":" + id + ",\"sender\":9,\"senderName\":\"Zhang\",\"conversationId\":100,"
                + "\"type\":0,\"content\":\"" + content + "\",\"sendTime\":\"" + time + "\"}", MessageBean.class);
    }

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        store = new MessageDaoManager(app, 42L);
    }

    @After
    public void close() {
        store.destroy();
    }

    @Test
    public void receivedMessagesMakeAConversationWithUnreadCount() {
        MessageBean first = received(7, "hi", "2024-01-02 03:04:05");
        assertTrue(store.insertOrReplaceConversation(first, "u1"));
        MessageBean second = received(8, "again", "2024-01-02 03:05:00");
        assertFalse(store.insertOrReplaceConversation(second, "u2"));
        assertEquals("u2", store.getConversation(100L).getLastMsgId());

        store.insertMessageInfo(java.util.Arrays.asList(new MessageInfo(first, 42L, "u1"), new MessageInfo(second, 42L, "u2")));
        assertEquals(2, store.getUnreadCountByConvrId(100L));
        store.markAsReadByConvrId(100L);
        assertEquals(0, store.getUnreadCountByConvrId(100L));
        assertEquals("again", store.getLastMessage(100L).getMessage());
    }

    @Test
    public void sentMessageTakesServerIdAndInFlightOnesFailAfterRestart() {
        store.createTextMessage(100, "u3", "hello");
        store.createTextMessage(100, "u4", "lost");
        store.updateSentByUUID("u3", 100L, 1000L, 55L);
        assertEquals(SendState.STATE_SEND_SUCCESS, store.getMessageInfoByServerId(100L, 55L).getSendState());

        store.changeTransStatus();
        assertEquals(SendState.STATE_SEND_FAILED, store.getMessageInfoByUUID("u4").getSendState());
        assertEquals(SendState.STATE_SEND_SUCCESS, store.getMessageInfoByUUID("u3").getSendState());
        assertEquals(Collections.emptyList(), store.getConversationUnreadNotices(100));
    }
}
