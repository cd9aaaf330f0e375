/*
 * A menu screen of discovery rows. initView registers this activity as the click listener for
 * every row, and onClick dispatches on the view id. Some rows open another screen with a "tag"
 * extra, one passes the screen width, the store row opens its screen with no extras, and the rest
 * only show a "暂未开放" toast. The same target class is reached from more than one row, and the tag
 * value is what tells those entries apart.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.BabyShowActivity;
import com.valritia.productions.gardenworld.maa.fragment.HealthInformationFragment;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

/**
 * 发现
 *
 */
public class DiscoveryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each field is one tappable row from activity_discovery, bound by id in findViewById.
	 */
	private RelativeLayout relJdgs;
	private RelativeLayout relYezs;
	private RelativeLayout relWwx;
	private RelativeLayout relCzda;
	private RelativeLayout relTjdjf;
	private RelativeLayout relJdeg;
	private RelativeLayout relBbsw;
	private RelativeLayout relXyxc;
	private RelativeLayout relWw;
	private RelativeLayout relFjyh;
	private RelativeLayout relBbms;
	private RelativeLayout relStore;
	private TextView tvTitle; // 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		relJdgs = (RelativeLayout) findViewById(R.id.relJdgs);
		relYezs = (RelativeLayout) findViewById(R.id.relYezs);
		relWwx = (RelativeLayout) findViewById(R.id.relWwx);
		relCzda = (RelativeLayout) findViewById(R.id.relCzda);
		relTjdjf = (RelativeLayout) findViewById(R.id.relTjdjf);
		relJdeg = (RelativeLayout) findViewById(R.id.relJdeg);
		relBbsw = (RelativeLayout) findViewById(R.id.relBbsw);
		relXyxc = (RelativeLayout) findViewById(R.id.relXyxc);
		relWw = (RelativeLayout) findViewById(R.id.relWw);
		relFjyh = (RelativeLayout) findViewById(R.id.relFjyh);
		relBbms = (RelativeLayout) findViewById(R.id.relBbms);
		// The layout id is relstore (lower case), unlike the other row ids.
		relStore = (RelativeLayout) findViewById(R.id.relstore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

	}

	@Override
	protected void initView() {

		// The title is set in code, so every row shares the layout's generic tvTitle view.
		tvTitle.setText("发现");
		relJdgs.setOnClickListener(this);
		relYezs.setOnClickListener(this);
		relWwx.setOnClickListener(this);
		relCzda.setOnClickListener(this);
		relTjdjf.setOnClickListener(this);
		relJdeg.setOnClickListener(this);
		relBbsw.setOnClickListener(this);
		relXyxc.setOnClickListener(this);
		relWw.setOnClickListener(this);
		relFjyh.setOnClickListener(this);
		relBbms.setOnClickListener(this);
		relStore.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Rows that show "暂未开放" are not available yet.
		switch (v.getId()) {
			case R.id.relJdgs:

				// StoryCateActivity is reached from two rows; the tag "jdgs" here and "jdeg" below
				// select which one opened it.
				Intent jdgsIntent = new Intent(DiscoveryActivity.this, StoryCateActivity.class);
				jdgsIntent.putExtra("tag","jdgs");
				startActivity(jdgsIntent);
				break;
			case R.id.relYezs:

				// HealthInformationFragment is started as an Activity, with tag "yezs"; the
				// relBbsw row reaches the same class with tag "bbsw".
				Intent yezsIntent = new Intent(DiscoveryActivity.this, HealthInformationFragment.class);
				yezsIntent.putExtra("tag","yezs");
			   	startActivity(yezsIntent);
				break;
			case R.id.relWwx:
				Intent wwxIntent = new Intent(DiscoveryActivity.this, BabyShowActivity.class);
				// width is not declared in this class; it comes from BaseActivity and is passed on
				// as the "width" extra.
				wwxIntent.putExtra("width", width);
				startActivity(wwxIntent);
				break;
			case R.id.relCzda:
				CommonTools.showShortToast(DiscoveryActivity.this, "暂未开放");
				break;
			case R.id.relTjdjf:
				CommonTools.showShortToast(DiscoveryActivity.this,"暂未开放");
				break;
			case R.id.relJdeg:

				Intent jdegIntent = new Intent(DiscoveryActivity.this, StoryCateActivity.class);
				jdegIntent.putExtra("tag","jdeg");
				startActivity(jdegIntent);

				break;
			case R.id.relBbsw:

				Intent bbswIntent = new Intent(DiscoveryActivity.this, HealthInformationFragment.class);
				bbswIntent.putExtra("tag","bbsw");
				startActivity(bbswIntent);


				break;

			case R.id.relXyxc:

				Intent xyxcIntent = new Intent(DiscoveryActivity.this, SchoolVideoActivity.class);
				// The tag sent is "yqfc", not the row's abbreviation, and the target receives
				// exactly this string.
				xyxcIntent.putExtra("tag","yqfc");
				startActivity(xyxcIntent);

				break;
			case R.id.relWw:
				CommonTools.showShortToast(DiscoveryActivity.this, "暂未开放");
				break;
			case R.id.relFjyh:
				CommonTools.showShortToast(DiscoveryActivity.this, "暂未开放");
				break;
			case R.id.relBbms:
				CommonTools.showShortToast(DiscoveryActivity.this, "暂未开放");
				break;
			case R.id.relstore:
				// No tag or other extra is sent, so the store screen opens in its default state.
				Intent storeIntent=new Intent(DiscoveryActivity.this, StoreActivity.class);
				startActivity(storeIntent);
				break;
		}
	}

	/** 后退按钮 */

	public void onBackBtn(View v) {
		// Finishes without setting a result.
		DiscoveryActivity.this.finish();
	}

}
