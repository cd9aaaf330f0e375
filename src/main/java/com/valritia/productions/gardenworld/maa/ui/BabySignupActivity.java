/*
 * Shows a pull-to-refresh list of activities fetched page by page from a server, and opens a
 * detail screen for the tapped entry. getInformation posts the session id, page number and page
 * size. A successful reply goes to mHandler as a message, which parses the "content" array into
 * the adapter and advances the page counter. The flag field blocks refresh and load-more until
 * onLoad marks the previous request as finished, after either success or failure.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ListInformationAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

public class BabySignupActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView tvTitle;
	private ListInformationAdapter adapter;
	private Button btnOk;
	private XListView listView;
	/**
	 * Zero-based page index sent as "startpage". It advances only after a reply that holds at
	 * least one entry, and it is reset to zero on pull-to-refresh.
	 */
	private int startPage;
	private final int COUNT=10;
	/**
	 * True while a list request is in flight, and cleared by onLoad. The refresh and load-more
	 * handlers check it and drop gestures that arrive before the previous request has finished.
	 */
	private boolean flag;
	
	private SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat dateFormat2= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babysignup);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		btnOk=(Button) findViewById(R.id.btnOk);
		listView=(XListView) findViewById(R.id.list_consult);
	}

	@Override
	protected void initView() {
		flag = true;
		
		startPage=0;
		tvTitle.setText("亲子活动");
		btnOk.setText("我的");
		adapter=new ListInformationAdapter(this, imageLoader, options,width);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Rows are read at index position - 1, so list position 1 maps to the adapter's
				// first entry. Each field is copied into a string extra for the detail screen.
				Intent intent =new Intent(BabySignupActivity.this, BabysingupContentActivity.class);
				//id
				intent.putExtra("activity_id", adapter.getDatas().getJSONObject(position-1).getString("id"));
				//标题
				intent.putExtra("activity_title", adapter.getDatas().getJSONObject(position-1).getString("title"));
				//缩略图地址
				intent.putExtra("activity_url", adapter.getDatas().getJSONObject(position-1).getString("smallimg"));
				//报名人数
				intent.putExtra("activity_signup", adapter.getDatas().getJSONObject(position-1).getInteger("signupnum")+"");
				//活动类型
				intent.putExtra("activity_type", adapter.getDatas().getJSONObject(position-1).getString("type"));
				//活动天数
				intent.putExtra("activity_daynum", adapter.getDatas().getJSONObject(position-1).getString("daynum"));
				//活动信息
				intent.putExtra("summary", adapter.getDatas().getJSONObject(position-1).getString("summary"));
				//浏览量
				intent.putExtra("visitors", adapter.getDatas().getJSONObject(position-1).getString("visitors"));
				intent.putExtra("signupnum", adapter.getDatas().getJSONObject(position-1).getString("signupnum"));
				intent.putExtra("payednum", adapter.getDatas().getJSONObject(position-1).getString("payednum"));
				// rightshare, and price below, become strings by appending an empty string. A
				// missing price key falls back to 0, which the float-typed conditional renders as
				// "0.0"; a price of 12.5 gives "12.5".
				intent.putExtra("rightshare", adapter.getDatas().getJSONObject(position-1).getInteger("rightshare")+"");
				//活动费用
				intent.putExtra("activity_price", (adapter.getDatas().getJSONObject(position-1).containsKey("price")
						? adapter.getDatas().getJSONObject(position-1).getFloat("price"): 0)+"");
				//活动时间
				String strbg = "--.--.--";
				String strend="--.--.--";
				// Each date is formatted as yyyy.MM.dd only when its key exists and yields a
				// non-null date; otherwise the "--.--.--" placeholder stays. A missing start with
				// a known end gives "--.--.--", then "-", then the formatted end date.
				if(adapter.getDatas().getJSONObject(position-1).containsKey("bgdate")&&adapter.getDatas().getJSONObject(position-1).getDate("bgdate")!=null){
					strbg=dateFormat.format(adapter.getDatas().getJSONObject(position-1).getDate("bgdate"));
				}
				if(adapter.getDatas().getJSONObject(position-1).containsKey("enddate")&&adapter.getDatas().getJSONObject(position-1).getDate("enddate")!=null){
					strend=dateFormat.format(adapter.getDatas().getJSONObject(position-1).getDate("enddate"));
				}
				
				intent.putExtra("activity_date", strbg+"-"+strend);
				
				startActivity(intent);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(BabySignupActivity.this,ActivityMyActivity.class);
				startActivity(intent);
			}
		});
		
		getInformation();
		
		deleteDott();
	}
	/**
	 * Bound to the thread that constructs the activity, so replies from the success callback are
	 * processed there. Only messages with arg1 == 1 are handled.
	 */
	private Handler mHandler= new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// onLoad runs before parsing, so the flag is cleared and the pull indicators stop
				// even when the reply is empty or has no "content".
				onLoad();
				if(msg.obj!=null)	{
					JSONObject jsonObject=JSONObject.parseObject(msg.obj.toString());				
					if(jsonObject!=null&&jsonObject.containsKey("content")){
						JSONArray jsonArray=jsonObject.getJSONArray("content");
						if(jsonArray!=null&&jsonArray.size()>0){
							adapter.setDatas(jsonArray);
							adapter.notifyDataSetChanged();
							// Only a non-empty page advances startPage. An empty reply leaves it
							// unchanged, so the next load-more asks for the same page again.
							startPage++;
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Sets flag before posting so that overlapping gestures are ignored. startPage is read at call
	 * time, so a refresh must reset it first.
	 */
	private void getInformation(){
		flag=true;
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg=new Message();
				msg.arg1=1;
				msg.obj=data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				onLoad();
				CommonTools.showShortToast(BabySignupActivity.this,"请求数据失败E1002");
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id",baseApplication.getSessionId());
		params.add("startpage", startPage+"");
		params.add("count", COUNT+"");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, handler);
		HttpClientUtil.asyncPost(
				"http://api.server.example:8091/rest/pubactivity/query/activitylist2", params, responseHandler);
	}
	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		// Ignored while a request is in flight. Otherwise the shown rows are cleared and page 0 is
		// fetched again.
		if(!flag){
			adapter.getDatas().clear();
			adapter.notifyDataSetChanged();
			startPage=0;
			getInformation();
		}
	}
		
	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		if(!flag){
			getInformation();
		}
	}

	/**
	 * Called on both success and failure to end the current request. It clears flag and stops both
	 * the refresh header and the load-more footer.
	 */
	private void onLoad() {
		flag=false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	public void onBackBtn(View v){
		finish();
	}
	
	//刷新小红点
		public void deleteDott(){
			LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(BabySignupActivity.this, messageStr);
			}
		};
		
		RequestParams params = new RequestParams();
		// Uses the key "sid", unlike the list request's "s_id". A successful reply is ignored;
		// only a failure message is shown.
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", "sjhd");
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(this,loadHandler,false); 
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/story/query/comment" ,params, responseHandler);
	}
}
