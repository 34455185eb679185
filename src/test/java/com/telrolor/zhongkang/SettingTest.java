/*
 * Starts SettingActivity with a logged-in user and a two-part cookie, then checks its start page.
 * It also checks that the bridge's exit trims the cookie to its first part, and that following the
 * reset link logs out and finishes the screen.
 */
package com.telrolor.zhongkang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, on SettingActivity as the left menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void resetLinkLogsOutAndBridgeExitKeepsTheCookiesFirstPart() throws Exception {
		SharedPreferences sp = App.context().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
		sp.edit().putString("user_id", "13800000000").putBoolean("is_login", true)
				.putString("cookie", "phone=13800000000;sid=42").commit();
		SettingActivity setting = (SettingActivity) App.start(new Intent(App.context(), SettingActivity.class));
		WebView page = (WebView) setting.findViewById(R.id.wv_setting);
		assertEquals("http://www.vendor.example/App/Set_up.aspx", page.getUrl());

		// The bridge is registered under the name android, as on the report page.
		SettingActivity.JavascriptI bridge = (SettingActivity.JavascriptI) shadowOf(page).getJavascriptInterface("android");
		assertTrue(bridge.getClass().getMethod("exit").isAnnotationPresent(JavascriptInterface.class));
		bridge.exit();
		assertEquals("phone=13800000000;", sp.getString("cookie", null));

		// The reset link stores the logged-out name as the user id, clears the login flag and
		// closes the screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.vendor.example/App/Set_up.aspx?type=reset");
		assertEquals("用户登录", sp.getString("user_id", null));
		assertFalse(sp.getBoolean("is_login", true));
		assertTrue(setting.isFinishing());
	}
}
