/*
 * Checks the main screen as App.main starts it: the menu toggle button, the five-page pager and
 * its tab buttons, tab switching after the activity is recreated, and the two-press Back to exit.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen and exit, on MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static final String HOME = "http://www.health-portal.example/App/Main.aspx";

	@Test
	public void toggleOpensTheMenuAndTabsSwitchPagesReloadingTheirStartPage() throws Exception {
		MainActivity main = App.main();
		View content = (View) main.findViewById(R.id.fl_main).getParent();
		main.findViewById(R.id.ib_toggle_menu).performClick();
		// Idling runs the layout, so the content's left edge reflects the open menu.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content.getLeft() > 0);

		ViewPager pager = main.getMainFragment().getViewPager();
		assertEquals(5, pager.getAdapter().getCount());
		WebView home = App.webView(main, 0);
		assertEquals(HOME, home.getUrl());

		// Stored before the tab is pressed, because the report page's address is expected to carry
		// this id.
		App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE).edit().putString("user_id", "13800000000").commit();
		main.findViewById(R.id.rb_tijian).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(App.webView(main, 1).getUrl().endsWith("/App/Medical_report.aspx?phone=13800000000"));

		// Navigating away first shows that pressing the home tab reloads the start page.
		home.loadUrl("http://www.health-portal.example/App/News.aspx");
		main.findViewById(R.id.rb_home).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(HOME, home.getUrl());
	}

	@Test
	public void tabsStillSwitchPagesAfterTheScreenIsRecreated() throws Exception {
		// recreate rebuilds the activity and its fragments, and the tab must still reach the
		// restored pager.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		main.findViewById(R.id.rb_jiance).performClick();
		assertEquals(2, main.getMainFragment().getViewPager().getCurrentItem());
	}

	@Test
	public void firstBackAsksAgainAndAfterTwoSecondsAsksAgain() throws Exception {
		MainActivity main = App.main();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// After 2001 ms the next Back counts as a first press again, so a second toast appears and
		// the activity keeps running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// a Back within 2 s would call System.exit: let the time pass before the next test
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
	}
}
