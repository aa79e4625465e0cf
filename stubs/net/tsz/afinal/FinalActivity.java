/*
 * Stand-in for afinal's FinalActivity (library not served): an Activity that binds its
 * ViewInject fields after setContentView, and the static binders used on holders and views.
 * Ids are looked up by resource name in the application package.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getClass(), activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			initInjectedView(target, c, root);
		}
	}

	/** Binds the ViewInject fields declared by cls (only) of target from root. */
	public static void initInjectedView(Object target, Class<?> cls, View root) {
		Context ctx = root.getContext();
		for (Field f : cls.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			int id = vi.id();
			if (id == 0 && vi.idString().length() > 0) {
				id = ctx.getResources().getIdentifier(vi.idString(), "id", ctx.getPackageName());
			}
			View v = id == 0 ? null : root.findViewById(id);
			if (v == null) {
				continue;
			}
			try {
				f.setAccessible(true);
				f.set(target, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (vi.click().length() > 0) {
				v.setOnClickListener(new ClickInvoker(target, vi.click()));
			}
		}
	}

	private static class ClickInvoker implements View.OnClickListener {
		private final Object mTarget;
		private final String mMethod;

		ClickInvoker(Object target, String method) {
			mTarget = target;
			mMethod = method;
		}

		@Override
		public void onClick(View v) {
			for (Class<?> c = mTarget.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod(mMethod, View.class);
					m.setAccessible(true);
					m.invoke(mTarget, v);
					return;
				} catch (NoSuchMethodException e) {
					// look in the superclass
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
