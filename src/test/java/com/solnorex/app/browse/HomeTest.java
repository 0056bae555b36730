/*
 * Checks the home tab once its data has loaded. It covers the store and technician counts, three
 * recommended stores with their distances, the technician grid and its link to a detail screen,
 * and the two-page ad flipper that follows swipes. It ends by confirming that the auto-play
 * thread, read by reflection, stops after the screen is destroyed.
 */
package com.solnorex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	/**
	 * Sends a down, a move to the midpoint and an up, 30 ms apart at a fixed height of 60. All
	 * three share one down time, so the view receives them as a single drag from fromX to toX.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 60, 0));
	}

	@Test
	public void homeShowsCountsRecommendationsAndFlipsAds() throws InterruptedException {
		ActivityController<HomeActivity> c = tabScreen(0, HomeActivity.class);
		HomeActivity home = c.get();
		GridView grid = home.findViewById(R.id.recommendedTechniciansGridview);
		// Counts, recommended stores and the grid fill in separately, so the wait covers all three
		// before anything is asserted.
		waitFor("home data", () -> !text(home, R.id.storeNumTv).isEmpty()
				&& !text(home, R.id.recommended_shop_three_name).isEmpty() && grid.getAdapter().getCount() > 0);
		assertEquals("3", text(home, R.id.storeNumTv));
		assertEquals("8", text(home, R.id.techNumTv));
		assertEquals("足道(春熙路店) 2.07km", text(home, R.id.recommended_shop_one_name) + " " + text(home, R.id.recommended_shop_one_distance));
		assertEquals("足道(玉林店) 2.33km", text(home, R.id.recommended_shop_tow_name) + " " + text(home, R.id.recommended_shop_tow_distance));
		assertEquals("足道(宽窄巷子店) 1.20km", text(home, R.id.recommended_shop_three_name) + " " + text(home, R.id.recommended_shop_three_distance));

		ViewFlipper flipper = home.findViewById(R.id.mViewFliper_vf);
		View scroll = home.findViewById(R.id.viewflipper_scrollview);
		assertEquals(2, flipper.getChildCount());
		int shown = flipper.getDisplayedChild();
		// A right-to-left swipe shows the next of the two children, wrapping by modulo 2; the
		// opposite swipe returns to the child first shown.
		swipe(scroll, 250, 60);
		assertEquals((shown + 1) % 2, flipper.getDisplayedChild());
		swipe(scroll, 60, 250);
		assertEquals(shown, flipper.getDisplayedChild());

		assertEquals(6, grid.getAdapter().getCount());
		View first = row(grid, 0);
		assertEquals("陈静", text(first, R.id.NameTv));
		first.performClick();
		TechnicianDetailActivity detail = next(home, TechnicianDetailActivity.class);
		waitFor("technician", () -> text(detail, R.id.technicianNameIv).equals("陈静"));

		// the ads' auto-play ends with the screen, here without the back key
		Thread autoPlay = ReflectionHelpers.getField(home, "thread");
		assertTrue(autoPlay.isAlive());
		c.pause().stop().destroy();
		// join waits at most six seconds, so a thread that keeps running fails the next assertion
		// instead of hanging the test.
		autoPlay.join(6000);
		assertFalse(autoPlay.isAlive());
	}
}
