package cn.velvirio.sc_uni_app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeetMember;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingItem;

/** Saved meetings (job 45): stored per user in the app database and read back in list order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionMeetDaoTest {

    @After
    public void close() {
        DBManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    @Test
    public void savedMeetingComesBackWithHostApart() {
        DaoSession session = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        CollectionMeet meet = new CollectionMeet();
        meet.setRecordId("uuid-1");
        meet.setMeetName("weekly");
        meet.setMediaType(SipCallMediaType.Video);
        meet.setHostTel("8001");
        meet.setUserId(7);
        meet.setIndex(0);
        long id = session.getCollectionMeetDao().insert(meet);
        session.getCollectionMeetMemberDao().insertInTx(Arrays.asList(
                new CollectionMeetMember(id, 2L, "B", SipMeetingMemberType.Public, "8002"),
                new CollectionMeetMember(id, 1L, "A", SipMeetingMemberType.Public, "8001")));
        session.clear();

        List<CollectionMeet> list = session.getCollectionMeetDao().queryBuilder()
                .where(CollectionMeetDao.Properties.UserId.eq(7)).orderDesc(CollectionMeetDao.Properties.Index).build().list();
        assertEquals(1, list.size());
        MeetingItem item = new MeetingItem(list.get(0));
        assertEquals(SipCallMediaType.Video, item.type);
        assertEquals("8001", item.host.getTel());
        assertTrue(item.host.isHost());
        assertEquals(1, item.members.size());
        assertEquals("8002", item.members.get(0).getTel());
        assertTrue(session.getCollectionMeetDao().queryBuilder()
                .where(CollectionMeetDao.Properties.UserId.eq(8)).build().list().isEmpty());
    }
}
