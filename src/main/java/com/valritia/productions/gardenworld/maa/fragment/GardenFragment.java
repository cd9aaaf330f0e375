/*
 * Builds the garden home screen: a list whose header holds a four-page ad carousel with dot
 * indicators and a grid of shortcut tiles, whose body lists articles fetched from the server, and
 * whose footer links to more articles. onStart drives setup through initView, which builds the
 * layout only when fragmentState is 1, then starts the carousel timer and requests the reminder
 * counts. The timer thread and the article request both post Messages to mHandler, which either
 * advances the pager or loads the adapter. onStop cancels the timer and sets the state to 2, and
 * onDestroyView resets it to 1 so that a recreated view is built again.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.GardenFragmentAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewPagerAdapter03;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.nohttp.CallServer;
import com.valritia.productions.gardenworld.maa.nohttp.FastJsonRequest;
import com.valritia.productions.gardenworld.maa.nohttp.HttpListener;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.CommunityCateActivity;
import com.valritia.productions.gardenworld.maa.ui.HealthInfomationContentActivity;
import com.valritia.productions.gardenworld.maa.ui.LiveVideoActivity;
import com.valritia.productions.gardenworld.maa.ui.ParentClassActivity;
import com.valritia.productions.gardenworld.maa.ui.SmallTaskShowActivity;
import com.valritia.productions.gardenworld.maa.ui.StoreActivity;
import com.valritia.productions.gardenworld.maa.ui.StoryCateActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class GardenFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener,HttpListener<PssGenericResponse>{
	SharedPreferencesUtil sharedPreferencesUtil;
	private ListView lsMain;
	private ViewPager vpMain;
	private List<View> views;
	private ViewPagerAdapter03 vpAdapter;
	private TimerTask task = null;
	private Timer timer = null;
	/**
	 * 1 means the header, footer and adapter still have to be built; 2 means they already exist in
	 * the current view. onStop sets it to 2 and onDestroyView sets it back to 1.
	 */
	private int fragmentState = 1;
	/**
	 * The next carousel page the timer will show. Only timer ticks advance it, so a manual swipe
	 * does not change where the next tick goes.
	 */
	private int currentVpMain = 0;
	/**
	 * Carousel period in milliseconds.
	 */
	private final int ADPALYERTIME = 4000;
	private GardenFragmentAdapter adapter;
	/**
	 * Formats each article's updateTime for the detail screen.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView tvMore;
	private TextView tvFlag01,tvFlag02,tvFlag03,tvFlag04,tvFlag05,tvFlag06,tvFlag07,tvFlag08,tvFlag09,tvFlag010;
	private LinearLayout layEg,layGs,laySw,layTlg,layYezs,layBbx,layQbq,layQzhd,layXt,live;
	private LinearLayout smailTaskShow;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentViewId(R.layout.fragment_garden);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewById(View v) {
		lsMain=(ListView)v.findViewById(R.id.lsMain);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, not only the first. initView guards the one-time parts with
		// fragmentState, while the carousel and the reminder badges are restarted and refreshed
		// each time.
		initView();
		getDot();
	}

	@Override
	protected void initView() {
		sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
		// Skipping this when the view survived a stop keeps lsMain from getting a second header
		// and footer, and the article list is not fetched again.
		if(fragmentState == 1){
			initLayout();
			getYEZS();
		}
		startAdPlayer();
	}
	private void initLayout(){
		String url = "";
		// The header is inflated without a parent and attached later through addHeaderView, so
		// every child lookup below goes through this view rather than the fragment root.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_head, null);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		vpMain = (ViewPager) view.findViewById(R.id.vpMain);
		layEg= (LinearLayout) view.findViewById(R.id.layEg);
		layGs= (LinearLayout) view.findViewById(R.id.layGs);
		laySw= (LinearLayout) view.findViewById(R.id.laySw);
		layTlg= (LinearLayout) view.findViewById(R.id.layTlg);
		layYezs= (LinearLayout) view.findViewById(R.id.layYezs);
		layBbx= (LinearLayout) view.findViewById(R.id.layBbx);
		layQbq= (LinearLayout) view.findViewById(R.id.layQbq);
		
		layQzhd= (LinearLayout) view.findViewById(R.id.layQzhd);
		layXt= (LinearLayout) view.findViewById(R.id.layXt);
		
		live= (LinearLayout)view.findViewById(R.id.ll_live);
		smailTaskShow= (LinearLayout)view.findViewById(R.id.smailTaskShow);
		
		tvFlag01 = (TextView) view.findViewById(R.id.tvFlag01);
		tvFlag02 = (TextView) view.findViewById(R.id.tvFlag02);
		tvFlag03 = (TextView) view.findViewById(R.id.tvFlag03);
		tvFlag04 = (TextView) view.findViewById(R.id.tvFlag04);
		tvFlag05 = (TextView) view.findViewById(R.id.tvFlag05);
		tvFlag06 = (TextView) view.findViewById(R.id.tvFlag06);
		tvFlag07 = (TextView) view.findViewById(R.id.tvFlag07);
		tvFlag08 = (TextView) view.findViewById(R.id.tvFlag08);
		tvFlag09 = (TextView) view.findViewById(R.id.tvFlag09);
		tvFlag010 = (TextView) view.findViewById(R.id.tvFlag010);
		
		
		smailTaskShow.setOnClickListener(this);
		live.setOnClickListener(this);
		layQzhd.setOnClickListener(this);
		layEg.setOnClickListener(this);
		layGs.setOnClickListener(this);
		laySw.setOnClickListener(this);
		layTlg.setOnClickListener(this);
		layYezs.setOnClickListener(this);
		layBbx.setOnClickListener(this);
		layQbq.setOnClickListener(this);
		layXt.setOnClickListener(this);

		views = new ArrayList<View>();
		View v = null;
		ImageView imageView = null;
		// Each of the four pages reads its own preference key. An empty value falls back to a
		// bundled drawable; otherwise the image is loaded from UrlConstants.DOWNLOAD_IMG followed
		// by the stored path.
		for(int i=0;i<4;i++){
			switch(i){
			case 0:
				url = sharedPreferencesUtil.getValue("ad_huayuan_01", "");
				v = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_schoolinfo_01, null);
				imageView = (ImageView) v.findViewById(R.id.ivSch01);
				if(StringUtils.isEmpty(url)){
					imageView.setImageResource(R.drawable.huayuan01);
				}else{
					imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+url, imageView, options);
				}
				views.add(v);
				break;
			case 1:
				url = sharedPreferencesUtil.getValue("ad_huayuan_02", "");
				v = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_schoolinfo_02, null);
				imageView = (ImageView) v.findViewById(R.id.ivSch02);
				if(StringUtils.isEmpty(url)){
					imageView.setImageResource(R.drawable.huayuan02);
				}else{
					imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+url, imageView, options);
				}
				views.add(v);
				break;
			case 2:
				url = sharedPreferencesUtil.getValue("ad_huayuan_03", "");
				v = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_schoolinfo_03, null);
				imageView = (ImageView) v.findViewById(R.id.ivSch03);
				if(StringUtils.isEmpty(url)){
					imageView.setImageResource(R.drawable.huayuan03);
				}else{
					imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+url, imageView, options);
				}
				views.add(v);
				break;
			case 3:
				url = sharedPreferencesUtil.getValue("ad_huayuan_04", "");
				v = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_schoolinfo_04, null);
				imageView = (ImageView) v.findViewById(R.id.ivSch04);
				if(StringUtils.isEmpty(url)){
					imageView.setImageResource(R.drawable.huayuan04);
				}else{
					imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+url, imageView, options);
				}
				views.add(v);
				break;
			}
		}
		vpAdapter = new ViewPagerAdapter03(views);
		vpMain.setAdapter(vpAdapter);
		
		vpMain.setOnPageChangeListener(this);
		// initDots reads ll, so ll must already be assigned from the header and hold at least four
		// children.
		initDots();
		
		
		View viewfoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_foot, null);
		tvMore = (TextView) viewfoot.findViewById(R.id.tvMore);
		tvMore.setOnClickListener(this);
		
		adapter = new GardenFragmentAdapter(getActivity(),imageLoader);
		
		// Header and footer are added before setAdapter, so the list counts them as positions 0
		// and count+1 around the adapter's items.
		lsMain.addHeaderView(view);
		lsMain.addFooterView(viewfoot);
		lsMain.setAdapter(adapter);
		lsMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 头部和底部不是资讯
				if(position > 0 && position <= adapter.getCount()){
					// Position 0 is the header, so the article index is position-1. With 5
					// articles, positions 1 to 5 map to items 0 to 4, and position 6, the footer,
					// fails the check above.
					Intent intent = new Intent(getActivity(),HealthInfomationContentActivity.class);
					intent.putExtra("flag", "huayuan");
					intent.putExtra("title_name", adapter.getDatas().getJSONObject(position-1).getString("title"));
					intent.putExtra("date", dateFormat.format(adapter.getDatas().getJSONObject(position-1).getDate("updateTime")));
					// The article id travels under the extra named title, while the heading goes
					// under title_name.
					intent.putExtra("title", adapter.getDatas().getJSONObject(position-1).getString("id"));
					startActivity(intent);
				}
			}
		});
		
	}

	private void startAdPlayer(){
		// With one page or none there is nothing to rotate, so no timer is created.
		if(views.size()>1){
			// onStop nulls both objects because a cancelled Timer or TimerTask cannot be scheduled
			// again. Recreating them here lets the carousel restart after each onStart.
			if(timer == null){
				timer = new Timer();
			}
			if(task == null){
				task = new TimerTask() {
					
					@Override
					public void run() {
						// This runs on the Timer's own thread, so it only posts a message;
						// mHandler makes the page change.
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				};
			}
			
			// The zero delay shows page currentVpMain at once, then moves one step every
			// ADPALYERTIME ms.
			timer.schedule(task, 0, ADPALYERTIME);
		}
	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				break;
				
			case 1:
				// Wraps after the last page. With four views the pages shown are 0, 1, 2, 3;
				// currentVpMain then reaches 4, which exceeds 3, and resets to 0.
				if (currentVpMain > views.size() - 1) {
					currentVpMain = 0;
				}
				vpMain.setCurrentItem(currentVpMain);
				currentVpMain++;
				break;
				
			case 2:
				// A null obj covers both a failed request and a response whose data type was
				// EXCEPTION, since onSucceed fills obj only in other cases.
				if(msg.obj==null){
					CommonTools.showShortToast(getActivity(), "获'育儿宝典'失败！");
					return;
				}
				// The payload is parsed as a JSON array and replaces the adapter's data. The item
				// click handler later reads title, id and updateTime from these objects.
				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
				adapter.setDatas(jsonArray);
				adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		};
	};

	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View v) {
		
		// tvMore and layYezs share one branch, so the footer link and the tile open the same
		// screen with tag yezs.
		switch(v.getId()){
		case R.id.layEg:
			Intent layEg = new Intent(getActivity(),StoryCateActivity.class);
			layEg.putExtra("tag", "jdeg");
			startActivity(layEg);
			break;
		case R.id.layGs:
			Intent layGs= new Intent(getActivity(),StoryCateActivity.class);
			layGs.putExtra("tag", "jdgs");
			startActivity(layGs);
			break;
			
		case R.id.laySw:
			Intent laySw = new Intent(getActivity(),HealthInformationFragment.class);
			laySw.putExtra("tag", "bbsw");
			startActivity(laySw);
			break;
		case R.id.layTlg:
			Intent laytlg = new Intent(getActivity(),StoreActivity.class);
			startActivity(laytlg);
			break;
		case R.id.tvMore:
		case R.id.layYezs:
			Intent layyezs = new Intent(getActivity(),HealthInformationFragment.class);
			layyezs.putExtra("tag", "yezs");
			startActivity(layyezs);
			break;
			
		case R.id.layBbx:
			Intent layBbx = new Intent(getActivity(),BabyShowActivity.class);
			// width is not declared in this class, so it comes from BaseFragment, like
			// imageLoader, options and baseApplication.
			layBbx.putExtra("width", width);
			startActivity(layBbx);
			break;
		case R.id.layQbq:
			Intent layQbq = new Intent(getActivity(),CommunityCateActivity.class);
			startActivity(layQbq);
			break;
		case R.id.layQzhd:
			Intent layQzhd = new Intent(getActivity(),BabySignupActivity.class);
			startActivity(layQzhd);
			break;
		case R.id.layXt:
			Intent layXt = new Intent(getActivity(),ParentClassActivity.class);
			startActivity(layXt);
			break;
		
		case R.id.ll_live:
			Intent live = new Intent(getActivity(),LiveVideoActivity.class);
			startActivity(live);
			break;
		case R.id.smailTaskShow:
			Intent smallTask = new Intent(getActivity(),SmallTaskShowActivity.class);
			startActivity(smallTask);
			break;
		}
	}

	

	@Override
	public void onStop() {
		super.onStop();
		// Stopping the rotation here keeps the timer thread from posting to mHandler while the
		// fragment is stopped.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		// Marks the view as already built, so the next onStart only restarts the timer and
		// refreshes the badges.
		fragmentState = 2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 切换tab时视图被销毁，再显示时重新初始化
		fragmentState = 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 取育儿资讯列表
	 * */
	private void getYEZS() {
		// Asks for five articles. Request id 1 is the value that onSucceed and onFailed switch on.
		Request<PssGenericResponse> mRequest= new FastJsonRequest("http://www.gardenworld.example:8091/rest/information/query/new/yezs",RequestMethod.POST);
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "5");
		mRequest.add(params);
		CallServer.getRequestInstance().add(getActivity(), 1, mRequest, this, true, false);
	}

	@Override
	public void onSucceed(int what, Response<PssGenericResponse> response) {
		switch (what) {
		case 1: {
			Message message = new Message();
			message.arg1 = 2;
			// obj stays null for an EXCEPTION response, and mHandler treats that as a failure.
			if (response.get().getDataType() != GenericIoDataType.EXCEPTION) {
				message.obj = response.get().getDataContent();
			}
			mHandler.sendMessage(message);
		}
			break;
		}
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		switch (what) {
		case 1: {
			Message message = new Message();
			message.arg1 = 2;
			// Sends the same message without obj, so failures reach the toast branch in mHandler.
			mHandler.sendMessage(message);
		}
			break;
		}
	}
	//-------------------------------------------
	
	private LinearLayout ll;
	private ImageView[] dots;
	private int currentIndex;
	
	private void initDots() {

		// Exactly four dots, matching the four carousel pages. Each child of ll at index 0 to 3
		// must be an ImageView.
		dots = new ImageView[4];

		// 循环取得小点图片
		for (int i = 0; i < 4; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}
	private void setCurDot(int positon) {
		// Ignores indexes outside 0 to 3 and a reselection of the current page, so a dot is never
		// toggled twice.
		if (positon < 0 || positon > 3 || currentIndex == positon) {
			return;
		}

		// Disabled is the selected look, so the new dot is disabled and the previous one is
		// enabled again.
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	
	
	
	/**
	 * 获取消息数量
	 * 
	 * */
	private void getDot(){
		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The response content is parsed as a JSON object mapping string keys to
				// comma-separated strings.
				Map<String, String> map = JSON.parseObject(data.getDataContent(), Map.class);
				
				// Each key drives one badge. Its value is split on commas and the third field,
				// index 2, is parsed as an integer: a value like a,b,3 shows the badge and a,b,0
				// hides it. A missing or empty key leaves the badge as it was.
				if(map.get("10001") != null && !"".equals(map.get("10001"))){
					if(Integer.parseInt((map.get("10001").split(",")[2]))>0){
						tvFlag01.setVisibility(View.VISIBLE);
					}else{
						tvFlag01.setVisibility(View.GONE);
					}
				}
				if(map.get("10003") != null && !"".equals(map.get("10003"))){
					if(Integer.parseInt((map.get("10003").split(",")[2]))>0){
						tvFlag02.setVisibility(View.VISIBLE);
					}else{
						tvFlag02.setVisibility(View.GONE);
					}
				}
				if(map.get("10004") != null && !"".equals(map.get("10004"))){
					if(Integer.parseInt((map.get("10004").split(",")[2]))>0){
						tvFlag03.setVisibility(View.VISIBLE);
					}else{
						tvFlag03.setVisibility(View.GONE);
					}
				}
				if(map.get("10005") != null && !"".equals(map.get("10005"))){
					if(Integer.parseInt((map.get("10005").split(",")[2]))>0){
						tvFlag04.setVisibility(View.VISIBLE);
					}else{
						tvFlag04.setVisibility(View.GONE);
					}
				}
				if(map.get("10006") != null && !"".equals(map.get("10006"))){
					if(Integer.parseInt((map.get("10006").split(",")[2]))>0){
						tvFlag05.setVisibility(View.VISIBLE);
					}else{
						tvFlag05.setVisibility(View.GONE);
					}
				}
				if(map.get("10007") != null && !"".equals(map.get("10007"))){
					if(Integer.parseInt((map.get("10007").split(",")[2]))>0){
						tvFlag06.setVisibility(View.VISIBLE);
					}else{
						tvFlag06.setVisibility(View.GONE);
					}
				}
				if(map.get("10008") != null && !"".equals(map.get("10008"))){
					if(Integer.parseInt((map.get("10008").split(",")[2]))>0){
						tvFlag07.setVisibility(View.VISIBLE);
					}else{
						tvFlag07.setVisibility(View.GONE);
					}
				}
				if(map.get("30000") != null && !"".equals(map.get("30000"))){
					if(Integer.parseInt((map.get("30000").split(",")[2]))>0){
						tvFlag08.setVisibility(View.VISIBLE);
					}else{
						tvFlag08.setVisibility(View.GONE);
					}
				}
				if(map.get("10009") != null && !"".equals(map.get("10009"))){
					if(Integer.parseInt((map.get("10009").split(",")[2]))>0){
						tvFlag09.setVisibility(View.VISIBLE);
					}else{
						tvFlag09.setVisibility(View.GONE);
					}
				}
				if(map.get("10010") != null && !"".equals(map.get("10010"))){
					if(Integer.parseInt((map.get("10010").split(",")[2]))>0){
						tvFlag010.setVisibility(View.VISIBLE);
					}else{
						tvFlag010.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(getActivity(), messageStr);
			}
		};
		RequestParams params = new RequestParams();
		// The session id from baseApplication is the only parameter.
		params.add("s_id", baseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler,false );
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/messagepush/get/reminder/maa", params,responseHandler);
	}
}
