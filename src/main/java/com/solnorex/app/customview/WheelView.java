/*
 * A vertical picker that draws the adapter's items as text around a centre band, scrolls with a
 * drag or fling, and snaps to a whole item when the finger lifts. scrollPos, in pixels, is the
 * single scroll state. onDraw places each item relative to it, scrollBy clamps it to the list, and
 * settle rounds it to an index, stores currentItem, then notifies change and scroll listeners.
 * setAdapter resets to the first item without notifying. setCurrentItem jumps directly and
 * notifies only change listeners.
 */
package com.solnorex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：拖动或快速滑动，松手后停在整项上。
 * The wheel settles on ACTION_UP: getCurrentItem() holds the new item before onChanged and
 * onScrollingFinished are called. A fling moves on by its velocity times FLING_TIME.
 */
public class WheelView extends View {

	/**
	 * The view is this many items high, so two items show above the centre one and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * A fling's extra distance in seconds of its velocity: 2000 px/s moves 500 px further.
	 */
	private static final float FLING_TIME = 0.25f;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label = "";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Twice the text size. With 18sp at scaled density 2 the text is 36 px, so each item is 72 px.
	 */
	private final int itemHeight;
	/** 滚动位置（像素），currentItem * itemHeight 时居中显示 currentItem */
	private float scrollPos = 0;
	private float lastY;
	/**
	 * True from the first non-zero move until settle. A tap without movement never reaches the
	 * scroll listeners.
	 */
	private boolean scrolling = false;
	private VelocityTracker velocityTracker;

	/**
	 * Both lists are copied before notifying, so a listener may add or remove itself during the
	 * call.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据从第0项开始
		currentItem = 0;
		// No listener hears about this reset.
		scrollPos = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes are ignored. The wheel jumps to the item whether or not animated is set.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Choosing the item already selected notifies nothing.
		if (index < 0 || index >= getCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Overwrites any drag in progress. If a drag is still under way, settle later rounds from
		// this position.
		scrollPos = index * itemHeight;
		invalidate();
		notifyChanged(old);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void notifyChanged(int old) {
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		int count = getCount();
		// A positive getMaximumLength is taken as a character count and measured as that many
		// widths of "0". Otherwise every item is measured.
		if (count > 0 && adapter.getMaximumLength() > 0) {
			textWidth = paint.measureText("0") * adapter.getMaximumLength();
		} else {
			for (int i = 0; i < count; i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					textWidth = Math.max(textWidth, paint.measureText(item));
				}
			}
		}
		// The width adds the label and one itemHeight of margin. For example, 40 px of text, 20 px
		// of label and 72 px give 132 px plus padding.
		int width = (int) (textWidth + paint.measureText(label == null ? "" : label) + itemHeight) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most size from the parent override this one.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中框
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int count = getCount();
		// descent + ascent is negative, so subtracting half of it lowers the baseline and centres
		// the text vertically on y.
		float baseline = (paint.descent() + paint.ascent()) / 2;
		// For example, scrollPos 100 with itemHeight 72 gives round(1.39) = 1, so item 1 is drawn
		// in black.
		int centerIndex = Math.round(scrollPos / itemHeight);
		// Draws three items on each side of centerIndex, one more than can be seen, so items
		// sliding in are already drawn.
		for (int i = Math.max(0, centerIndex - VISIBLE_ITEMS / 2 - 1); i <= centerIndex + VISIBLE_ITEMS / 2 + 1 && i < count; i++) {
			String item = adapter.getItem(i);
			if (item == null) {
				continue;
			}
			// Item i is at the centre when scrollPos equals i * itemHeight, and each neighbour is
			// one itemHeight away from it.
			float y = centerY + i * itemHeight - scrollPos;
			paint.setColor(i == centerIndex ? Color.BLACK : Color.GRAY);
			canvas.drawText(item, centerX, y - baseline, paint);
			if (i == centerIndex && label != null && label.length() > 0) {
				paint.setTextAlign(Paint.Align.LEFT);
				// The label starts 8 px right of the centred item's right edge. Alignment then
				// goes back to CENTER for the next item.
				canvas.drawText(label, centerX + paint.measureText(item) / 2 + 8, y - baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the wheel does not claim the touch.
		if (getCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// 不让外层 ScrollView 抢走竖直拖动
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging the finger down gives a positive dy, which scrolls back towards lower
			// indexes.
			float dy = event.getY() - lastY;
			lastY = event.getY();
			if (dy != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						l.onScrollingStarted(this);
					}
				}
				scrollBy(-dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 1000 gives the velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			// Only a drag can fling. A release slower than the system's minimum fling speed just
			// settles.
			if (scrolling && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// For example, an upward flick at -2000 px/s scrolls 500 px further, about 7 items
				// at 72 px, before clamping.
				scrollBy(-velocity * FLING_TIME);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here, so both up and cancel release the tracker and
			// settle the wheel.
			velocityTracker.recycle();
			velocityTracker = null;
			if (scrolling) {
				settle();
			}
			break;
		}
		return true;
	}

	private void scrollBy(float distance) {
		// Clamps to 0..(count - 1) * itemHeight, so the last item can reach the centre but the
		// wheel goes no further.
		scrollPos = Math.max(0, Math.min((getCount() - 1) * itemHeight, scrollPos + distance));
		invalidate();
	}

	/**
	 * 停在最近的整项上，然后通知监听
	 */
	private void settle() {
		int old = currentItem;
		// Rounds to the nearest item. For example, 110 px at 72 px per item gives round(1.53) = 2.
		currentItem = Math.max(0, Math.min(getCount() - 1, Math.round(scrollPos / itemHeight)));
		scrollPos = currentItem * itemHeight;
		scrolling = false;
		invalidate();
		// Change listeners hear only a real change of item, while scroll listeners always get
		// onScrollingFinished after a drag.
		if (old != currentItem) {
			notifyChanged(old);
		}
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}
}
