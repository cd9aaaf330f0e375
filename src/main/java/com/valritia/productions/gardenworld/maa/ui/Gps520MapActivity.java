/*
 * Hosts the GPS map screen: a drawer of five menu rows beside a content area that shows one
 * Gps520Fragment. onCreate sets the layout, then findViewById looks up the views, creates a fresh
 * fragment and wires the rows. initView then places the fragment, reusing one the FragmentManager
 * already holds in the map area rather than adding a second.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.Gps520Fragment;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragmentActivity;

@SuppressWarnings("deprecation")
public class Gps520MapActivity extends BaseFragmentActivity{
	
	public DrawerLayout drawerLayout;// 抽屉布局
	public LinearLayout drawlistLayout;
	private RelativeLayout deviceLayout,phoneLayout,sosLayout,dzwlLayout,lsgjlLayout;
	private View.OnClickListener myonListener;
	public	TextView deviceName;
	private Gps520Fragment fragment;//地图
	public static class ViewHolder {
		RelativeLayout instoreLayout;
		RelativeLayout shareLayout;
		RelativeLayout ydgmIndexLayout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps520_main);
		// Must run before initView, because initFragments may add the fragment instance created in
		// findViewById.
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		// Created on every call, even when initFragments later finds an existing fragment and
		// replaces this reference with it.
		fragment= new Gps520Fragment();
		drawerLayout=(DrawerLayout) findViewById(R.id.main_drawerlayout);//抽屉布局
		drawlistLayout=(LinearLayout) findViewById(R.id.drawlist_layout);//抽屉列表
		deviceLayout=(RelativeLayout) findViewById(R.id.binddevice);
		phoneLayout=(RelativeLayout) findViewById(R.id.bindphone);
		sosLayout=(RelativeLayout) findViewById(R.id.pgssos);
		dzwlLayout=(RelativeLayout) findViewById(R.id.gpsdzwl);
		lsgjlLayout=(RelativeLayout) findViewById(R.id.lookhistory);
		// 绑定的gps设备名称
		deviceName=(TextView) findViewById(R.id.device_name);
		// 点击任一菜单项时关闭抽屉
		myonListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(drawlistLayout);
			}
		};
		// All five rows share one listener, so tapping any of them only closes the drawer; none of
		// them opens a screen here.
		deviceLayout.setOnClickListener(myonListener);
		phoneLayout.setOnClickListener(myonListener);
		sosLayout.setOnClickListener(myonListener);
		dzwlLayout.setOnClickListener(myonListener);
		lsgjlLayout.setOnClickListener(myonListener);
		
		
	}
	@Override
	protected void initView() {
		initFragments();
		
	}
	private void initFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After the activity is recreated, the FragmentManager already holds the earlier
		// Gps520Fragment in the map container, and reusing it and returning keeps a second map
		// from being stacked on top.
		if (fragmentManager.findFragmentById(R.id.map_content) instanceof Gps520Fragment) {
			fragment = (Gps520Fragment) fragmentManager.findFragmentById(R.id.map_content);
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The transaction is committed asynchronously, so the fragment's views do not exist yet
		// when onCreate returns.
		fragmentTransaction.add(R.id.map_content, fragment);
		fragmentTransaction.commit();
	}
}
