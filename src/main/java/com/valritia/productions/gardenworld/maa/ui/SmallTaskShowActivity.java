/*
 * Hosts three fragments (newest, hot and mine) in a ViewPager, with a RadioGroup of three tabs
 * kept in step with the page shown. onCreate calls findViewById, initView and initEvent in that
 * order. Views are looked up first; initView then builds the pager adapter and selects the first
 * tab and page. initEvent last attaches the listeners that map a checked tab to a page and a
 * selected page back to its tab. Each fragment is created with the session id from
 * BaseApplication.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowHotFragment;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowMyFragment;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowNewFragment;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 小拍秀：最新、热门和我的三个页面
 **/
public class SmallTaskShowActivity extends FragmentActivity implements  XListView.IXListViewListener,View.OnClickListener {


	private TextView tvTitle;
	/**
	 * Its three buttons, radiobutton, radiobutton1 and radiobutton2, stand for pages 0, 1 and 2.
	 */
	private RadioGroup radiogroup;
	private RadioButton radiobutton;
	private RadioButton radiobutton1;
	private RadioButton radiobutton2;
	private ViewPager viewpager;
	private LinearLayout layNewmail;
	/**
	 * The order of this list fixes the tab mapping: index 0 is SmallTaskShowNewFragment, 1
	 * SmallTaskShowHotFragment, 2 SmallTaskShowMyFragment.
	 */
	private List<Fragment> datas;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smalltaskshow);
		
	     findViewById();
	        initView();
	        initEvent();
	}
	


	
	
	public void onBackBtn(View view) {
		finish();
	}
	

	
	protected void findViewById() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		 radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		 radiobutton = (RadioButton) findViewById(R.id.radiobutton);
		 radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
		 radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
		 viewpager = (ViewPager) findViewById(R.id.viewpager);
		 layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		
	}
	
	protected void initView() {
		tvTitle.setText("小拍秀");
	     datas = new ArrayList<Fragment>();
		
		// All three fragments get the same session id; they are created once here and the pager
		// adapter serves these same instances.
		datas.add(SmallTaskShowNewFragment.getInstance(BaseApplication.getInstance().getSessionId()));
		datas.add(SmallTaskShowHotFragment.getInstance(BaseApplication.getInstance().getSessionId()));
		datas.add(SmallTaskShowMyFragment.getInstance(BaseApplication.getInstance().getSessionId()));
		viewpager.setAdapter(new MyviewpagerAdapter(getSupportFragmentManager(), datas));
		// The tab is checked before initEvent adds the RadioGroup listener, so this does not fire
		// it; setCurrentItem(0) sets the page directly.
		radiobutton.setChecked(true);
		viewpager.setCurrentItem(0);
	}
	
	/**
	 * Serves pages straight from the list it is given; getCount is the list size, so adding a
	 * fragment to datas adds a page.
	 */
	private class MyviewpagerAdapter extends FragmentPagerAdapter{
		List<Fragment> datas;
		public MyviewpagerAdapter(FragmentManager fm,List<Fragment> datas) {
			super(fm);
			this.datas=datas;
		}
		@Override
		public Fragment getItem(int position) {
			return datas.get(position);
		}
		@Override
		public int getCount() {
			return datas.size();
		}
	}
	
	  /**
     * 初始化事件
     */
    public void initEvent(){
     
        // Tab ids map to pages 0, 1 and 2; any other id leaves the page unchanged.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.radiobutton){
                	viewpager.setCurrentItem(0);
                } else if (i == R.id.radiobutton1) {
                	viewpager.setCurrentItem(1);
                } else if (i == R.id.radiobutton2) {
                	viewpager.setCurrentItem(2);
                }
            }
        });
     
        // The reverse direction: swiping to a page checks the matching tab. That check fires the
        // RadioGroup listener, which asks the pager for the page it already shows, so the exchange
        // stops there.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            	
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    // All three buttons are set explicitly for each page, so exactly one ends up
                    // checked.
                    radiobutton.setChecked(true);
                    radiobutton1.setChecked(false);
                    radiobutton2.setChecked(false);
                } else if (i == 1) {
                    radiobutton.setChecked(false);
                    radiobutton1.setChecked(true);
                    radiobutton2.setChecked(false);
                } else if (i == 2) {
                    radiobutton.setChecked(false);
                    radiobutton1.setChecked(false);
                    radiobutton2.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 拍短片 opens the screen that posts a short video. onClick, onRefresh and onLoadMore exist
        // to satisfy the listener interfaces and do nothing.
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started for a result with request code 1.
                startActivityForResult(new Intent(SmallTaskShowActivity.this, SmallTaskShowAddvideoActivity.class), 1);
            }
          
        });
        
    }
    @Override
    public void onClick(View v) {
    }

   

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	

}
