/*
 * Starts MainActivity with JDK HTTP proxied to a local server over the temporary folder, then
 * checks the left menu. It covers the six items and what clicking them does, the drag and tap
 * gestures, and loading the saved user's photo when the menu opens. The menu counts as open when
 * the content's left edge is past zero after the main looper idles.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import standin.StandInServer;

/** The left menu, on MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private MainActivity main;
	private View content;

	@Before
	public void startMain() throws Exception {
		// Serves files from the temporary folder, so each test decides which photos exist.
		server = new StandInServer(folder.getRoot());
		server.proxyJdkHttp();
		main = App.main();
		// The parent of the main frame is the content view that the sliding menu moves.
		content = (View) main.findViewById(R.id.fl_main).getParent();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private boolean menuOpen() {
		// Idling first runs the layout that toggle requested, since toggle moves nothing by
		// itself.
		shadowOf(Looper.getMainLooper()).idle();
		return content.getLeft() > 0;
	}

	@Test
	public void itemsSwitchPagesAndCloseTheMenuOrOpenSettings() throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.lv_left_menu);
		ListAdapter adapter = menu.getAdapter();
		String[] words = { "首页", "体检报告", "自我检查", "健康资讯", "远程会诊", "设置" };
		// Six entries: the five pages plus settings.
		assertEquals(words.length, adapter.getCount());
		for (int i = 0; i < words.length; i++) {
			View item = adapter.getView(i, null, menu);
			assertEquals(words[i], ((TextView) item.findViewById(R.id.tv_item_name)).getText().toString());
		}

		main.getSlidingMenu().toggle();
		assertTrue(menuOpen());
		// Item 2 must select page 2 and also close the open menu.
		menu.performItemClick(null, 2, 0);
		assertEquals(2, main.getMainFragment().getViewPager().getCurrentItem());
		assertFalse(menuOpen());

		menu.performItemClick(null, 5, 0);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Tapping the user name jumps to page 1.
		main.findViewById(R.id.tv_username).performClick();
		assertEquals(1, main.getMainFragment().getViewPager().getCurrentItem());
	}

	private void touch(int action, float x) {
		// y is fixed at 200; the gesture logic reads only x.
		main.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
	}

	@Test
	public void dragFromTheLeftMarginOpensAndATapOnTheContentCloses() throws Exception {
		// A drag starting at x 200 lies outside the left margin, so the menu stays closed.
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_UP, 300);
		assertFalse(menuOpen());

		// Starting at x 5 is inside the margin, and the 95 px move passes the touch slop, so the
		// menu opens on MOVE.
		touch(MotionEvent.ACTION_DOWN, 5);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertTrue(menuOpen());

		// A down and up 10 px into the visible content closes the open menu.
		touch(MotionEvent.ACTION_DOWN, content.getLeft() + 10);
		touch(MotionEvent.ACTION_UP, content.getLeft() + 10);
		assertFalse(menuOpen());
	}

	@Test
	public void openingShowsTheSavedUserAndTheirPhoto() throws Exception {
		// A small PNG saved under a .jpg name; BitmapFactory decodes by content, not by extension.
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		App.serve(folder.getRoot(), "www.health-app.example/App/userphoto/13800000000.jpg", png.toByteArray());
		App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE).edit().putString("user_id", "13800000000").commit();

		main.findViewById(R.id.ib_toggle_menu).performClick();
		assertEquals("13800000000", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		ImageView photoView = (ImageView) main.findViewById(R.id.iv_userphoto);
		// The bitmap is posted from a background thread, so await keeps idling the main looper
		// until it lands.
		App.await(() -> photoView.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aUserWithoutPhotoKeepsTheDefault() throws Exception {
		App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE).edit().putString("user_id", "用户登录").commit();
		main.findViewById(R.id.ib_toggle_menu).performClick();
		// The Chinese id goes out percent-encoded as UTF-8, and nothing is served under that name.
		App.await(() -> server.requests.contains(
				"GET http://www.health-app.example/App/userphoto/%E7%94%A8%E6%88%B7%E7%99%BB%E5%BD%95.jpg"));
		// Gives the loader thread time to finish, so a bitmap posted late would still be caught by
		// the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((ImageView) main.findViewById(R.id.iv_userphoto)).getDrawable() instanceof BitmapDrawable);
	}
}
