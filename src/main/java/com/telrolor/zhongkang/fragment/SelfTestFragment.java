/*
 * Shows the self-check web page in a pull-to-refresh WebView and keeps every tapped link inside
 * it. A failed load blanks the page and shows a retry panel. The retry button reloads the failed
 * URL only when a network is available. The back key walks the page history except on the
 * self-check home page.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telrolor.zhongkang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 自查的fragment
 *	
 */
@SuppressLint("SetJavaScriptEnabled")
public class SelfTestFragment extends Fragment implements OnKeyListener {
	private WebView mWebView;
	/**
	 * Set to the WebView on the first intercepted link, and null before that, so the back key
	 * passes through until then.
	 */
	private WebView mHistory;
	private PullToRefreshWebView mRefreshWebView;
	private ConnectivityManager cm;
	private NetworkInfo mNetworkInfo;
	private boolean netState;
	private RelativeLayout netInfo;
	private Button loadAgain;
	/**
	 * Failing URL saved by onReceivedError for the retry button; null until a load fails.
	 */
	private String mErrorUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cm = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_detail, null);
		mRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.pull_refresh_webview);
		netInfo = (RelativeLayout) view.findViewById(R.id.rl_netinfo);
		mRefreshWebView.setMode(Mode.PULL_FROM_START);
		mWebView = mRefreshWebView.getRefreshableView();
		loadAgain = (Button) view.findViewById(R.id.bt_load_again);
		loadAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNetworkInfo = cm.getActiveNetworkInfo();
				// A null active network means no connection, so the panel is shown again.
				netState = mNetworkInfo == null ? false : mNetworkInfo.isAvailable();
				if (netState) {
					netInfo.setVisibility(View.GONE);
					mWebView.loadUrl(mErrorUrl);
				} else {
					netInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mWebView.getSettings().setJavaScriptEnabled(true);//设置可以与js进行交互的属性
		mWebView.getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE fetches every page from the network, so with no connection a load fails
		// and reaches onReceivedError.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl("http://www.health-app.example/App/SelfCheck.aspx");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView.
				view.loadUrl(url);
				mHistory = view;
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mErrorUrl = failingUrl;
				// A blank page hides the WebView's error page behind the retry panel.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				netInfo.setVisibility(View.VISIBLE);
			}
		});
		mWebView.setOnKeyListener(this);
		return view;
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	public RelativeLayout getLayout() {
		return netInfo;
	}

	//返回键返回上一层网页，自查首页不回退
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down counts, so one press goes back one page.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mHistory != null && mHistory.canGoBack()) {
				String url = mHistory.getUrl();
				// Exact string match, so the home URL with a query or different capitalisation
				// still goes back.
				if (url.equals("http://www.health-app.example/App/SelfCheck.aspx")) {
					return false;
				}
				mHistory.goBack();
				return true;
			}
		}
		return false;
	}
	
}
