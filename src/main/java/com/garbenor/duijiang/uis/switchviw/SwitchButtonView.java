/*
 * Draws a vertical two-position switch from a background bitmap and a knob bitmap that swaps to a
 * pressed image while dragged. onMeasure sizes the view to the background, centres the knob
 * horizontally and sets its vertical travel from offset_min to offset_max; the first measure parks
 * it at the bottom. A touch that lands on the knob drags it within that range, and on release
 * endDrag picks an end and starts a Scroller that computeScroll steps each frame. status holds 0
 * for up and 1 for down, and the listener is told isUp whenever it changes.
 */
package com.garbenor.duijiang.uis.switchviw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

public class SwitchButtonView extends View {

	private boolean init = false;

	private Bitmap bg;
	private Bitmap nail;
	private Bitmap nail_p;

	/**
	 * -1 means the knob has not been placed yet; the first onMeasure replaces it with offset_max.
	 */
	private int offset_y = -1;
	private int offset_max = 0;
	private int offset_min = 0;
	private int offset_x = 0;
	private boolean isdrag = false;

	private float mLastY;
	private float mStartY, mStartX;

	/**
	 * -1 only until the first measure or setUp/setDown call.
	 */
	private int status = -1;

	/**
	 * True while a snap animation runs; onTouchEvent ignores all touches then.
	 */
	private boolean animation = false;

	public SwitchButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SwitchButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButtonView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (init) {
			return;
		}
		init = true;
		bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.talkback_bt_broadcast);
		nail = BitmapFactory.decodeResource(getResources(),
				R.drawable.talkback_bt_broadcastbt_n);
		nail_p = BitmapFactory.decodeResource(getResources(),
				R.drawable.talkback_bt_broadcastbt_s);
	}

	private SwitchChangeListener listener;

	/**
	 * Reports the current state at once; before the first measure status is -1, so false is sent.
	 */
	public void setListener(SwitchChangeListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onChanged(this.status == 0);
		}
	}

	/**
	 * Notifies only on a real change, so repeated setUp or setDown calls fire once.
	 */
	private void setstatus(int s) {
		if (status != s) {
			status = s;
			if (listener != null) {
				listener.onChanged(s == 0);
			}
		}
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		if (bg != null) {
			return bg.getWidth();
		}
		return super.getSuggestedMinimumWidth();
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		if (bg != null) {
			return bg.getHeight();
		}
		return super.getSuggestedMinimumHeight();
	}

	protected int getNailWidth() {
		if (nail != null) {
			return nail.getWidth();
		} else {
			return 0;
		}
	}

	protected int getNailHeight() {
		if (nail != null) {
			return nail.getHeight();
		} else {
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getSuggestedMinimumWidth(),
				getSuggestedMinimumHeight());
		// Example: background 100 px wide and knob 40 px gives offset_x 30.
		offset_x = (getSuggestedMinimumWidth() - getNailWidth()) >> 1;
		offset_min = SystemUtils.dipToPixel(getContext(), 10);
		// Example: background 200 px high, knob 50 px and 3 dp equal to 6 px gives offset_max 144.
		offset_max = getSuggestedMinimumHeight() - getNailHeight()
				- SystemUtils.dipToPixel(getContext(), 3);

		if (offset_y == -1) {
			offset_y = offset_max;
			setstatus(1);
		}
	}

	public void setUp() {
		// A running snap is cancelled first, otherwise computeScroll would keep overwriting
		// offset_y.
		if (scroller != null) {
			scroller.abortAnimation();
			animation = false;
			scroller = null;

		}
		offset_y = offset_min;
		setstatus(0);
		invalidate();

	}

	public void setDown() {
		if (scroller != null) {
			scroller.abortAnimation();
			animation = false;
			scroller = null;

		}

		offset_y = offset_max;
		setstatus(1);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		if (bg != null) {
			canvas.drawBitmap(bg, 0, 0, null);
		}
		drawNail(canvas);

	}

	private void drawNail(Canvas canvas) {
		Bitmap showbitmap = null;
		if (isdrag) {
			showbitmap = nail_p;
		} else {
			showbitmap = nail;
		}
		if (showbitmap != null) {
			canvas.drawBitmap(showbitmap, offset_x, offset_y, null);
		}
	}

	/**
	 * Hit test uses the touch-down point against the knob's current rectangle, with strict edges;
	 * a miss leaves isdrag false so later moves are ignored.
	 */
	private void checkCanDrag() {
		if (mStartX > offset_x
				&& mStartX < offset_x + nail.getWidth()
				&& mStartY > offset_y
				&& mStartY < offset_y + nail.getHeight()) {
			isdrag = true;
			invalidate();
		} else {
			isdrag = false;
			invalidate();
		}
	}

	private void moveDrag(float y) {
		// Moves by the change since the last event, so the knob keeps its offset under the finger,
		// then clamps to the travel range.
		offset_y += y - mLastY;
		if (offset_y > offset_max) {
			offset_y = offset_max;
		} else if (offset_y < offset_min) {
			offset_y = offset_min;
		}
		invalidate();
	}

	private void endDrag(float y) {
		isdrag = false;
		if (status == -1) {
			offset_y = offset_max;
			setstatus(1);
		} else if (status == 0) {
			// From up, the knob must pass two-thirds of the travel to switch down: with min 10 and
			// max 144, _3part is 44, so offset 99 (89 > 88) goes down.
			int _3part = (offset_max - offset_min) / 3;
			if (offset_y - offset_min > 2 * _3part) {
				scrollto(offset_y, offset_max);
				setstatus(1);
			} else {
				scrollto(offset_y, offset_min);
				setstatus(0);
			}
		} else if (status == 1) {
			int _3part = (offset_max - offset_min) / 3;
			// From down, it switches up only within the top third: offset 54 gives 44, not above
			// 44, so it snaps up.
			if (offset_y - offset_min > _3part) {
				scrollto(offset_y, offset_max);
				setstatus(1);
			} else {
				scrollto(offset_y, offset_min);
				setstatus(0);
			}
		}
		invalidate();
	}

	private void scrollto(int formy, int toy) {
		if (formy == toy) {
			return;
		}
		animation = true;
		scroller = new Scroller(getContext(),
				new DecelerateInterpolator());
		// Animates only y over 250 ms; setstatus has already run, so the listener hears the result
		// before the knob arrives.
		scroller.startScroll(0, formy, 0, toy - formy, 250);
	}

	Scroller scroller;

	@Override
	public void computeScroll() {
		super.computeScroll();

		// invalidate asks for another frame, and with it another computeScroll, until the scroller
		// finishes and animation is cleared.
		if (scroller != null && scroller.computeScrollOffset()) {
			offset_y = scroller.getCurrY();
			invalidate();
		} else {
			animation = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animation) {
			return false;
		}
		if (!isEnabled()) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getX();
			mStartY = mLastY = event.getY();
			checkCanDrag();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isdrag) {
				float y = event.getY();
				moveDrag(y);
				mLastY = y;
				mStartX = event.getX();
			}
			break;
		// A cancelled gesture is settled like a release, so the knob never stays midway.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isdrag) {
				float y = event.getY();
				endDrag(y);
				mLastY = y;
				mStartX = event.getX();
			}
			break;
		}

		return true;
	}

	public interface SwitchChangeListener {
		public void onChanged(boolean isUp);
	}

}
