/*
 * Shows the first-run guide; its start button stores false under the first-visit key in the
 * private preferences file and then opens MainActivity, so the next start can skip this screen.
 */
package com.telrolor.zhongkang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.telrolor.zhongkang.utils.ConstantUtils;

/**
 * 第一次打开程序时的引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.bt_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已经访问过，下次启动不再显示引导页;
				getSharedPreferences(ConstantUtils.ZHONGKANG, Context.MODE_PRIVATE).edit()
						.putBoolean(ConstantUtils.IS_FIRST_VISIT, false).commit();
				// commit writes the flag synchronously, so it is already stored when the next
				// screen starts.
				ConstantUtils.gotoAnotherActivity(GuideActivity.this, MainActivity.class);
			}
		});
	}
}
