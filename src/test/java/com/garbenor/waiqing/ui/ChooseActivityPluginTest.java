package com.garbenor.waiqing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapter;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapterActivityPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** The member picker: a department covers its people, and the strip of chosen entries follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseActivityPluginTest {

	public static class PickerScreen extends BaseActivity {
	}

	private BaseUser mDept;
	private BaseUser mAnn;
	private BaseUser mBob;
	private BaseActivity mActivity;
	private ChooseActivityPlugin<BaseUser> mPlugin;
	private ChooseItemAdapter mStrip;

	@Before
	public void setUp() {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		mDept = new BaseUser("d1", "Patrol");
		mDept.setIsDept(true);
		mAnn = new BaseUser("u1", "Ann");
		mAnn.mParent = mDept;
		mBob = new BaseUser("u2", "Bob");
		mBob.mParent = mDept;
		mActivity = Robolectric.buildActivity(PickerScreen.class).setup().get();
		mPlugin = new ChooseActivityPlugin<BaseUser>().setItemParentProvider(new ChooseActivityPlugin.ItemParentProvider<BaseUser>() {
			@Override
			public BaseUser getParent(BaseUser item) {
				return item.mParent;
			}

			@Override
			public Collection<BaseUser> getBrothers(BaseUser item) {
				return item.mParent == mDept ? Arrays.asList(mAnn, mBob) : Collections.<BaseUser>emptyList();
			}

			@Override
			public boolean isParentEquals(BaseUser user, BaseUser other) {
				return user.isDept() && other.isDept() && user.getId().equals(other.getId());
			}
		});
		mActivity.registerPlugin(mPlugin);
		mStrip = new ChooseItemAdapter();
		mActivity.registerPlugin(new ChooseItemAdapterActivityPlugin(mStrip).setHListView(new HListView(mActivity), mPlugin));
	}

	@Test
	public void departmentCoversItsPeopleAndGivesWayWhenOneIsTakenOut() {
		mPlugin.addChooseItem(mAnn);
		mPlugin.addChooseItem(mDept);
		assertEquals(Arrays.asList(mDept), mStrip.getAllItem());
		assertTrue(mPlugin.isChooseItem(mBob));

		mPlugin.toggleChooseItem(mBob);
		assertEquals(Arrays.asList(mAnn), mStrip.getAllItem());
		assertFalse(mPlugin.isChooseItem(mBob));
	}

	@Test
	public void anIntercepterKeepsAnEntryChosen() {
		mActivity.registerPlugin(new ChooseActivityPlugin.ChooseIntercepterPlugin<BaseUser>() {
			@Override
			public boolean onInterceptAddItem(BaseUser item) {
				return false;
			}

			@Override
			public boolean onInterceptRemoveItem(BaseUser item) {
				return item == mAnn;
			}

			@Override
			public boolean onInterceptIsChooseItem(BaseUser item) {
				return false;
			}
		});
		mPlugin.addChooseItem(mAnn);
		mPlugin.removeChooseItem(mAnn);
		assertEquals(1, mPlugin.getChooseCount());
	}
}
