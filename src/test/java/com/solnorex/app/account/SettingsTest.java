/*
 * Covers the city chooser, the feedback form, the disclaimer and about screens, and the update
 * download. Each test opens a screen and acts through taps and typing. It then checks saved
 * preferences, toasts, the next started activity or the shadowed notification. The update test
 * sets the server's latest version, confirms the dialog and expects an install intent for the
 * downloaded package.
 */
package com.solnorex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solnorex.app.AppTestBase;
import com.solnorex.app.R;
import com.solnorex.app.ui.AboutChangLeActivity;
import com.solnorex.app.ui.ChooseCityActivity;
import com.solnorex.app.ui.CommentsActivity;
import com.solnorex.app.ui.DisclaimerActivity;
import com.solnorex.app.ui.HomeActivity;
import com.solnorex.app.ui.PersonalCenterActivity;
import com.solnorex.app.utils.SharePreferenceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	@Test
	public void chooseCityFromHomeSavesItAndCloses() {
		HomeActivity home = tab(0, HomeActivity.class);
		tap(home, R.id.topChooseCityLinearLayout);
		ChooseCityActivity choose = next(home, ChooseCityActivity.class);
		ListView list = choose.findViewById(R.id.cityListView);
		// The server lists two cities; row 1 holds 重庆市.
		waitFor("cities", () -> list.getAdapter().getCount() == 2);
		assertEquals("成都市", text(choose, R.id.orientationCity));
		View chongqing = row(list, 1);
		assertEquals("重庆市", text(chongqing, R.id.cityNameTv));
		// Clicking row 1 saves that city's name with id "2" and closes the chooser.
		list.performItemClick(chongqing, 1, 1);
		waitFor("closed", choose::isFinishing);
		assertEquals("重庆市", SharePreferenceManager.instance().getCityName(app));
		assertEquals("2", SharePreferenceManager.instance().getCityId(app));
	}

	@Test
	public void feedbackWithTypeIsSentAndDisclaimerAndAboutShow() {
		login();
		PersonalCenterActivity center = open(PersonalCenterActivity.class);
		tap(center, R.id.feedbackLayout);
		CommentsActivity comments = next(center, CommentsActivity.class);
		assertEquals("功能意见", text(comments, R.id.yijianTypeTv));
		tap(comments, R.id.yijianTypeLayout);
		View types = popup();
		assertNotNull(types);
		// Ticking the box changes the type text at once, while the popup stays open until trLayout
		// is tapped.
		types.findViewById(R.id.fuwuwentiChexkBox).performClick();
		assertEquals("服务问题", text(comments, R.id.yijianTypeTv));
		types.findViewById(R.id.trLayout).performClick();
		assertNull(popup());
		// This text is past the ten-character minimum that the next test checks.
		type(comments, R.id.yijianEt, "技师服务很好，环境也很干净。");
		tap(comments, R.id.submitTvBtn);
		waitFor("sent", comments::isFinishing);
		assertEquals("提交意见成功", toast());

		tap(center, R.id.disclaimerLayout);
		DisclaimerActivity disclaimer = next(center, DisclaimerActivity.class);
		waitFor("disclaimer", () -> text(disclaimer, R.id.tipsTv).startsWith("本应用提供的保健服务不能替代医疗诊治"));
		tap(center, R.id.aboutChangLeLayout);
		AboutChangLeActivity about = next(center, AboutChangLeActivity.class);
		assertEquals("关于常乐", text(about, R.id.topTitleTv));
	}

	@Test
	public void feedbackOfFewerThanTenCharsIsRefused() {
		login();
		CommentsActivity comments = open(CommentsActivity.class);
		tap(comments, R.id.submitTvBtn);
		assertEquals("请输入意见内容", toast());
		// Nine characters fall one short of the minimum of ten, so the length message shows and
		// the screen stays open.
		type(comments, R.id.yijianEt, "123456789");
		tap(comments, R.id.submitTvBtn);
		assertEquals("内容长度必须在10到1000字之间", toast());
		assertFalse(comments.isFinishing());
	}

	@Test
	public void newVersionIsDownloadedWithProgressThenOfferedToTheInstaller() {
		// A version above the app's own, so home offers the update dialog.
		server.setLatestVersion("9.9");
		HomeActivity home = tab(0, HomeActivity.class);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有新版本发布，是否下载安装?".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Confirming starts the download; the installer intent appears once it completes.
		confirmAlert();
		waitFor("installer", () -> shadowOf(home).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("solnorex-9.9.apk", apk.getName());
		// 48 * 1024 = 49152 bytes, the size of the package the test server sends.
		assertEquals(48 * 1024, apk.length());

		// Notification 0 carries the download progress; its remote view is inflated into a frame
		// so its final text can be read.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("当前进度：已完成", text(v, R.id.n_text));
	}
}
