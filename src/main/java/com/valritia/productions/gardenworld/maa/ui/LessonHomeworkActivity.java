/*
 * Shows a paged, pull-to-refresh list of homework entries for the current child. Each request
 * posts the session, child, nursery and page to the server. The response callbacks do not touch
 * views; they send a Message to mHandler, whose arg1 code picks the view state: 2 fills the list,
 * 5 shows the failure image and 6 shows the no-network image. The flag field marks a request in
 * flight and blocks further refresh or load-more gestures until a callback clears it. currentPage
 * is shared between refresh, load more, retry and failure handling.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.LessonHomeworkListViewAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.LessonHomeworkEntity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

public class LessonHomeworkActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private LinearLayout layError;
	private TextView tvTitle;
	private FrameLayout layMain;
	private XListView listView;
    private ImageView ivError;
    
	private Calendar c = Calendar.getInstance();
	private SimpleDateFormat dateFormat01 = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
	
	private LessonHomeworkListViewAdapter lessonHomeworkListViewAdapter = null;
	
	/**
	 * Page sent as startpage. It starts at 1, refresh and retry reset it to 1, load more raises
	 * it, and a failed load lowers it again so the same page is requested next time.
	 */
	private int currentPage = 1;		// 当前页码
	/**
	 * Page size sent as count with every request.
	 */
	private static final int COUNT = 10; 
	/**
	 * True from the start of getHttpResponse until its success, failure or no-network branch ends;
	 * while it is true, refresh and load more do nothing.
	 */
	private boolean flag;	// 决定刷新和加载更多
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_homework);
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		listView  = (XListView)findViewById(R.id.listView);
		layMain  = (FrameLayout) findViewById(R.id.fmeMain);     	// 线性布局
		layError  = (LinearLayout) findViewById(R.id.layError);   // 报错画图布局
		ivError  = (ImageView) findViewById(R.id.ivError);    		// 列表画图
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("亲子功课");
		ivError.setOnClickListener(new MyOnClickListener());
     	lessonHomeworkListViewAdapter = new LessonHomeworkListViewAdapter(this, R.layout.list_item_lesson_homework, this, baseApplication, mHandler);
		listView.setAdapter(lessonHomeworkListViewAdapter);
		listView.setXListViewListener(this);
		// 允许XLisstView开始刷新和加载更多
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The first load requests page 1 with COUNT items.
		getHttpResponse(currentPage + "" , COUNT + "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Sends one page request; both arguments are already strings. The error panel is hidden first
	 * so that a retry starts from the list view.
	 */
	public void getHttpResponse(String startpage, String count) {
		flag = true;
		layError.setVisibility(View.GONE);
		layMain.setVisibility(View.VISIBLE);
		// Without a network no request is made: code 6 shows the no-network image and the page
		// step is undone.
		if ((NetworkUtils.isNetworkAvailable(getApplicationContext()))) {
			// 请求参数封装
			RequestParams params = new RequestParams();
			params.add("s_id",baseApplication.getSessionId());
			// Requires currentChild to be set, because its id and nursery id scope the homework
			// query.
			params.add("gc_id",BaseApplication.currentChild.getGcId());
			params.add("startpage",startpage);
			params.add("count",count);	
			params.add("nursery_id",BaseApplication.currentChild.getNurseryId());	
			GenericResponseHandler responseHandler = new GenericResponseHandler(this,
					new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse response) {
						// Hands the data object to the handler with code 2 so the list is filled
						// on the handler's thread; flag is cleared only after the message is
						// queued.
						Message msg = new Message();
						msg.obj = (Object) response.getConcreteDataObject();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
						flag =false;
						}
						@Override
						public void onFailure(String error, String message) {
							// Code 5 with obj "1" makes the handler show the refresh image, which
							// the error click listener treats as retryable.
							Message msg = new Message();
							 msg.obj = "1";
							 msg.arg1 = 5;
							 mHandler.sendMessage(msg);
							 // Undoes the load-more step. If page 3 fails, currentPage drops back
							 // to 2 and the next load more asks for page 3 again. Page 1 is never
							 // lowered.
							 if (currentPage > 1) currentPage--;
							 flag = false;
						}
					}, true);
			HttpClientUtil.asyncPost("http://www.kindergarten-app.example:8091/rest/query/homework/bygcid", params, responseHandler);
		} else {
			Message msg = new Message();
			 msg.arg1 = 6;
			 mHandler.sendMessage(msg);
			 if (currentPage > 1) currentPage--;
			 flag = false;
		} 
		
	}
	
    /***
     *  给XListView初始化数据
     * @param list
     */
	public void initXListData(List<Map<String, Object>> list){
    	   if(list != null && list.size() != 0){
    		    for(int i = 0; i< list.size(); i++){
            	LessonHomeworkEntity lessonHomeworkEntity = new LessonHomeworkEntity();
				String empName = (String) list.get(i).get("empName");
				lessonHomeworkEntity.setEmpName(empName);
				String emp_id = (String) list.get(i).get("emp_id");
				lessonHomeworkEntity.setEmp_id(emp_id);
				String gcName = (String) list.get(i).get("gcName");
				lessonHomeworkEntity.setGcName(gcName);
				String gc_id = (String) list.get(i).get("gc_id");
				lessonHomeworkEntity.setGc_id(gc_id);
				String homework_content = (String) list.get(i).get("homework_content");
				lessonHomeworkEntity.setHomework_content(homework_content.trim());
				String homework_date = (String) list.get(i).get("homework_date");
				// Keeps the first 19 characters, the length of the yyyy-MM-dd HH:mm:ss pattern, so
				// any trailing fraction such as .0 is cut off.
				lessonHomeworkEntity.setHomework_date(homework_date.substring(0, 19));
				String homework_id = (String) list.get(i).get("homework_id");
				lessonHomeworkEntity.setHomework_id(homework_id);
				String homework_mstype = (String) list.get(i).get("homework_mstype");
				lessonHomeworkEntity.setHomework_mstype(homework_mstype);
				String homework_subject = (String) list.get(i).get("homework_subject");
				lessonHomeworkEntity.setHomework_subject(homework_subject.trim());
				String url = (String) list.get(i).get("homework_image");
				lessonHomeworkEntity.setUrl(url);
				String audio = (String) list.get(i).get("homework_voices");
				lessonHomeworkEntity.setAudio(audio);
				lessonHomeworkListViewAdapter.addModel(lessonHomeworkEntity);
    		    }
    	    }
	}
    
	/***
	 * 返回事件
	 * @param v
	 */
	public void onBackBtn(View v) {
		
		// Both image caches are emptied before AppManager closes the activity.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	    AppManager.getInstance().killActivity(this);
	}

	/***
	 * 请假事件
	 * @param v
	 */
	public void onAskForOff(View v) {
		Intent intent = new Intent(this,LeaveActivity.class);
		startActivity(intent); 
	}
	
	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		 // Ignored while a request is running. Otherwise it starts over at page 1, and the handler
		 // clears the old rows when the page-1 result arrives.
		 if(!flag){
		 currentPage = 1;
		 getHttpResponse(currentPage + "" , COUNT + "");
		 } 
	}
	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}
	@UiThread
	void loadMoreInBackground() {
		if(!flag){
		 // Advances the page before the request; the failure and no-network paths step it back.
		 currentPage ++;
		 getHttpResponse(currentPage + "" , COUNT + "");
		}
	}
	
    private Handler mHandler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
      // Dispatches on the arg1 codes set by getHttpResponse: 2 for data, 5 for failure, 6 for no
      // network.
      switch (msg.arg1) {
      case -1:
    	  layMain.setVisibility(View.GONE);
    	  layError.setVisibility(View.VISIBLE);
    	  ivError.setBackgroundResource(R.drawable.refresh);
    	  break;
      // 获取数据失败
      case 5:
    	  // Stops both XListView indicators, because the request may have come from either a
    	  // refresh or a load more.
    	  onLoad();  
			if(msg.obj.equals("1")){
				  layMain.setVisibility(View.GONE);
				  layError.setVisibility(View.VISIBLE);
				  ivError.setBackgroundResource(R.drawable.refresh);
				}
			if(msg.obj.equals("0")){
				  layMain.setVisibility(View.GONE);
				  layError.setVisibility(View.VISIBLE);
				  ivError.setBackgroundResource(R.drawable.nofind);
				}
       break;
      // 获取消息集合
      case 2:
    	  onLoad();
    	  // A page-1 result replaces the list: old rows are cleared before appending, so a refresh
    	  // shows no duplicates, while later pages are appended.
    	  if(currentPage == 1){
    		  lessonHomeworkListViewAdapter.getListViewData().clear();
    	  }
    	  // The cast assumes the response data object is a list of string-keyed maps.
    	  initXListData((List<Map<String, Object>>) msg.obj);
    	  lessonHomeworkListViewAdapter.notifyDataSetChanged();
       break;
      case 6:
   	  layError.setVisibility(View.VISIBLE);
         layMain.setVisibility(View.GONE);
         ivError.setBackgroundResource(R.drawable.nowlan);
         break; 
    }
   }
  };
  /**
   * Ends whichever pull animation is showing; it is called for both the data and the failure
   * messages.
   */
  private void onLoad() {
	  listView.stopRefresh();
      listView.stopLoadMore();
  }
 
  
  /**
   * Reloads from page 1 when the error image is clicked, but only if its background is the refresh
   * or the no-network drawable; any other image, such as the not-found one, does nothing.
   */
  class MyOnClickListener implements View.OnClickListener{
  	@Override
  	public void onClick(View v) {
  		try {
  			switch (v.getId()) {
    		case R.id.ivError:
    			// Drawables loaded from the same resource share a ConstantState, so comparing them
    			// with == tells which image is set.
    			Drawable.ConstantState ivconstantState = ivError.getBackground().getCurrent().getConstantState();
    			if(ivconstantState == getResources().getDrawable(R.drawable.refresh).getConstantState()){
    				layError.setVisibility(View.INVISIBLE);
    				currentPage = 1;
    				getHttpResponse(currentPage + "" , COUNT + "");
    			}else{
    				Drawable dras = ivError.getBackground().getCurrent();
    				ivconstantState = dras.getConstantState();
    				Drawable drawable_nowlan = getResources().getDrawable(R.drawable.nowlan);
    				ivconstantState = drawable_nowlan.getConstantState();
    				if(dras.getConstantState() == ivconstantState){
    					layError.setVisibility(View.INVISIBLE);
    					currentPage = 1;
    					getHttpResponse(currentPage + "" , COUNT + "");
    				}
    			}
    			break;
    		}
  		} catch (Exception e) {
  			// Any exception while checking the image shows an error toast and closes the activity.
  			CommonTools.showShortToast(LessonHomeworkActivity.this,"数据异常！");
            AppManager.getInstance().killActivity(LessonHomeworkActivity.this); 
  		}
		    }
     }
}
