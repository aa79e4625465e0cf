package com.caldanor.icity.base.view.refresh2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 下拉刷新布局：内容到顶、到底的判断
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshEdgesTest {

    @Test
    public void plainScrollViewIsAtItsTopBeforeItScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ICitySwipeRefreshLayout refresh = new ICitySwipeRefreshLayout(activity);
        ScrollView content = new ScrollView(activity);
        View tall = new View(activity);
        tall.setMinimumHeight(5000);
        content.addView(tall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh.addView(content);
        activity.setContentView(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isChildScrollToTop());
        assertFalse(refresh.isChildScrollToBottom());
        content.scrollTo(0, 5000);
        assertFalse(refresh.isChildScrollToTop());
        assertTrue(refresh.isChildScrollToBottom());
    }

    /** 瀑布流内容（一列或三列）：只在滑动前到顶 */
    @Test
    public void staggeredGridOfOneOrThreeSpansIsAtTopOnlyBeforeItScrolls() {
        for (int spans : new int[]{1, 3}) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout refresh = new com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout(activity);
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL));
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View item = new View(activity);
                    item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    return new RecyclerView.ViewHolder(item) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 60;
                }
            });
            refresh.addView(list);
            activity.setContentView(refresh);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(refresh.isChildScrollToTop());
            list.scrollToPosition(40);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(refresh.isChildScrollToTop());
        }
    }

    /** 内容自带内边距（两种刷新布局）：仍铺满整个布局，不按自己的内边距右移下移 */
    @Test
    public void paddedContentFillsTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup[] layouts = {new ICitySwipeRefreshLayout(activity), new com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout(activity)};
        for (ViewGroup refresh : layouts) {
            View content = new View(activity);
            content.setPadding(40, 60, 0, 0);
            refresh.addView(content);
            activity.setContentView(refresh);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, content.getLeft());
            assertEquals(0, content.getTop());
            assertEquals(refresh.getWidth(), content.getRight());
        }
    }

    /** 下拉一点又推回到零再松手（两种刷新布局）：内容回到原位，下一次下拉仍通知开始下拉 */
    @Test
    public void pullBackToZeroLeavesTheContentAtRest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] starts = new int[1];
        ICitySwipeRefreshLayout second = new ICitySwipeRefreshLayout(activity);
        second.setPullRefreshListener(new ICitySwipeRefreshLayout.SimplePullRefreshListener() {
            @Override
            public void onStartPull() {
                starts[0]++;
            }
        });
        com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout first = new com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout(activity);
        first.setPullRefreshListener(new com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout.SimplePullRefreshListener() {
            @Override
            public void onStartPull() {
                starts[0]++;
            }
        });
        for (ViewGroup refresh : new ViewGroup[]{second, first}) {
            starts[0] = 0;
            View content = new View(activity);
            refresh.addView(content);
            activity.setContentView(refresh);
            shadowOf(Looper.getMainLooper()).idle();
            NestedScrollingParent parent = (NestedScrollingParent) refresh;
            for (int gesture = 0; gesture < 2; gesture++) {
                parent.onNestedScrollAccepted(content, content, ViewCompat.SCROLL_AXIS_VERTICAL);
                parent.onNestedPreScroll(content, 0, -30, new int[2]);
                parent.onNestedPreScroll(content, 0, 30, new int[2]);
                parent.onStopNestedScroll(content);
                assertEquals(0, content.getTop());
            }
            assertEquals(2, starts[0]);
        }
    }
}
