/*
 * Drives the WebView clients of the main screen's pages directly. One test follows links, presses
 * Back and opens a dial link. The other fires a load error on the home page and clicks the panel's
 * reload button, first with the network off and then on. follow pushes each loaded link into the
 * shadow's history, so canGoBack and getUrl behave as they would after a real navigation.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing in a tab and offline, on MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	/**
	 * Start address of the page at index 3; Back must stop on it.
	 */
	private static final String INFO = "http://www.health-portal.example/App/Zixun.aspx";

	/** Presses Back on the page: a focused WebView hands it to its key listener, the page fragment. */
	private static boolean backOnInfo(MainActivity main) {
		// Calls the listener directly, which requires the fragment at index 3 to implement
		// View.OnKeyListener.
		return ((View.OnKeyListener) App.page(main, 3)).onKey(App.webView(main, 3), KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Follows a link that loads, so it enters the history as in a real WebView. */
	private static void follow(WebView page, String url) {
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(page).pushEntryToHistory(url);
	}

	@Test
	public void linksOpenInTheViewAndBackGoesBackButNotOnTheStartPage() throws Exception {
		MainActivity main = App.main();
		WebView info = App.webView(main, 3);
		// Seeds the history with the start page so there is an entry to go back to.
		shadowOf(info).pushEntryToHistory(INFO);
		follow(info, "http://www.health-portal.example/App/News.aspx?id=1");
		assertEquals("http://www.health-portal.example/App/News.aspx?id=1", info.getUrl());
		assertTrue(backOnInfo(main));
		assertEquals(INFO, info.getUrl());

		follow(info, "http://www.health-portal.example/App/News.aspx?id=2");
		follow(info, INFO);
		// The current address is now the start page, so Back is refused even with two entries
		// behind it.
		assertFalse(backOnInfo(main));
		assertEquals(INFO, info.getUrl());

		WebView remote = App.webView(main, 4);
		// A dial link must start a VIEW activity and leave the page on its own start address.
		shadowOf(remote).getWebViewClient().shouldOverrideUrlLoading(remote, "tel:4008000000");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008000000", dial.getDataString());
		assertEquals("http://www.health-portal.example/App/Reservation.aspx", remote.getUrl());
	}

	@Test
	public void loadErrorShowsTheNetworkPanelWhoseButtonReloadsWhenTheNetworkIsUp() throws Exception {
		MainActivity main = App.main();
		WebView home = App.webView(main, 0);
		View panel = App.page(main, 0).getView().findViewById(R.id.rl_netinfo);
		String failing = "http://www.health-portal.example/App/Main.aspx?page=2";
		WebViewClient client = shadowOf(home).getWebViewClient();
		// The failing address differs from the start page, so after the reload getUrl shows that
		// the button loaded it.
		client.onReceivedError(home, WebViewClient.ERROR_HOST_LOOKUP, "offline", failing);
		assertEquals("", shadowOf(home).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, panel.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, the button keeps the panel visible and loads nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		panel.findViewById(R.id.bt_load_again).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(up);
		panel.findViewById(R.id.bt_load_again).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(failing, home.getUrl());
	}
}
