/*
 * Shows a remote settings page in a WebView with JavaScript and DOM storage on. A net-info panel
 * with a reload button appears when there is no network or the page load fails. A link containing
 * "type=reset" closes the screen and clears the login values in the "zhongkangapp" preferences.
 * The page can call exit() on the object exposed as "android" to trim the stored cookie string.
 */
package com.telrolor.zhongkang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class SettingActivity extends Activity {
	private WebView mWebView;
	private RelativeLayout mNetInfo;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;
	private boolean netState;
	private Button loadAgain;
	private SharedPreferences sp;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		sp = this.getSharedPreferences("zhongkangapp", MODE_PRIVATE);
		mNetInfo = (RelativeLayout) findViewById(R.id.rl_netinfo);
		mWebView = (WebView) findViewById(R.id.wv_setting);

		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		loadAgain = (Button) findViewById(R.id.bt_load_again);
		loadAgain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// A null active network counts as offline; only an available network hides the
				// panel and reloads the page, otherwise the panel stays visible.
				netState = (mNetworkInfo == null) ? false : mNetworkInfo
						.isAvailable();
				if (netState) {
					// 网络打开;
					mNetInfo.setVisibility(View.GONE);
					mWebView.loadUrl("http://www.vendor.example/App/Set_up.aspx");
				} else {
					mNetInfo.setVisibility(View.VISIBLE);
				}
			}
		});

		WebSettings mWebSettings = mWebView.getSettings();

		mWebSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl("http://www.vendor.example/App/Set_up.aspx");
		mWebSettings.setDomStorageEnabled(true);// 开启本地DOM存储
		mWebView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
		mWebView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
		// Registered under the name "android", so page scripts call it as android.exit(); only
		// methods marked @JavascriptInterface are reachable from the page.
		mWebView.addJavascriptInterface(new JavascriptI(), "android");
		initWebViewClient(mWebView);

	}

	private void initWebViewClient(final WebView mWebView) {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true keeps the system
				// from handling it elsewhere.
				view.loadUrl(url);
				if (url.contains("type=reset")) {
					SettingActivity.this.finish();
					Editor edit = SettingActivity.this.getSharedPreferences(
							"zhongkangapp", MODE_PRIVATE).edit();
					// Both values go through the same Editor, so the second commit writes is_login
					// alongside the user_id already saved.
					edit.putString("user_id", "用户登录").commit();
					edit.putBoolean("is_login", false).commit();
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Blanks the page so the failed page does not show under the net-info panel, whose
				// button tries again.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mNetInfo.setVisibility(View.VISIBLE);
			}
		});
	}

	public class JavascriptI {
		@JavascriptInterface
		public void exit() {
			String cookieinfo = sp.getString("cookie", null);
			if(cookieinfo!=null){
				// Keeps only the text before the first semicolon and appends one, so for example
				// "a;b;c" is stored as "a;".
				String[] split = cookieinfo.split(";");
				String phone = split[0];
				sp.edit().putString("cookie", phone + ";").commit();
			}
		}
	}

}
