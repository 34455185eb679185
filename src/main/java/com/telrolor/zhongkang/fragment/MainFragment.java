/*
 * Hosts five web-page fragments in a ViewPager and switches between them from a radio-button bar.
 * initData creates the fragments in a fixed order: home, report, self test, info, remote. The
 * pager, onCheckedChanged and the left menu's row positions all rely on these indexes. On each
 * radio check, the code reads connectivity and hides the chosen fragment's error panel when
 * online. It reloads that fragment's start page if its view has left it, then moves the pager. The
 * adapter swaps list entries for fragments the FragmentManager restores, so calls made through the
 * list reach the instances actually on screen. The toggle button opens or closes the activity's
 * sliding menu.
 */
package com.telrolor.zhongkang.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrolor.zhongkang.MainActivity;
import com.telrolor.zhongkang.R;
import com.telrolor.zhongkang.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private ViewPager mContentPager;
	private RadioGroup mMainMenuGroup;
	private MyPagerAdapter mAdapter;
	private List<Fragment> fragments;
	private ImageButton toggleButton;
	/**
	 * Recomputed at the start of every onCheckedChanged; it is not updated anywhere else.
	 */
	private boolean netState;
	private ConnectivityManager mConnectivityManager;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same preferences file the left menu reads; the report page takes the stored user id from
		// it.
		sp = getActivity().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.fragment_content, null);
		mContentPager = (MyViewPager) mContentView.findViewById(R.id.vp_content);
		mMainMenuGroup = (RadioGroup) mContentView.findViewById(R.id.rg_mainmenu);
		toggleButton = (ImageButton) mContentView.findViewById(R.id.ib_toggle_menu);
		
		toggleButton.setOnClickListener(this);
		
		initData();

		mAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
		mContentPager.setAdapter(mAdapter);

		// With five pages, a limit of 4 keeps every page alive. For example, from page 0, pages 1
		// to 4 are all within reach, so each fragment's WebView and panel exist whenever
		// onCheckedChanged calls its getters.
		mContentPager.setOffscreenPageLimit(4);
		mMainMenuGroup.setOnCheckedChangeListener(this);
		return mContentView;
	}

	private void initData() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new HomeFragment());
		fragments.add(new ReportFragment());
		fragments.add(new SelfTestFragment());
		fragments.add(new InfoFragment());
		fragments.add(new RemoteFragment());
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String phonenum;
		// No active network gives false; otherwise the result comes from isAvailable on a second
		// query.
		netState = (mConnectivityManager.getActiveNetworkInfo() == null? false: mConnectivityManager.getActiveNetworkInfo().isAvailable());	//如果国未连接网络，则直接返回False，等于NULL，会抛出空指针异常
		switch (checkedId) {
		case R.id.rb_home:
			RadioButton rbButton = (RadioButton) group.getChildAt(0);
			// Unchecking right away means the button never stays selected, so a later tap on it
			// checks it again and returns here. This assumes the buttons are the group's first
			// children, in page order.
			rbButton.setChecked(false);
			HomeFragment homeFragment = (HomeFragment) fragments.get(0);
			if (netState) {
				homeFragment.getLayout().setVisibility(View.GONE);
			}
			// The page is reloaded only when the view has no address yet or has navigated away; a
			// tap while already on the start page leaves it untouched.
			if (homeFragment.getWebView().getUrl()==null||!homeFragment.getWebView().getUrl().equals("http://www.health-portal.example/App/Main.aspx")) {
				homeFragment.getWebView().loadUrl("http://www.health-portal.example/App/Main.aspx");
			}
			mContentPager.setCurrentItem(0,false);
			break;
		case R.id.rb_tijian:
			RadioButton rbButton1 = (RadioButton) group.getChildAt(1);
			rbButton1.setChecked(false);
			ReportFragment reportFragment = (ReportFragment) fragments.get(1);
			if (netState) {
				reportFragment.getLayout().setVisibility(View.GONE);
			}
			// contains rather than equals, because the loaded address carries a phone query
			// parameter and would never match exactly.
			if (reportFragment.getWebView().getUrl()==null||!reportFragment.getWebView().getUrl().contains("http://www.health-portal.example/App/Medical_report.aspx")) {
				phonenum = sp.getString("user_id", null);
				// Without a stored user id, the query is sent with an empty phone value instead of
				// the text null.
				if (phonenum==null) {
					phonenum = "";
				}
				reportFragment.getWebView().loadUrl("http://www.health-portal.example/App/Medical_report.aspx?phone="+phonenum);
			}
			mContentPager.setCurrentItem(1,false);
			break;
		case R.id.rb_jiance:
			RadioButton rbButton2 = (RadioButton) group.getChildAt(2);
			rbButton2.setChecked(false);
			SelfTestFragment selfTestFragment = (SelfTestFragment) fragments.get(2);
			if (netState) {
				selfTestFragment.getLayout().setVisibility(View.GONE);
			}
			if (selfTestFragment.getWebView().getUrl()==null||!selfTestFragment.getWebView().getUrl().equals("http://www.health-portal.example/App/SelfCheck.aspx")) {
				selfTestFragment.getWebView().loadUrl("http://www.health-portal.example/App/SelfCheck.aspx");
			}
			mContentPager.setCurrentItem(2,false);
			break;
		case R.id.rb_huodong:
			RadioButton rbButton3 = (RadioButton) group.getChildAt(3);
			rbButton3.setChecked(false);
			InfoFragment infoFragment = (InfoFragment) fragments.get(3);
			if (netState) {
				infoFragment.getLayout().setVisibility(View.GONE);
			}
			if (infoFragment.getWebView().getUrl()==null||!infoFragment.getWebView().getUrl().equals("http://www.health-portal.example/App/Zixun.aspx")) {
				infoFragment.getWebView().loadUrl("http://www.health-portal.example/App/Zixun.aspx");
			}
			mContentPager.setCurrentItem(3,false);
			break;
		case R.id.rb_huizhen:
			RadioButton rbButton4 = (RadioButton) group.getChildAt(4);
			rbButton4.setChecked(false);
			RemoteFragment fragment = (RemoteFragment) fragments.get(4);
			if (netState) {
				fragment.getLayout().setVisibility(View.GONE);
			}
			if (fragment.getWebView().getUrl()==null||!fragment.getWebView().getUrl().equals("http://www.health-portal.example/App/Reservation.aspx")) {
				fragment.getWebView().loadUrl("http://www.health-portal.example/App/Reservation.aspx");
			}
			mContentPager.setCurrentItem(4,false);
			break;
		}
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			System.out.println(position);
			// Called only when the FragmentManager has no fragment for this position yet, so the
			// list entry is used as the new page.
			return fragments.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns an existing fragment found by its tag, or else calls getItem;
			// storing the result keeps the list in step with the visible instances.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);//界面重建后，用恢复的碎片替换列表中未显示的碎片
			return fragment;
		}
		@Override
		public int getCount() {
			// Five pages, fixed by initData.
			return fragments.size();
		}
	}

	public ViewPager getViewPager() {
		return mContentPager;
	}
	
	@Override
	public void onClick(View v) {
		// Assumes the host is MainActivity, as the left menu does.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSlidingMenu().toggle();
	}
}
