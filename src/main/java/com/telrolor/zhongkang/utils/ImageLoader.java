/*
 * Fetches a user's photo on a new thread from the userphoto path under the main URL, with the id
 * URL-encoded as UTF-8 plus a .jpg suffix. It posts the decoded bitmap to the main looper to set
 * it on the ImageView. A non-200 answer, a body that won't decode or an IO error all leave the
 * view untouched, so the image from the layout stays.
 */
package com.telrolor.zhongkang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从服务器加载用户头像，加载失败时保留布局中的默认头像
 */
public class ImageLoader {
	/**
	 * Bound to the main looper, so setImageBitmap runs on the UI thread whichever thread posts.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void load(final ImageView imageView, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(ConstantUtils.MAIN_URL + "userphoto/"
							+ URLEncoder.encode(userId, "UTF-8") + ".jpg");
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(2500);
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
