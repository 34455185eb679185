/*
 * Robolectric tests of the update offer shown at launch, run against StandInServer through the JDK
 * HTTP proxy. Before each test, offerUpdate serves a version-8 check reply and an APK body,
 * launches the app and waits for the update dialog. Each test then presses one dialog button
 * through press, which also checks that the guide screen starts.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** The update, from the launcher, with the server offering another version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Activity splash;

	@Before
	public void offerUpdate() throws Exception {
		// StandInServer maps a proxied request to a file at folder/host/path, so this path answers
		// the app's update check.
		App.serve(folder.getRoot(), "www.vendor.example/app/check_update.txt",
				"{\"vison\":\"8\",\"apkurl\":\"http://www.vendor.example/app/new.apk\"}");
		App.serve(folder.getRoot(), "www.vendor.example/app/new.apk", "not an apk");
		server = new StandInServer(folder.getRoot());
		// This must run before launch, so the app's update check goes through the proxy and is
		// recorded.
		server.proxyJdkHttp();
		splash = App.launch();
		// The check replies on the main thread after a background request, so the dialog is
		// awaited, not expected at once.
		App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("应用更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void press(int button) throws Exception {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		assertEquals(GuideActivity.class.getName(), App.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void laterGoesOn() throws Exception {
		press(AlertDialog.BUTTON_NEGATIVE);
		// The one request is the update check, so pressing the negative button downloads nothing.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void updateDownloadsButInstallsOnlyASignedMatch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(AlertDialog.BUTTON_POSITIVE);
		// The download succeeds, but its body is plain text, so installing still fails and the
		// toast says so.
		App.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.contains("GET http://www.vendor.example/app/new.apk"));
		File[] downloads = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
		assertEquals(1, downloads.length);
		assertTrue(downloads[0].getName().matches("中康\\d{14}\\.apk"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the file gone the server answers 404, and HttpUtils fails before it makes the
		// download folder.
		new File(folder.getRoot(), "www.vendor.example/app/new.apk").delete();
		press(AlertDialog.BUTTON_POSITIVE);
		App.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download").exists());
	}

	@Test
	public void updateWithoutStorageSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("内存卡不存在,安装失败", ShadowToast.getTextOfLatestToast());
		// The removed-storage case stops before any download request.
		assertEquals(1, server.requests.size());
	}
}
