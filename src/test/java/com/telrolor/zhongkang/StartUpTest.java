/*
 * Launches the app from its launcher intent with HTTP sent to a local server, and follows the
 * chain of started screens. When the update file is served from the checked-in data folder, the
 * start screen goes to the guide without a dialog. Pressing the guide's button records the visit
 * and starts main, and a second launch goes straight to main. When the file is missing or its JSON
 * is broken, start-up still reaches the guide.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.StandInServer;

/**
 * Start-up and the first-run guide, from the launcher. Run alone, it is the app's start: it prints
 * each screen it reaches and the page each tab asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void sameVersionOpensGuideWhoseButtonRecordsTheVisitSoTheNextStartOpensMain() throws Exception {
		// The checked-in update file must not trigger an update dialog, as the null dialog check
		// below shows.
		server = new StandInServer(new File("stubs/data"));
		server.proxyJdkHttp();
		Activity splash = App.launch();
		Intent next = App.nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.requests.contains("GET http://www.vendor.example/app/check_update.txt"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity guide = App.start(next);
		guide.findViewById(R.id.bt_start).performClick();
		MainActivity main = (MainActivity) App.start(App.nextStarted(guide));
		// The guide committed the flag before it started main.
		assertFalse(App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE).getBoolean("is_first_visit", true));
		for (int i = 0; i < 5; i++) {
			System.out.println("tab " + i + " asked for " + App.webView(main, i).getUrl());
		}

		// A second launch reads the stored flag and skips the guide.
		next = App.nextStarted(App.launch());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noAnswerOrBadJsonStillGoesOn() throws Exception {
		server = new StandInServer(folder.getRoot());
		server.proxyJdkHttp();
		assertEquals(GuideActivity.class.getName(), App.nextStarted(App.launch()).getComponent().getClassName());
		// Truncated JSON on the second launch must be handled like the missing file on the first.
		App.serve(folder.getRoot(), "www.vendor.example/app/check_update.txt", "{\"vison\":");
		assertEquals(GuideActivity.class.getName(), App.nextStarted(App.launch()).getComponent().getClassName());
		// One update check per launch, and no retries.
		assertEquals(2, server.requests.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
