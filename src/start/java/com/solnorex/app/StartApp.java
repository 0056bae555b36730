/*
 * Finds the launcher activity from the manifest, opens it, and follows the current tab's intent to
 * the home screen. It waits until that screen shows its store count, then prints its visible text
 * and renders a 480x800 picture of it. The backend, idling and activity opening all come from
 * AppTestBase.
 */
package com.solnorex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend replacement on a free local port, then the launcher activity under
 * Robolectric, which hosts it here. It prints what the home tab shows and writes it to
 * target/home.png. Robolectric records the tabs but runs none of their activities, so the start,
 * as the host, opens the current tab's activity from that tab's intent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first matching launcher entry is used. With none, get(0) throws and the run stops.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		TabHost host = open(main).findViewById(android.R.id.tabhost);
		// The tab's content intent is read from Robolectric's shadow, because the TabHost does not
		// start it here.
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Activity home = open(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
		// storeNumTv stays empty until the backend's home data has arrived and been shown.
		waitFor("the home data", () -> !text(home, R.id.storeNumTv).isEmpty());
		// One more idle lets anything posted after that text was set finish before printing.
		idle();
		System.out.println("Backend replacement at " + server.baseUrl());
		print(home.getWindow().getDecorView());
		View root = home.getWindow().getDecorView();
		// Laying out at exactly 480x800 makes the picture the same size however Robolectric's
		// display is configured.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist. try-with-resources closes the file even if
		// compress throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/home.png");
	}

	private static void print(View v) {
		// Views that are not visible are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
