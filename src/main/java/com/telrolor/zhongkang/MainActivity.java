/*
 * Hosts a screen with a left sliding menu behind a main content area, each filled by a fragment
 * that is added once in onCreate and later found by tag through the two getters. The back key
 * becomes a double-press exit, using a static flag that the first press sets and a Handler message
 * clears two seconds later.
 */
package com.telrolor.zhongkang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.telrolor.zhongkang.fragment.LeftFragment;
import com.telrolor.zhongkang.fragment.MainFragment;
import com.telrolor.zhongkang.view.slidingmenu.SlidingMenu;
import com.telrolor.zhongkang.view.slidingmenu.app.SlidingFragmentActivity;

public class MainActivity extends SlidingFragmentActivity {
	private static final String LEFT_TAG = "left_tag";
	private static final String MAIN_TAG = "main_tag";
	private static boolean isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call comes
		// ahead of both layout calls.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.frame_menu_left);// 为滑动菜单设置布局
		setContentView(R.layout.activity_main); // 为主页面设置布局
		// 也可以在这个阶段，给滑动菜单中添加布局！！！！！！！！
		SlidingMenu mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		
		//初始化碎片视图;
		initFragment();		
	}

	private void initFragment() {
		// 得到Fragment管理器;
		FragmentManager mFragmentManager = getSupportFragmentManager();
		// 开启一个事务;
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		// 主页面的碎片;
		MainFragment mContentFragent = new MainFragment();

		// 左侧滑动菜单碎片;
		LeftFragment mLeftFragment = new LeftFragment();
		// These tags are how getLeftFragment and getMainFragment find the fragments; commit is
		// asynchronous, so the getters can return null until the transaction has run.
		mTransaction.replace(R.id.fl_left, mLeftFragment, LEFT_TAG);
		mTransaction.replace(R.id.fl_main, mContentFragent, MAIN_TAG);
		// 事务提交！！！！
		mTransaction.commit();

	}

	// 对外返回Fragment的实例对象；
	public LeftFragment getLeftFragment() {
		LeftFragment mLeftFragment = (LeftFragment) getSupportFragmentManager()
				.findFragmentByTag(LEFT_TAG);
		return mLeftFragment;
	}

	public MainFragment getMainFragment() {
		MainFragment mMainFragment = (MainFragment) getSupportFragmentManager()
				.findFragmentByTag(MAIN_TAG);
		return mMainFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back never reaches super.onKeyDown, so the default handling does not close the screen
		// and exit decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Any message clears the flag, whatever its what value.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void exit() {
		// Example: a press at 0 s sets the flag and a press at 1.5 s exits, but a press at 2.5 s
		// comes after the reset and only shows the toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

}
