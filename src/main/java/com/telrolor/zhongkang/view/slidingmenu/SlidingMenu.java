/*
 * Lays out two frames, the menu behind and the content above, and keeps an open flag that decides
 * where the content sits. toggle flips the flag, requests layout and, on opening, tells the
 * listener; onLayout then moves the content right by the menu's width. Both touch hooks pass
 * events to onTouch: a rightward drag that starts near the left edge opens the menu, and a tap on
 * the visible strip of content closes it. The shadow, offset and fade setters only store values
 * that measuring and drawing read later.
 */
package com.telrolor.zhongkang.view.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动菜单：菜单在后，内容在上；打开时内容右移，只露出 behindOffset 宽的一条
 */
public class SlidingMenu extends ViewGroup {
	//菜单在左侧
	public static final int LEFT = 0;
	//只有从内容左边缘开始的拖动才打开菜单
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mMarginWidth;
	private final int mTouchSlop;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private Drawable mShadow;
	private float mFadeDegree;
	private OnOpenListener mOpenListener;
	private boolean mOpen;
	private boolean mTracking;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The menu frame is added first so it draws first and the content frame covers it.
		addView(mBehind);
		addView(mAbove);
		// 48 dp in pixels; while the menu is closed, a drag must start left of this to open it.
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	//菜单只放在左侧(LEFT)
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	/**
	 * 打开或关闭菜单
	 */
	public void toggle() {
		// Layout reads mOpen, so the flip takes effect on the next layout pass, not at once.
		mOpen = !mOpen;
		requestLayout();
		invalidate();
		if (mOpen && mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu is narrower than the screen by the offset: a 480 px width with a 60 px offset
		// gives a 420 px menu, and a negative result is clamped to 0.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// When open, the content starts at the menu's right edge, so only behindOffset of it stays
		// on screen; in the 420 px example its left edge is at 420.
		int left = mOpen ? mBehind.getMeasuredWidth() : 0;
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(left, 0, left + r - l, b - t);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && !mOpen) {
			//菜单被内容盖住时变暗
			canvas.drawColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
		} else if (child == mAbove && mShadow != null) {
			// The shadow fills the strip just left of the content's edge, so it falls on the menu
			// only after the content has moved right.
			mShadow.setBounds(mAbove.getLeft() - mShadowWidth, 0, mAbove.getLeft(), getHeight());
			mShadow.draw(canvas);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a gesture is tracked, its later events are claimed even when onTouch returns
		// false, so MOVE and UP keep arriving here.
		return onTouch(ev) || mTracking;
	}

	/**
	 * 关闭时从内容左边缘向右拖动打开菜单，打开时点击露出的内容关闭菜单
	 */
	private boolean onTouch(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			// When open, tracking starts on any press on the visible content; when closed, only in
			// margin mode and within the left margin.
			mTracking = mOpen ? x >= mAbove.getLeft()
					: mTouchMode == TOUCHMODE_MARGIN && x < mMarginWidth;
			// Returning true while open takes the press from the content, so a tap on the visible
			// strip closes the menu instead of reaching the page.
			return mOpen && mTracking;
		case MotionEvent.ACTION_MOVE:
			// Only a rightward move past the touch slop opens the menu; tracking is cleared first
			// so one gesture cannot toggle twice.
			if (!mOpen && mTracking && x - mDownX > mTouchSlop) {
				mTracking = false;
				toggle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mOpen && mTracking) {
				mTracking = false;
				toggle();
				return true;
			}
			break;
		}
		return false;
	}
}
