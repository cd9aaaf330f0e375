/*
 * Shows a two-page messaging screen: page 0 is the RongIM conversation list, and page 1 is the
 * contacts fragment. A ViewPager holds the pages and is kept in step with two radio buttons in
 * both directions. Before the pages are built, the current user's app number, name and avatar URL
 * are pushed into RongIM's user cache.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.fragment.HomeSchoolLinkManFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通
 * @Title: HomeSchoolCommunicationActivity.java 
 */
public class HomeSchoolCommunicationActivity extends FragmentActivity {
	private RadioGroup radiogroup;//radiogroup
	private RadioButton radiobutton;//按钮
	private RadioButton radiobutton1;//按钮1
	private ViewPager viewpager;//滑动布局
	private FragmentPagerAdapter fragdapter;//适配器
	private List<Fragment> datas;
	private Fragment mConversationListFragment;//会话列表
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeschoolcommunication);
		findViewById();
		initView();
	}

	protected void findViewById() {
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		radiobutton = (RadioButton)findViewById(R.id.radiobutton);
		radiobutton1 = (RadioButton)findViewById(R.id.radiobutton1);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}
	protected void initView() {
		tvTitle.setText("家校沟通");
		// The user id is the app number turned into a string. The avatar URI is DOWNLOAD_IMG
		// followed by the stored user image path.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(BaseApplication
				.getInstance().getAppnum()+"", BaseApplication.getInstance()
				.getUsername(), Uri.parse(
				UrlConstants.DOWNLOAD_IMG
						+ BaseApplication.getInstance().getUserImg())));
		mConversationListFragment = initConversationListFragment();
		datas = new ArrayList<Fragment>();
		// The order of the list sets the page indexes that both listeners below depend on: 0 is
		// conversations and 1 is contacts.
		datas.add(mConversationListFragment);
		datas.add(HomeSchoolLinkManFragment.getInstance());//联系人
		
		// The adapter returns the fragments created above, so each page keeps a single instance
		// for this activity.
		fragdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return datas.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return datas.get(position);
			}
		};
		viewpager.setAdapter(fragdapter);
		
		// Checks the first button to match page 0, which is shown at start.
		radiobutton.setChecked(true);
		viewpager.setCurrentItem(0);
		
		// Moves from a button to its page. Any other checked id leaves the pager where it is.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radiobutton){
					viewpager.setCurrentItem(0);
				}else if(checkedId == R.id.radiobutton1){
					viewpager.setCurrentItem(1);
				}
			}
		});
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					radiobutton.setChecked(true);
					radiobutton1.setChecked(false);
				}else if(position == 1){
					radiobutton.setChecked(false);
					radiobutton1.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	//初始化ConversationListFragment
	private Fragment initConversationListFragment() {
		ConversationListFragment fragment = new ConversationListFragment();// 会话列表实例化
		// The fragment reads its settings from this URI: the path "conversationlist" under the
		// app's package, with one query flag for each conversation type.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")// 设置私聊会话，非聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")// 设置群组会话，聚合显示
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话，非聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")// 设置系统会话，聚合显示
				.build();
		fragment.setUri(uri);
		return fragment;
	}

	// 上一页，退出键
	public void onBackBtn(View v) {
		// Unlike the other screens, this one closes with a plain finish() rather than through
		// AppManager.
		finish();
	}
}
