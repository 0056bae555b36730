/*
 * Opens the personal info screen from a logged-in personal center and edits name, sex, age and
 * avatar, checking both the screen and the user stored by the test server. Each edit happens on a
 * child screen that must finish after saving. The info screen is then paused and resumed before
 * its text is read again. The center field is set only by openPersonalInfo, so a test that reads
 * it must call that first. The last test checks the center's figures and order badges, and what
 * logout keeps in preferences.
 */
package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.ui.LoginActivity;
import com.solnorex.app.ui.ModifyUserNameActivity;
import com.solnorex.app.ui.ModifyUserSexActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.ui.PersonalInfoActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

public class ProfileTest extends AppTestBase {

	@Test
	public void nameSexAndAgeEditsReachTheServer() {
		ActivityController<PersonalInfoActivity> c = openPersonalInfo();
		PersonalInfoActivity info = c.get();
		assertEquals("张三", text(info, R.id.userNameTv));
		assertEquals("男", text(info, R.id.userSexTv));
		assertEquals("30", text(info, R.id.userAgeTv));

		edit(c, R.id.userNameLayout, "张小三");
		assertEquals("张小三", text(info, R.id.userNameTv));

		tap(info, R.id.userSexLayout);
		ModifyUserSexActivity sex = next(info, ModifyUserSexActivity.class);
		tap(sex, R.id.nv);
		waitFor("sex saved", sex::isFinishing);
		// Pausing and resuming runs the info screen's resume path again, which is when the new sex
		// is expected to show.
		c.pause().resume();
		assertEquals("女", text(info, R.id.userSexTv));

		// Age is edited on the same ModifyUserNameActivity as the name; only its title differs.
		ModifyUserNameActivity age = edit(c, R.id.userAgeLayout, "31");
		assertEquals("年龄", text(age, R.id.topTitleTv));
		assertEquals("31", text(info, R.id.userAgeTv));

		JsonObject user = server.user(DEMO_PHONE);
		assertEquals("张小三", user.get("Name").getAsString());
		// Tapping nv stores FeMail on the server.
		assertEquals("FeMail", user.get("Sex").getAsString());
		assertEquals(31, user.get("Age").getAsInt());
	}

	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		String before = server.user(DEMO_PHONE).get("HeadImg").getAsString();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalInfoActivity info = openPersonalInfo().get();
		tap(info, R.id.userHeadLayout);
		popup().findViewById(R.id.xianceTv).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picker intent carries an output Uri, and the test writes a file to its path in place
		// of a gallery.
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// A few fixed bytes, so the upload has a non-empty file.
			f.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
		}
		// The result intent is empty, so the image can reach the upload only through the file at
		// the output path.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		waitFor("upload", info::isFinishing);
		assertEquals("修改成功", toast());
		String after = server.user(DEMO_PHONE).get("HeadImg").getAsString();
		assertNotEquals(before, after);
		// The server replaces HeadImg with a new name that ends in .jpg.
		assertTrue(after, after.endsWith(".jpg"));
		// the profile the center keeps has the sex the upload did not send
		tap(center, R.id.accInfoLayout);
		assertEquals("男", text(next(center, PersonalInfoActivity.class), R.id.userSexTv));
	}

	@Test
	public void centerShowsAccountAndLogoutClearsPassword() {
		login();
		PersonalCenterActivity center = center(DEMO_PHONE);
		assertEquals("张三", text(center, R.id.accNameTv));
		assertEquals("500.0", text(center, R.id.accBlanceTv));
		assertEquals("100.0", text(center, R.id.accIntegralTv));
		// Each of the four order badges must become visible with a count of 1 for the demo
		// account.
		for (int id : new int[] { R.id.daifukuanCountTv, R.id.yuyuechenggongCountTv, R.id.daipingjiaCountTv, R.id.yiwanchengCountTv }) {
			TextView badge = center.findViewById(id);
			waitFor("order count badge", () -> badge.getVisibility() == View.VISIBLE);
			assertEquals("1", badge.getText().toString());
		}

		tap(center, R.id.loginOutBtn);
		waitFor("logout", center::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		// Logout keeps the saved phone but clears the saved password.
		assertEquals(DEMO_PHONE, SharePreferenceManager.instance().getAccount(app));
		assertEquals("", SharePreferenceManager.instance().getPassword(app));
		// After logout the center request is expected to return code 108, not a profile.
		assertEquals("108", JsonHelper.instance().center().Code);
	}

	/**
	 * Set only by openPersonalInfo and read afterwards by the avatar test; null until then.
	 */
	private PersonalCenterActivity center;

	/**
	 * Waits until the center's phone line shows the demo user, so the profile is loaded before the
	 * info row is tapped.
	 */
	private ActivityController<PersonalInfoActivity> openPersonalInfo() {
		login();
		center = open(PersonalCenterActivity.class);
		waitFor("profile", () -> DEMO_PHONE.equals(text(center, R.id.accTelphoneTv)));
		tap(center, R.id.accInfoLayout);
		return start(center, PersonalInfoActivity.class);
	}

	/** Taps a row of the info screen, saves the value on the edit screen it opens, and returns to the info screen. */
	private static ModifyUserNameActivity edit(ActivityController<PersonalInfoActivity> c, int row, String value) {
		tap(c.get(), row);
		ModifyUserNameActivity e = next(c.get(), ModifyUserNameActivity.class);
		type(e, R.id.nameEt, value);
		tap(e, R.id.saveBtnTv);
		waitFor("saved", e::isFinishing);
		// The edit screen is returned after it finished, so a caller can still read its title.
		c.pause().resume();
		return e;
	}
}
