/*
 * Covers finding technicians by symptom, sorting, name search and screening, then a technician's
 * detail with its schedule, favourite toggle and reviews. The helpers names and screen also drive
 * lists and the screening screen for other test classes. drawn tells which turnplate icons are
 * drawn pressed by reading the shadow bitmap's text record of draw calls.
 */
package com.solnorex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.customview.TurnplateView;
import com.solnorex.app.ui.EvaluationListActivity;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.ScreeningTechnicianActivity;
import com.solnorex.app.ui.SelectSymptomsActivity;
import com.solnorex.app.ui.TechnicianDetailActivity;
import com.solnorex.app.ui.TechnicianListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class TechnicianTest extends AppTestBase {

	/** The technician names of a list's rows, "a,b,". */
	public static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(text(row(list, i), R.id.technicianNameIv)).append(',');
		}
		return b.toString();
	}

	/** Screens the list: 筛选, 重置, taps the given options (and the skill at skillPos, if not -1), 完成. */
	static void screen(Activity techs, int skillPos, int... options) {
		tap(techs, R.id.screeningLayout);
		// The screening screen is started for a result, so it is opened from the recorded intent
		// and its result is handed back with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(techs).getNextStartedActivityForResult();
		ScreeningTechnicianActivity s = open(ScreeningTechnicianActivity.class, started.intent);
		// Reset comes first, so every call screens from scratch instead of adding to an earlier
		// choice.
		tap(s, R.id.resetBtn);
		for (int id : options) tap(s, id);
		if (skillPos >= 0) {
			GridView skills = s.findViewById(R.id.gridView);
			row(skills, skillPos).performClick();
		}
		tap(s, R.id.screeningOkbtn);
		shadowOf(techs).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle();
	}

	/** How the turnplate draws its six symptom icons, in their order: "pressed," or "normal," each. */
	private static String drawn(TurnplateView plate) {
		// Robolectric bitmaps record draw calls as text rather than pixels; each line naming a
		// drawable/btn_ resource is one icon, read in draw order.
		Bitmap shot = Bitmap.createBitmap(plate.getWidth(), plate.getHeight(), Bitmap.Config.ARGB_8888);
		plate.draw(new Canvas(shot));
		StringBuilder b = new StringBuilder();
		for (String line : shadowOf(shot).getDescription().split("\n")) {
			if (line.contains("drawable/btn_")) {
				b.append(line.contains("_pressed") ? "pressed," : "normal,");
			}
		}
		return b.toString();
	}

	@Test
	public void findTechniciansBySymptomNameSortAndScreening() {
		HomeActivity home = tab(0, HomeActivity.class);
		tap(home, R.id.homeTechnicianBtnLayout);
		SelectSymptomsActivity symptoms = next(home, SelectSymptomsActivity.class);
		TurnplateView plate = symptoms.findViewById(R.id.turnplateView);
		// The first touch point is read from the view's points field by reflection, so the tap
		// lands on the first symptom icon wherever the layout puts it.
		Object point = ((Object[]) ReflectionHelpers.getField(plate, "points"))[0];
		float x = ReflectionHelpers.getField(point, "x"), y = ReflectionHelpers.getField(point, "y");
		long t = SystemClock.uptimeMillis();
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ViewGroup chosen = symptoms.findViewById(R.id.symptomsLinear);
		// The tap adds the first symptom to the chosen row and draws that icon pressed, with the
		// other five normal.
		assertEquals("头颈肩痛", ((TextView) chosen.getChildAt(0)).getText().toString());
		assertEquals("pressed,normal,normal,normal,normal,normal,", drawn(plate));
		tap(symptoms, R.id.selectOkBtn);

		TechnicianListActivity techs = next(symptoms, TechnicianListActivity.class);
		ListView list = techs.findViewById(R.id.technicianListView);
		waitFor("technicians", () -> list.getAdapter().getCount() > 0);
		// The chosen symptom limits the list to three technicians.
		assertEquals("王芳,张伟,赵强,", names(list));

		tap(techs, R.id.sortingLinearLayout);
		tap(popup(), R.id.seniorityRankingLayout);
		assertEquals("接单量", text(techs, R.id.sortingTypeTv));
		assertEquals("赵强,张伟,王芳,", names(list));

		tap(techs, R.id.topRightTv);
		((EditText) popup().findViewById(R.id.et)).setText("张");
		tap(popup(), R.id.searchIv);
		assertEquals("张伟,", names(list));

		// skillPos 4 also picks the fifth skill. The result holds 赵强, whom the name search had
		// removed, so screening is not limited to the searched rows.
		screen(techs, 4, R.id.xinbieNanTv, R.id.gonglinFourTv);
		assertEquals("赵强,", names(list));
	}

	@Test
	public void technicianDetailScheduleCommentFavouriteAndReviews() {
		login();
		TechnicianListActivity techs = open(TechnicianListActivity.class);
		ListView list = techs.findViewById(R.id.technicianListView);
		waitFor("technicians", () -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// start keeps the controller, which the end of the test needs in order to destroy the
		// detail screen.
		ActivityController<TechnicianDetailActivity> c = start(techs, TechnicianDetailActivity.class);
		TechnicianDetailActivity d = c.get();
		waitFor("detail", () -> text(d, R.id.fuwupingjiaTv).equals("服务评价(3条)"));
		// Seven fields are joined with | so a single assertion compares them all.
		assertEquals("王芳|(3个评价)|326单|2.00|头颈肩痛、腰酸背痛|足道(春熙路店)|1个门店",
				String.join("|", text(d, R.id.technicianNameIv), text(d, R.id.pingjiashuTv), text(d, R.id.gonglinTv),
						text(d, R.id.unitPriceTv), text(d, R.id.shangchangtiaoliTv), text(d, R.id.fuWuMenDianTv),
						text(d, R.id.fuWuMenDianShuliangTv)));
		assertEquals("陈先生(137****2222)", text(d, R.id.nameAndPhoneTv));
		assertEquals("手法很专业，力度刚好，肩颈轻松多了。", text(d, R.id.evaluationContentTv));

		// towLinear shows the schedule: thirteen hourly slots from 10:00 to 23:00, with 14:00 and
		// 15:00 marked booked.
		tap(d, R.id.towLinear);
		ListView schedule = d.findViewById(R.id.scheduleListView);
		StringBuilder slots = new StringBuilder();
		for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
			View row = row(schedule, i);
			slots.append(text(row, R.id.timeTv))
					.append(row.findViewById(R.id.yiBeiYuYue).getVisibility() == View.VISIBLE ? " 已约" : "").append(',');
		}
		assertEquals(View.VISIBLE, d.findViewById(R.id.towView).getVisibility());
		assertEquals("10:00 - 11:00,11:00 - 12:00,12:00 - 13:00,13:00 - 14:00,14:00 - 15:00 已约,15:00 - 16:00 已约,"
				+ "16:00 - 17:00,17:00 - 18:00,18:00 - 19:00,19:00 - 20:00,20:00 - 21:00,21:00 - 22:00,22:00 - 23:00,", slots.toString());

		// 王芳 starts as a favourite, so the first tap removes her and the second adds her back.
		tap(d, R.id.topRightTv);
		waitFor("favourite off", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveTechs").size() == 0);
		assertEquals("取消收藏成功", toast());
		tap(d, R.id.topRightTv);
		waitFor("favourite on", () -> server.user(DEMO_PHONE).getAsJsonArray("LoveTechs").size() == 1);
		assertEquals("收藏成功", toast());

		tap(d, R.id.serviceEvaluationLayout);
		EvaluationListActivity reviews = next(d, EvaluationListActivity.class);
		ListView rows = reviews.findViewById(R.id.evaluationListView);
		waitFor("reviews", () -> rows.getAdapter().getCount() == 3);
		assertEquals("足疗做完整个人都精神了，推荐王芳。", text(row(rows, 2), R.id.evaluationContent));

		// closed, the detail screen leaves the application's list of open screens
		tap(d, R.id.topBackBtn);
		c.pause().stop().destroy();
		assertFalse(BaseApplication.activityList.contains(d));
	}
}
