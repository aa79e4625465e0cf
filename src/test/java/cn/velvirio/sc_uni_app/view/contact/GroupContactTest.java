package cn.velvirio.sc_uni_app.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.contact.list.GroupMemberAdapter;

/**
 * Contacts and groups (jobs 57, 60, 61): after login the synced talk group lists, its detail shows
 * both members from the directory, and a member opens the contact's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupContactTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void groupToMembersToContact() throws Exception {
        run.openMain(run.login());
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.listView);
        assertTrue("groups listed", LoopbackRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());

        GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
        assertEquals("演示对讲组", ((TextView) group.findViewById(R.id.name_label)).getText().toString());
        RecyclerView members = group.findViewById(R.id.recyclerView);
        assertTrue("members", LoopbackRun.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2));

        group.onMemberClick(((GroupMemberAdapter) members.getAdapter()).getItem(1));
        Intent card = Shadows.shadowOf(group).getNextStartedActivity();
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, card).setup().get();
        String name = ((TextView) contact.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(name, name.startsWith("演示"));
    }
}
