/*
 * Holds the preference file name and the keys the fragments share for login state, user id and
 * push ID. It also holds the base URL whose host decides which pages count as the app server. The
 * static helpers switch activities, read a stream into text and show short toasts.
 */
package com.telrolor.zhongkang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**	
*	常用的英文常量
*		跳转到另外一个Activity
*		将流转换为字符串
*/
public class ConstantUtils {
	//公用存储空间
	public static final String ZHONGKANG = "zhongkangapp";
	//登录表示
	public static final String IS_LOGIN = "is_login";
	//用户名
	public static final String USER_ID = "user_id";
	//第一次打开程序表示
	public static final String IS_FIRST_VISIT = "is_first_visit";
	public static final String SIGNID = "signid";
	//主要URL前缀
	public static final String MAIN_URL = "http://www.health-app.example/App/";
	//推送ID
	public static final String registrationID = "registrationID";

	
	/**
	 * 跳转界面，并关闭当前界面
	 */
	public static void gotoAnotherActivity(Activity context, Class clz) {
		Intent intent = new Intent(context, clz);
		context.startActivity(intent);
		// Finishing the caller removes it from the back stack, so back does not return to it.
		context.finish();
	}

	/**
	 * 将流转换为字符串，读取失败时返回null
	 */
	public static String convertStream2String(InputStream inputStream){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads in 512-byte chunks until read returns -1.
		byte[] buffer = new byte[512];
		int len = -1;
		String s = null;
		try {
			while ((len = inputStream.read(buffer))!= -1) {
				baos.write(buffer, 0, len);
			}
			// Decoded with the platform default charset.
			s =new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even after a read error, and an IOException during reading
				// leaves the result null.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	
	/**
	 * 弹出式提示
	 */
	public static void showToast(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	
}
