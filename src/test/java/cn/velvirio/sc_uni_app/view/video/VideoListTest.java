package cn.velvirio.sc_uni_app.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.video.activity.CameraNotifyActivity;
import cn.velvirio.sc_uni_app.view.video.activity.VideoFieldActivity;
import cn.velvirio.sc_uni_app.view.video.activity.VideoInfoActivity;
import cn.velvirio.sc_uni_app.view.video.activity.VideoPlayActivity;
import velvirio.sc_video.model.PushVideoRecord;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * Video list (jobs 74, 76): the video page lists the top of the camera tree from the video server,
 * a folder opens its cameras and a camera opens its card, whose live view shows the picture above
 * the PTZ pad (job 77). The card's push sends the camera to the members picked, who are alerted with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoListTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    /** Taps row i of the list once it holds n rows; answers the screen the tap opened. */
    private static Intent tap(RecyclerView list, int n, int i) throws Exception {
        assertTrue("rows", LoopbackRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void browseCameraTree() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        LoopbackRun.tap(main.findViewById(R.id.tab_video), "视频");
        ShadowLooper.idleMainLooper();
        Intent field = tap(main.findViewById(R.id.irc_video), 1, 0);
        assertEquals(VideoFieldActivity.class.getName(), field.getComponent().getClassName());

        VideoFieldActivity folder = Robolectric.buildActivity(VideoFieldActivity.class, field).setup().get();
        Intent info = tap(folder.findViewById(R.id.rlv_video_node), 2, 1);
        assertEquals(VideoInfoActivity.class.getName(), info.getComponent().getClassName());
        VideoLayerInfo camera = info.getParcelableExtra(VideoInfoActivity.EXTRA_DATA);
        assertEquals("路口二", camera.getName());
        assertEquals("7002", camera.getDev_short_num());
        VideoInfoActivity card = Robolectric.buildActivity(VideoInfoActivity.class, info).setup().get();

        // live view: the picture takes the room above the PTZ pad, which keeps its height
        LoopbackRun.tapShown(card.findViewById(R.id.tidt_play), "实时视频");
        Dialog dataWarning = ShadowDialog.getLatestDialog();
        if (dataWarning != null && dataWarning.isShowing()) dataWarning.findViewById(R.id.confirm).performClick();
        Intent live = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), live.getComponent().getClassName());
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, live).setup().get();
        View screen = play.findViewById(R.id.ttv_video).getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        assertTrue("PTZ pad shown", play.findViewById(R.id.nc_video).getHeight() > 0);
        assertTrue(play.findViewById(R.id.ttv_video).getHeight() > 0);
    }

    /** A crumb brings its own level back: after one folder, the top crumb and another folder, that folder's crumb names it. */
    @Test
    public void crumbShowsItsLevel() throws Exception {
        run.platform().addVideoNode(13, 1, "东区", null, null);
        run.platform().addVideoNode(14, 1, "西区", null, null);
        VelvirioActivity main = run.openMain(run.login());
        LoopbackRun.tap(main.findViewById(R.id.tab_video), "视频");
        ShadowLooper.idleMainLooper();
        VideoFieldActivity folder = Robolectric.buildActivity(VideoFieldActivity.class, tap(main.findViewById(R.id.irc_video), 1, 0)).setup().get();
        RecyclerView top = folder.findViewById(R.id.rlv_video_node);
        tap(top, 4, 2);
        LoopbackRun.tap(folder.findViewById(R.id.tv_top), "城区");
        tap(top, 4, 3);
        LoopbackRun.tapWords(folder.findViewById(R.id.ll_parent), "西区");
        assertEquals("西区", ((TextView) folder.findViewById(R.id.tv_title)).getText().toString());
    }

    /** A saved camera held down asks to be deleted, opening no card; deleting takes its row away. */
    @Test
    public void deleteSavedCamera() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        LoopbackRun.tap(main.findViewById(R.id.tab_video), "视频");
        ShadowLooper.idleMainLooper();
        VideoFieldActivity folder = Robolectric.buildActivity(VideoFieldActivity.class, tap(main.findViewById(R.id.irc_video), 1, 0)).setup().get();
        VideoInfoActivity card = Robolectric.buildActivity(VideoInfoActivity.class, tap(folder.findViewById(R.id.rlv_video_node), 2, 1)).setup().get();
        LoopbackRun.tap(card.findViewById(R.id.video_collection), "收藏");
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm), "确定");

        LoopbackRun.tapWords(main.findViewById(R.id.slt_video_tag), " 收藏 ");
        RecyclerView[] saved = new RecyclerView[1];
        assertTrue("saved row", LoopbackRun.await(() -> (saved[0] = listShowing(main.findViewById(R.id.vp_video), "路口二")) != null));
        View row = saved[0].getChildAt(0);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm), "确定");
        ShadowLooper.idleMainLooper();
        for (Intent opened; (opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("card opened", opened.getComponent() != null && VideoInfoActivity.class.getName().equals(opened.getComponent().getClassName()));
        }
        assertEquals(0, saved[0].getAdapter().getItemCount());
    }

    /** The list under the view whose first row shows these words. */
    private static RecyclerView listShowing(View v, String words) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 800);
            ArrayList<View> found = new ArrayList<>();
            if (((RecyclerView) v).getChildCount() > 0) ((RecyclerView) v).getChildAt(0).findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = listShowing(((ViewGroup) v).getChildAt(i), words);
            if (r != null) return r;
        }
        return null;
    }

    /** The search entry hides the tabs and lists for the search, whose own 返回 closes it and brings them back. */
    @Test
    public void searchClosedByItsBack() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        LoopbackRun.tap(main.findViewById(R.id.tab_video), "视频");
        ShadowLooper.idleMainLooper();
        LoopbackRun.tapShown(main.findViewById(R.id.fl_search), "搜索摄像头");
        assertFalse(main.findViewById(R.id.vp_video).isShown() || main.findViewById(R.id.slt_video_tag).isShown());
        LoopbackRun.tapWords(main.findViewById(R.id.search_view), "返回");
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.slt_video_tag).isShown() && main.findViewById(R.id.vp_video).isShown());
        assertFalse(main.findViewById(R.id.search_view).isShown());
    }

    @Test
    public void pushCameraToMembers() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        assertTrue("push connected", LoopbackRun.await(() -> PahoHepler.getInstance().isConnect()));
        LoopbackRun.tap(main.findViewById(R.id.tab_video), "视频");
        ShadowLooper.idleMainLooper();
        VideoFieldActivity folder = Robolectric.buildActivity(VideoFieldActivity.class, tap(main.findViewById(R.id.irc_video), 1, 0)).setup().get();
        VideoInfoActivity card = Robolectric.buildActivity(VideoInfoActivity.class, tap(folder.findViewById(R.id.rlv_video_node), 2, 1)).setup().get();

        // push: the member picker, its department, demo1 himself and demo2
        LoopbackRun.tapShown(card.findViewById(R.id.tidt_push), "推送");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(card).getNextStartedActivityForResult();
        SelectMemberActivity picker = Robolectric.buildActivity(SelectMemberActivity.class, pick.intent).setup().get();
        View pages = picker.findViewById(R.id.pager);
        assertTrue("department", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示部门")));
        assertTrue("member", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示一")));
        assertTrue("member", LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示二"));
        assertTrue("picked", LoopbackRun.await(() -> {
            picker.findViewById(R.id.btn_add).performClick();
            return picker.isFinishing();
        }));
        Shadows.shadowOf(card).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        // the camera comes to demo1 over the push: its alert opens with the camera
        Intent[] alert = new Intent[1];
        assertTrue("camera pushed", LoopbackRun.await(() -> (alert[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && alert[0].getComponent() != null && CameraNotifyActivity.class.getName().equals(alert[0].getComponent().getClassName())));
        PushVideoRecord record = alert[0].getParcelableExtra(CameraNotifyActivity.EXTRA_DATA);
        assertEquals("路口二", record.getName());
        assertEquals("34020000001320000002", record.getDev_id());
        assertEquals("演示一", record.getSenderName());
    }
}
