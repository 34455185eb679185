/*
 * Decides which screen follows the splash. onCreate reads the installed version code and starts a
 * background thread that fetches a JSON update file. A matching version, a non-OK response, or an
 * I/O or JSON error goes on to the guide or main screen. A different version is sent to the
 * main-thread Handler with the download URL. The Handler then shows a dialog whose buttons both
 * move on, and the update button also downloads the package and opens the installer only if
 * hasMatchingSignature accepts it.
 */
package com.telrolor.zhongkang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import cn.jpush.android.api.JPushInterface;

import com.telrolor.zhongkang.utils.ConstantUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private SharedPreferences sp;
	private int currVersionCode;
	/**
	 * Static so the Handler and download callbacks can reach this activity for dialogs and toasts;
	 * it is set in onCreate before the thread starts.
	 */
	private static Activity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		sp = this.getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
		// 初始化android系统的apk的版本号;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the lookup throws, currVersionCode stays 0, so any server version other than "0"
			// leads to the update dialog.
			currVersionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		// The network check runs off the main thread, and only the update dialog is routed through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				nextWithUpdate();
			}
		}).start();

	}

	// 后续工作不需要更新;
	private void nextWithoutUpdate() {
		// A missing "is_first_visit" value counts as true, so a fresh install opens GuideActivity
		// first.
		if (sp.getBoolean("is_first_visit", true)) {
			ConstantUtils.gotoAnotherActivity(this, GuideActivity.class);
		} else {
			ConstantUtils.gotoAnotherActivity(context, MainActivity.class);
		}
	}

	// 后续工作需要更新;
	private void nextWithUpdate() {
		String updateUrl = "http://www.vendor.example/app/check_update.txt";
		try {
			URL url = new URL(updateUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(2500);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				String string = ConstantUtils.convertStream2String(inputStream);
				Log.i("info=====", string);
				// 解析json;
				JSONObject jObject = new JSONObject(string);
				// Both values are cast to String, so the file must hold them as JSON strings.
				// "vison" is compared as text with the decimal version code: "7" matches a
				// versionCode of 7, while "8" leads to the dialog.
				String versionCode = (String) jObject.get("vison");
				final String appUrl = (String) jObject.get("apkurl");
				if (versionCode.equals(currVersionCode + "")) {
					// 服务器上的版本和本地的版本相同;
					nextWithoutUpdate();
				} else {
					// 通知主线程弹出更新对话框
					Message msg = Message.obtain();
					// A what of 0 is the only case handleMessage acts on; obj carries the download
					// URL.
					msg.obj = appUrl;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			} else {
				// 网络不好，或者网络不可用;
				nextWithoutUpdate();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			nextWithoutUpdate();
		} catch (JSONException e) {
			e.printStackTrace();
			nextWithoutUpdate();
		}
	}

	private Handler mHandler = new Handler(){
		//这个方法是handler在主线程里面执行的，在封装数据的时候可以顺道来开启dialog
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final String appUrl = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("应用更新");
				builder.setMessage("有新版本更新了,快去下载体验吧!!!");
				// Not cancelable, so the user has to pick one of the two buttons to leave the
				// dialog.
				builder.setCancelable(false);
				builder.setNegativeButton("下次吧",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								nextWithoutUpdate();
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("去更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Both buttons move on to the next screen first, so the download
								// continues after navigation.
								nextWithoutUpdate();
								dialog.dismiss();
								// 创建HttpUtils对象;
								HttpUtils httpUtils = new HttpUtils();
								// 去下载新版本;
								// 先判断sd卡是否存在;
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									// 如果存在,就下载;
									// 下载的名字为: 应用名 当前年月日时分秒.apk
									SimpleDateFormat sDateFormat = new SimpleDateFormat(
											"yyyyMMddhhmmss");
									// The pattern uses hh, a 12-hour clock, so the file name is
									// the app name, the date and a 12-hour time, followed by
									// ".apk".
									String date = sDateFormat
											.format(new Date());
									final String filename = context
											.getResources().getString(
													R.string.app_name)
											+ date + ".apk";
									httpUtils
											.download(
													appUrl,
													Environment
															.getExternalStorageDirectory()
															.getAbsolutePath()
															+ "/download/"
															+ filename, true,
													true,
													new RequestCallBack<File>() {
														@Override
														public void onSuccess(
																ResponseInfo<File> arg0) {
															File apkFile = new File(
																	Environment
																			.getExternalStorageDirectory()
																			.getAbsolutePath()
																			+ "/download/"
																			+ filename);
															// The installer opens only when the downloaded file
															// carries this app's package name and signatures;
															// otherwise the same toast as onFailure is shown.
															if (!hasMatchingSignature(
																	context,
																	apkFile.getAbsolutePath())) {
																ConstantUtils
																		.showToast(
																				context,
																				"下载失败");
																return;
															}
															Intent intent = new Intent(
																	Intent.ACTION_VIEW);
															intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent.setDataAndType(
																	Uri.fromFile(apkFile),
																	"application/vnd.android.package-archive");
															startActivity(intent);
														}

														// 下载失败执行的接口,就是下载过程中某时刻停止了;
														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															ConstantUtils
																	.showToast(
																			context,
																			"下载失败");
														}
													});
								} else {
									ConstantUtils.showToast(context,
											"内存卡不存在,安装失败");
								}

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
		}
	};
	
	// 校验下载的安装包与当前应用的包名和签名一致;
	private static boolean hasMatchingSignature(Context ctx, String apkPath) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An unreadable archive, an archive with no signatures, or installed info without
			// signatures all fail the check.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			if (!ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares the Signature arrays element by element, in order, so both
			// must list the same signatures in the same order; any exception above also yields
			// false.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed, so tapping the splash does nothing.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
