package com.telrolor.zhongkang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test helper: starts screens as the app does and runs the main looper while its threads work. */
final class App {
	private App() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void serve(File root, String hostAndPath, String body) throws IOException {
		serve(root, hostAndPath, body.getBytes("UTF-8"));
	}

	static void serve(File root, String hostAndPath, byte[] body) throws IOException {
		File file = new File(root, hostAndPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	/** The launcher activity that the manifest names, started as the launcher starts it. */
	static Activity launch() throws Exception {
		return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		return activity;
	}

	/** The main screen, started as SplashActivity and GuideActivity start it. */
	static MainActivity main() throws Exception {
		return (MainActivity) start(new Intent(context(), MainActivity.class));
	}

	/** The fragment behind one of the main screen's five pages. */
	static Fragment page(MainActivity main, int position) {
		return ((FragmentPagerAdapter) main.getMainFragment().getViewPager().getAdapter()).getItem(position);
	}

	/** The WebView of one of the main screen's five pages. */
	static WebView webView(MainActivity main, int position) {
		View view = page(main, position).getView().findViewById(R.id.pull_refresh_webview);
		return ((PullToRefreshWebView) view).getRefreshableView();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	static Intent nextStarted(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
