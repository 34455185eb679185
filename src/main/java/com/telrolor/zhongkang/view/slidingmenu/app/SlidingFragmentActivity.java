/*
 * Makes a SlidingMenu the window content in onCreate and sends setContentView and
 * setBehindContentView into its content and menu frames. Both therefore only work after this
 * onCreate has run.
 */
package com.telrolor.zhongkang.view.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telrolor.zhongkang.view.slidingmenu.SlidingMenu;

/**
 * 以滑动菜单为窗口内容的FragmentActivity：菜单布局在后，主页面布局在上
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		// Inflating with the menu as parent, but not attached, gives the layout root its layout
		// params before the frame adds it.
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
