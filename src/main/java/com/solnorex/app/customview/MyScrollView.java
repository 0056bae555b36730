/*
 * Lets a caller observe every touch on a scrolling area with a GestureDetector, while the
 * ScrollView goes on scrolling as usual.
 */
package com.solnorex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that also hands every touch it receives to the GestureDetector given by
 * setGestureDetector.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Null until setGestureDetector is called. Until then, touches go straight to the parent
	 * class.
	 */
	private GestureDetector gestureDetector;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's return value is ignored, so it only observes. The event still reaches
			// the children and the scrolling unchanged, including events a child later consumes.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
