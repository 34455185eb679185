/*
 * Tests the report page at index 1, with HTTP sent to a local server over the temporary folder.
 * The first test follows a report link that carries a user id. It expects the id and login flag to
 * be saved, a registration request with the push id, and a PDF link handed to another app. The
 * second test checks that the stored cookie reaches app-server pages only, both through a
 * javascript: call and through the bridge named android, and that the bridge's exit keeps only the
 * cookie's first part.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrolor.zhongkang.fragment.ReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

/** Report and login, on MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(folder.getRoot());
		server.proxyJdkHttp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginLinkSavesTheUserAndRegistersThePushIdAndPdfOpensOutside() throws Exception {
		MainActivity main = App.main();
		WebView report = App.webView(main, 1);
		// With no user stored, the page starts on the login address.
		assertEquals("http://www.health-app.example/app/Login.aspx", report.getUrl());

		// The id to save is taken from the phone parameter of the followed link.
		shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report,
				"http://www.health-app.example/App/Medical_report.aspx?phone=13800000000");
		SharedPreferences sp = App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
		assertEquals("13800000000", sp.getString("user_id", null));
		assertTrue(sp.getBoolean("is_login", false));
		String registration = "GET http://www.health-app.example/app/Regphone.ashx?phone=13800000000&regid="
				+ JPushInterface.getRegistrationID(main);
		// The registration request runs in the background, so await idles until the server has
		// logged it.
		App.await(() -> server.requests.contains(registration));

		String pdf = "http://www.health-app.example/NuoWanFile/pdf/1.pdf";
		shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, pdf);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(pdf, viewer.getDataString());
	}

	@Test
	public void onlyAppServerPagesGetTheCookieAndExitKeepsItsFirstPart() throws Exception {
		SharedPreferences sp = App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
		// Stored before the screen starts, so the page can read it from its first load.
		sp.edit().putString("cookie", "phone=13800000000;sid=42").commit();
		WebView report = App.webView(App.main(), 1);
		WebViewClient client = shadowOf(report).getWebViewClient();
		ReportFragment.JavascriptI bridge = (ReportFragment.JavascriptI) shadowOf(report).getJavascriptInterface("android");
		// Page script can call only annotated methods, so both methods are checked for the
		// annotation.
		assertTrue(bridge.getClass().getMethod("getCookie").isAnnotationPresent(JavascriptInterface.class));
		assertTrue(bridge.getClass().getMethod("exit").isAnnotationPresent(JavascriptInterface.class));

		String app = "http://www.health-app.example/App/Medical_report.aspx";
		client.shouldOverrideUrlLoading(report, app);
		// For an app-server link, the client loads a javascript: URL that passes the cookie as a
		// string argument.
		assertEquals("javascript:getCookie1('phone=13800000000;sid=42')", shadowOf(report).getLastLoadedUrl());
		client.onPageStarted(report, app, null);
		assertEquals("phone=13800000000;sid=42", bridge.getCookie());

		String elsewhere = "http://www.elsewhere.example/news.html";
		client.shouldOverrideUrlLoading(report, elsewhere);
		assertEquals(elsewhere, shadowOf(report).getLastLoadedUrl());
		client.onPageStarted(report, elsewhere, null);
		// Once a page elsewhere has started, the bridge returns null.
		assertNull(bridge.getCookie());

		bridge.exit();
		// exit keeps the text up to and including the first semicolon: a;b becomes a;.
		assertEquals("phone=13800000000;", sp.getString("cookie", null));
	}
}
