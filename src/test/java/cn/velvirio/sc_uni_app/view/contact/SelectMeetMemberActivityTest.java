package cn.velvirio.sc_uni_app.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import cn.velvirio.sc_uni_app.vo.SelectMember;

/** Meeting member picker (job 47): at most 16 numbers; dialled numbers come back apart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectMeetMemberActivityTest {

    @Test
    public void limitAndResultSplit() {
        ArrayList<String> preset = new ArrayList<>();
        preset.add("9000");
        Intent in = new Intent().putStringArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_TELS, preset);
        SelectMeetMemberActivity a = Robolectric.buildActivity(SelectMeetMemberActivity.class, in).setup().get();
        for (int i = 1; i < SelectMeetMemberActivity.LIMIT_COUNT; i++) {
            assertTrue(a.changeSelect("80" + (10 + i), null, true));
        }
        assertFalse("17th number refused", a.changeSelect("8999", null, true));
        assertTrue(a.changeSelect("8011", null, false));
        assertEquals(SelectMeetMemberActivity.LIMIT_COUNT - 1, a.getSelectedMap().size());

        a.findViewById(cn.velvirio.sc_uni_app.R.id.btn_add).performClick();
        ShadowActivity shadow = Shadows.shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> tels = shadow.getResultIntent().getStringArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_TELS);
        ArrayList<SelectMember> members = shadow.getResultIntent().getParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_SELECT_MEMBERS);
        assertTrue(tels.contains("9000"));
        assertFalse(tels.contains("8011"));
        assertEquals(0, members.size());
    }
}
