/*
 * Builds the home page: a pull-to-refresh WebView that opens a fixed start page, and a network
 * panel that covers it when a load fails. The WebView client keeps links inside the view. On an
 * error it remembers the failing address, blanks the page and shows the panel. The panel's button
 * checks the active network and reloads that address only when a network is available. The
 * fragment is also the WebView's key listener, so Back walks the link history until the start page
 * is current, and two getters expose the WebView and the panel.
 */
package com.telrolor.zhongkang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telrolor.zhongkang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class HomeFragment extends Fragment implements View.OnKeyListener{

	private PullToRefreshWebView mRefreshWebView;
	private WebView mWebView;
	/**
	 * The WebView that last followed a link; it stays null until the first link, and until then
	 * Back is left unhandled.
	 */
	private WebView mHistory;
	/**
	 * Address of the most recent failed load, which the reload button loads again.
	 */
	private String mErrorUrl;
	private RelativeLayout netInfo;
	private Button loadAgain;
	private boolean netState;
	private NetworkInfo mNetworkInfo;
	private ConnectivityManager cm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here, so the reload button depends on onCreate having run first.
		cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),R.layout.fragment_detail, null);
		mRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.pull_refresh_webview);
		netInfo = (RelativeLayout) view.findViewById(R.id.rl_netinfo);
		// Only pulling down from the top of the page is enabled.
		mRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mWebView = mRefreshWebView.getRefreshableView();
		loadAgain = (Button) view.findViewById(R.id.bt_load_again);
		
		loadAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNetworkInfo = cm.getActiveNetworkInfo();
				netState = (mNetworkInfo == null? false: mNetworkInfo.isAvailable());	//如果国未连接网络，则直接返回False，等于NULL，会抛出空指针异常	
				if (netState) {
					netInfo.setVisibility(View.GONE);
					// The panel is hidden before the reload, so a new failure shows it again
					// through onReceivedError.
					mWebView.loadUrl(mErrorUrl);
				} else {
					netInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// With LOAD_NO_CACHE every page comes from the network, so an offline load reaches
		// onReceivedError instead of showing a cached copy.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl("http://www.health-portal.example/App/Main.aspx");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				mHistory = view;
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mErrorUrl = failingUrl;
				// Blank HTML replaces the browser's own error page, so the panel is the only
				// message the user sees.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
				netInfo.setVisibility(View.VISIBLE);
			}
		});
		mWebView.setOnKeyListener(this);

		return view;
	}


	/**
	 * 设置回退选项
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Example: after one link from the start page, Back goes back to it and is consumed. Once
		// the current address equals the start page, the key is passed on even if history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mHistory != null && mHistory.canGoBack() && !mHistory.getUrl().equals("http://www.health-portal.example/App/Main.aspx")) {
			mHistory.goBack();
			handled = true;
		}
		return handled;
	}
	public WebView getWebView(){
		return mWebView;
	}
	public RelativeLayout getLayout(){
		return netInfo;
	}
}
