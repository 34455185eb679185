/*
 * Left side menu shown in MainActivity's sliding menu. initData fills two parallel lists, six
 * labels and six icons at matching indexes, and MyBaseAdapter reads both by row position. A tap on
 * the last row opens SettingActivity; a tap on any other row selects the pager page with the same
 * index in MainFragment. Both paths then close the menu. Tapping the user name or photo jumps to
 * page 1. Each time the menu opens, onOpen reads the stored user id and shows it with the user's
 * photo.
 */
package com.telrolor.zhongkang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolor.zhongkang.MainActivity;
import com.telrolor.zhongkang.R;
import com.telrolor.zhongkang.SettingActivity;
import com.telrolor.zhongkang.utils.ImageLoader;
import com.telrolor.zhongkang.view.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,SlidingMenu.OnOpenListener{
	private ListView mLeftMenu;
	private MyBaseAdapter mAdapter;
	private List<String> mMenuItemList;
	private int[] imageItems;
	private TextView mTvUserName;
	private ImageView mIvUserPhoto;
	/**
	 * The cast in onCreate requires the host to be MainActivity; any other activity throws
	 * ClassCastException.
	 */
	private MainActivity mActivity;
	/**
	 * Refreshed on every menu open; stays null while no user id is stored.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mLeftView = inflater.inflate(R.layout.fragment_left, null);
		mTvUserName = (TextView) mLeftView.findViewById(R.id.tv_username);
		mIvUserPhoto = (ImageView) mLeftView.findViewById(R.id.iv_userphoto);
		mLeftMenu = (ListView) mLeftView.findViewById(R.id.lv_left_menu);
		mTvUserName.setOnClickListener(this);
		mIvUserPhoto.setOnClickListener(this);
		
		initData();

		mAdapter = new MyBaseAdapter();
		mLeftMenu.setAdapter(mAdapter);
		mLeftMenu.setOnItemClickListener(this);
		// Registered after the header views exist, because onOpen writes into them.
		mActivity.getSlidingMenu().setOnOpenListener(this);
		return mLeftView;
	}
	
	/**
	 * 初始化左侧菜单项目
	 */
	private void initData() {
		mMenuItemList = new ArrayList<String>();
		mMenuItemList.add("首页");
		mMenuItemList.add("体检报告");
		mMenuItemList.add("自我检查");
		mMenuItemList.add("健康资讯");
		mMenuItemList.add("远程会诊");
		mMenuItemList.add("设置");
		
		// Order must match mMenuItemList, since getView indexes both arrays with the same
		// position.
		imageItems = new int[] {
				R.drawable.home,
				R.drawable.tijian,
				R.drawable.zjian,
				R.drawable.huodong,
				R.drawable.huizhen,
				R.drawable.shezhi
		};
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Row 5 is the settings entry and has no pager page; rows 0 to 4 map one-to-one onto the
		// five pager pages, e.g. row 3 selects page 3.
		if (position==5) {
			Intent intent=new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			mActivity.getSlidingMenu().toggle();
		}else {
			switchCurrentPager(position);
		}
	}
	
	/**
	 * 切换当前选中的页面
	 * @param position 所点击项目的位置
	 */
	private void switchCurrentPager(int position){
		// Passing false switches pages without the scroll animation; the toggle afterwards closes
		// the menu that was open.
		mActivity.getMainFragment().getViewPager().setCurrentItem(position,false);
		mActivity.getSlidingMenu().toggle();
	}
	
	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMenuItemList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so the icon and text are always reset below because it may
			// still show another position's data.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_left, null);
			}
			ImageView mItemIcon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			TextView mItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
			mItemIcon.setBackgroundResource(imageItems[position]);
			mItemName.setText(mMenuItemList.get(position));
			
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Both header views lead to page 1, the report page in MainFragment's fragment order.
		switchCurrentPager(1);
	}
	
	@Override
	public void onOpen() {
		SharedPreferences sp = getActivity().getSharedPreferences("zhongkangapp", Context.MODE_PRIVATE);
		// With no stored id the default is null, and the header keeps whatever it showed before.
		userId = sp.getString("user_id", null);
		if (userId != null) {
			mTvUserName.setText(userId);
			ImageLoader.load(mIvUserPhoto,userId);
		}
		
	}
	
}
