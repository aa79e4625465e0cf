package cn.velvirio.sc_uni_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.broadcast.PocReceiver;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.vo.PocGroup;

/**
 * PoC talk (jobs 49-52): after login the terminal is on the agent; on the talk tab demo1 taps the
 * standing talk group, agrees to join it, and holding the talk button takes the floor, letting go
 * releases it, and so does the device's PTT key; holding 紧急呼叫 to close an emergency call sends
 * none. A temporary group made from the + button with a member picked is listed and joined;
 * the group the terminal is in shows as such (status 2), and its row's 退出 leaves it: the terminal
 * stays in PoC (not 离线) and joins another group.
 * (One test: a second PoC session in the same JVM after several others does not hear the agent.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PocTalkTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void joinGroupAndTakeFloor() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NewPocViewHandleManager poc = NewPocViewHandleManager.getInstance();
        assertTrue("PoC login", LoopbackRun.await(poc::isOnLine));
        main.findViewById(R.id.tab_poc).performClick();
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().findFragmentByTag("poc").getView();
        ListView list = page.findViewById(R.id.listView);
        assertTrue("group listed", LoopbackRun.await(() -> LoopbackRun.tapRow(list, "演示对讲组")));
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm), "确定");
        assertTrue("group switch", LoopbackRun.await(() -> "9001".equals(poc.getCurrentTel())));
        assertFalse("a standing group", poc.getCurrentGroup().isTempGroup());
        // the agent reports the group the terminal is in as inner (2)
        assertTrue("in the group", LoopbackRun.await(() -> poc.getCurrentGroup().getGroupState() == PocGroup.GROUP_STATUS_INNER));

        View ptt = page.findViewById(R.id.iv_ptt);
        assertTrue("talk button shown", ptt.isShown() && ptt.getHeight() > 0 && ((android.widget.ImageView) ptt).getDrawable() != null);
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(300); // held long enough to count as a press (the screen times it by the wall clock)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue("floor", LoopbackRun.await(() -> {
            PocGroup g = poc.getCurrentGroup();
            return g != null && "8001".equals(g.getSpeaker());
        }));
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("floor released", LoopbackRun.await(() -> !poc.getCurrentGroup().isSpeaking()));
        assertEquals("9001", poc.getCurrentTel());
        assertFalse(poc.isSosOpenSending());

        // the device's PTT key comes as a global-button broadcast
        Thread.sleep(2100); // past the screen's limit on repeated presses
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent key = new Intent("android.intent.action.GLOBAL_BUTTON");
        RuntimeEnvironment.getApplication().sendBroadcast(key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, PocReceiver.PTT_BUTTOM_Q920)));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue("floor by the key", LoopbackRun.await(() -> "8001".equals(poc.getCurrentGroup().getSpeaker())));
        RuntimeEnvironment.getApplication().sendBroadcast(key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, PocReceiver.PTT_BUTTOM_Q920)));
        assertTrue("floor released by the key", LoopbackRun.await(() -> !poc.getCurrentGroup().isSpeaking()));

        // 紧急呼叫 held (to close a call) with none open: it sends no emergency call on release
        View sos = page.findViewById(R.id.btn_ddcenter);
        assertTrue(sos.isShown() && "紧急呼叫".contentEquals(((android.widget.TextView) sos).getText()));
        long down = SystemClock.uptimeMillis();
        sos.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        sos.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertFalse("no emergency call", poc.isSosOpenSending() || sos.isSelected());

        // a temporary group (job 53): + → the group's name → the member picker: demo2
        LoopbackRun.tapShown(page.findViewById(R.id.img_btn_add), "新建");
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("巡逻临时组");
        LoopbackRun.tap(name.findViewById(R.id.tv_confirm), "确定");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        SelectMemberActivity picker = Robolectric.buildActivity(SelectMemberActivity.class, pick.intent).setup().get();
        View pages = picker.findViewById(R.id.pager);
        assertTrue("department", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示部门")));
        assertTrue("member", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示二")));
        assertTrue("picked", LoopbackRun.await(() -> {
            picker.findViewById(R.id.btn_add).performClick();
            return picker.isFinishing();
        }));
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // the platform made the group: it is listed as a temporary group, and a tap joins it
        assertTrue("temporary group listed", LoopbackRun.await(() -> rowOf(list, "巡逻临时组") >= 0));
        assertTrue(((PocGroup) list.getAdapter().getItem(rowOf(list, "巡逻临时组"))).isTempGroup());
        assertTrue(LoopbackRun.tapRow(list, "巡逻临时组"));
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm), "确定");
        assertTrue("in the temporary group", LoopbackRun.await(() -> poc.getCurrentGroup() != null
                && poc.getCurrentGroup().isTempGroup() && poc.getCurrentGroup().getGroupState() == PocGroup.GROUP_STATUS_INNER));

        // the row of the group the terminal is in offers 退出, which leaves it
        int row = rowOf(list, "巡逻临时组");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem exit = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("退出".contentEquals(menu.getMenu().getItem(i).getTitle())) exit = menu.getMenu().getItem(i);
        }
        assertNotNull("退出 offered", exit);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(exit);
        assertTrue("group left", LoopbackRun.await(() -> poc.getCurrentTel() == null
                && ((PocGroup) list.getAdapter().getItem(row)).getGroupState() == PocGroup.GROUP_STATUS_online));
        // still in PoC: the page doesn't read 离线, and another group can be joined
        assertTrue(poc.isPocOnLine());
        ShadowLooper.idleMainLooper();
        assertEquals("空闲", ((android.widget.TextView) page.findViewById(R.id.tv_user_status)).getText().toString());
        android.widget.TextView title = page.findViewById(R.id.tv_title);
        assertFalse("title: " + title.getText(), title.getText().toString().startsWith("巡逻临时组"));
        assertTrue(LoopbackRun.tapRow(list, "演示对讲组"));
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm), "确定");
        assertTrue("joined another group", LoopbackRun.await(() -> "9001".equals(poc.getCurrentTel())));
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PocGroup && name.equals(((PocGroup) item).dispGroup.getGroupName())) return i;
        }
        return -1;
    }
}
