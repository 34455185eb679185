/*
 * Shows the medical report web page for the stored phone number in a pull-to-refresh WebView and
 * steers every navigation through its own WebViewClient. Each tapped link is loaded in the same
 * view. Links on the app server host get the stored cookie pushed into the page. A link carrying
 * "?phone=" counts as a successful login: the phone and login flag are saved and the JPush
 * registration ID is sent to the server. Load errors blank the page and show a retry panel,
 * onStart forces the login page while logged out, and the "android" JavaScript bridge reads or
 * trims the saved cookie.
 */
package com.telrolor.zhongkang.fragment;

import static com.telrolor.zhongkang.utils.ConstantUtils.IS_LOGIN;
import static com.telrolor.zhongkang.utils.ConstantUtils.MAIN_URL;
import static com.telrolor.zhongkang.utils.ConstantUtils.USER_ID;
import static com.telrolor.zhongkang.utils.ConstantUtils.ZHONGKANG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.telrolor.zhongkang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 报告单的fragment
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReportFragment extends Fragment implements OnKeyListener {
	private WebView mWebView;
	/**
	 * The WebView that handled the last intercepted link. It stays null until the first one, and
	 * onKey needs it to walk back.
	 */
	private WebView mHistory;
	private PullToRefreshWebView mRefreshWebView;
	private SharedPreferences sp;
	private ConnectivityManager cm;
	private NetworkInfo mNetworkInfo;
	private boolean netState;
	private RelativeLayout netInfo;
	private Button loadAgain;
	/**
	 * Last URL that failed to load. The retry button reloads it, and it is null before any error.
	 */
	private String mErrorUrl;
	/**
	 * Written by onPageStarted on the UI thread and read by getCookie, which the WebView calls on
	 * its JavaScript bridge thread.
	 */
	private volatile String mPageUrl;//当前页面的地址，页面调用getCookie时核对
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cm = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Holds the user id, the login flag and the cookie string shared with the rest of the app.
		sp = getActivity().getSharedPreferences(ZHONGKANG, Context.MODE_PRIVATE);
	}

	@SuppressLint("JavascriptInterface")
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
				// No active network (null info) counts as offline, so the panel stays visible.
				netState = mNetworkInfo == null ? false : mNetworkInfo.isAvailable();
				if (netState) {
					netInfo.setVisibility(View.GONE);
					mWebView.loadUrl(mErrorUrl);
				} else {
					netInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// With no stored user id the URL ends in "phone=" instead of "phone=null".
		String phonenum = sp.getString(USER_ID, null);
		if(null == phonenum){
			phonenum = "";
		}
		
		mWebView.getSettings().setJavaScriptEnabled(true);//设置可以与js进行交互的属性
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl("http://www.health-app.example/App/Medical_report.aspx?phone="+phonenum);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes JavascriptI to page scripts as the global object "android".
		mWebView.addJavascriptInterface(new JavascriptI(), "android");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Loading the URL here and returning true keeps every link inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				if (isAppServerUrl(url)) {//cookie只交给本应用服务器的页面
					// The cookie is inserted as a quoted JS string, so a missing cookie reaches
					// the page as the text "null".
					mWebView.loadUrl("javascript:getCookie1('"+sp.getString("cookie", null)+"')");//动态给页面加载调用获取cookie的方法
				}
				
				mHistory = view;
				//验证登录成功：地址中带有手机号参数
				if (url.contains("?phone=") && isAppServerUrl(url)) {
					
					// Takes everything after the last '=': "?phone=123" gives "123", but
					// "?phone=123&x=5" gives "5".
					String phoneNum = url.substring(url.lastIndexOf("=")+1);//返回成功的手机号
					System.out.println("获取的手机号是"+phoneNum + "===连接是"+url);
					// onStart reads this flag to decide whether to force the login page.
					getActivity().getSharedPreferences(ZHONGKANG,
							Context.MODE_PRIVATE).edit()
							.putString(USER_ID, phoneNum)
							.putBoolean(IS_LOGIN, true).commit();
					
					//将registraionID发送到服务器
					String registrationID = JPushInterface.getRegistrationID(getActivity());//获取极光推送的ID
					String sendIdUrl = "http://www.health-app.example/app/Regphone.ashx?phone=" + phoneNum + "&regid=" + registrationID;//将该ID传到服务器后台
					HttpUtils utils = new HttpUtils();
					// Sent asynchronously, and the failure callback does nothing, so login
					// continues whether or not the server got the ID.
					utils.send(HttpMethod.GET, sendIdUrl, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							System.out.println("访问成功了");
						}
						
					});
					
				}
				// PDF links are also passed to an external viewer through ACTION_VIEW.
				if(url.contains("http://www.health-app.example/NuoWanFile/pdf")){//此为查看pdf的链接地址，开启手机上的其他应用来显示
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);  
					startActivity(intent); 
				}
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mErrorUrl = failingUrl;
				// An empty page replaces the WebView's own error page, and the retry panel is
				// shown over it.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				netInfo.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before the load starts, so getCookie checks the host of the page that
				// is currently loading.
				mPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				//清除会话cookie
				CookieManager cookieManager = CookieManager.getInstance();
				// Drops session cookies after every finished page. The app's own cookie lives in
				// preferences, not in CookieManager.
				cookieManager.removeSessionCookie();
				super.onPageFinished(view, url);
			}
		});
		mWebView.setOnKeyListener(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reads preferences again on every start, so a logout elsewhere sends the user to the
		// login page. Clearing history stops back from reaching earlier pages.
		SharedPreferences sp = getActivity().getSharedPreferences(ZHONGKANG, Context.MODE_PRIVATE);
		boolean is_login = sp.getBoolean(IS_LOGIN, false);
		//退出登录后，强制访问login页面
		if (!is_login) {
			mWebView.clearHistory();
			mWebView.loadUrl("http://www.health-app.example/app/Login.aspx");
		}
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	public RelativeLayout getLayout() {
		return netInfo;
	}

	/**
	 * Compares only the host, ignoring case, with the host of MAIN_URL. Opaque or hostless URLs
	 * such as "javascript:" have a null host and give false.
	 */
	private static boolean isAppServerUrl(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(MAIN_URL).getHost());
	}

	//实现返回键返回上一层网页
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN handles each press once, not again on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mHistory !=null && mHistory.canGoBack()) {
				String url = mHistory.getUrl();//报告页和登录页不回退
				// On report or login pages, in either capitalisation, false hands the back key to
				// the activity instead of going back.
				if (url.contains("Medical_report.aspx")||url.contains("Login.aspx")||url.contains("login.aspx")||url.contains("medical_report.aspx")) {
					return false;
				}
				mHistory.goBack();
				return true;
			}
		}
		return false;
	}

	//供前端页面使用的方法：获取或者清除cookie
	public class JavascriptI{
		//将cookie传递给js
		@JavascriptInterface
		public String getCookie(){
			
			// Pages on any other host, or a call made before any page started, receive null.
			return mPageUrl != null && isAppServerUrl(mPageUrl) ? sp.getString("cookie", null) : null;
		}
		//清除cookie，只保留第一段
		@JavascriptInterface
		public void exit(){
			String cookieinfo = sp.getString("cookie", null);//获取cookie
			if (null != cookieinfo) {
				// Keeps the text before the first ';' and adds ';' back: "a=1;b=2" becomes "a=1;".
				// A cookie without ';' keeps its whole text plus ';'.
				String phone = cookieinfo.split(";")[0];
				sp.edit().putString("cookie", phone+";").commit();
			}
		}
	}

}
