/*
 * Shows the signed-in user's points screen: a header with nickname, circular avatar, today's
 * points and total points, and a list of point-earning tasks. On creation it sends an asynchronous
 * POST carrying the session id and today's date. The success callback passes the returned map to
 * mHandler, which runs on the thread that created the activity, rebuilds the shared lisMap and
 * attaches ListAdapter. Tapping a row loads the row's action string as a class name and, if that
 * class is an Activity, starts it with request code 1. Returning from that screen fetches the data
 * again, so the rows show updated progress.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntergralManagerActivity extends BaseActivity{
	private static final String TAG="IntergralManagerActivity";
     
	private TextView nameText,dayScoreText,totalScoreText,tvTitle;
	private ListView listView;
	private ImageView storeView,userHeadView,dayView,allView;
	private DisplayImageOptions headOptions;
	private ListAdapter listAdapter;
	/**
	 * Rows behind the list, written by mHandler and read by ListAdapter. Each row map holds
	 * taskid, curintergral, state, curText, taskname, type, totalintergral, img and action.
	 */
	private List<Map<String,String>>lisMap=new ArrayList<Map<String,String>>();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intergral_task);
		// Views and the adapter must exist before initView starts the fetch, because the result
		// handler writes into both.
		findViewById();
		initView();
		
	}
	
	@Override
	protected void findViewById() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("我的积分");
		storeView=(ImageView)findViewById(R.id.storelogo);
		userHeadView=(ImageView)findViewById(R.id.user_photo);
		dayView=(ImageView)findViewById(R.id.pic_rl);
		allView=(ImageView)findViewById(R.id.pic_jfd);
		nameText=(TextView)findViewById(R.id.jf_name);
		dayScoreText=(TextView)findViewById(R.id.jf_dayscore);
		totalScoreText=(TextView)findViewById(R.id.jf_totalscore);
		nameText.setText(baseApplication.getUsernickname());
		listView=(ListView)findViewById(R.id.list_task);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the row's "action" value, so this string is treated as a fully
                // qualified class name.
                String actionsStr=listAdapter.getItem(position).toString();
				 if(!StringUtils.isEmpty(actionsStr)){
					    try {
							// Passing false loads the class without running its static
							// initializers. Only Activity subclasses are launched; any other class
							// name is just logged.
							Class<?> activityClass=Class.forName(actionsStr,false,IntergralManagerActivity.this.getClassLoader());
							if(Activity.class.isAssignableFrom(activityClass)){
								Intent intent=new Intent(IntergralManagerActivity.this,activityClass);
								intent.setData(Uri.parse("INTERGRAL"));
								// Request code 1 is the only code onActivityResult reacts to, so
								// finishing this screen triggers a refresh.
								startActivityForResult(intent,1);
							}else{
								Log.d(TAG, actionsStr);
							}
						} catch (ClassNotFoundException e) {
							Log.d(TAG, e.getMessage());
						}
				 }
			}
		});
		// Icon sizes scale with the inherited width field using integer division. For a width of
		// 1080, the day and total icons become 60 px squares and the store logo becomes 67 px
		// (1080/16 = 67.5, truncated).
		LinearLayout.LayoutParams imgParams01=new LinearLayout.LayoutParams(width/18,width/18);
		LinearLayout.LayoutParams imgParams02=new LinearLayout.LayoutParams(width/16,width/16);
		storeView.setLayoutParams(imgParams02);
		dayView.setLayoutParams(imgParams01);
		allView.setLayoutParams(imgParams01);
		headOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defult_head)
		.showImageForEmptyUri(R.drawable.defult_head)
		.showImageOnFail(R.drawable.defult_head)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The avatar URL is the download base plus the user's image path. The default head is
		// shown when loading starts, fails or is cancelled. A loaded bitmap is cropped to a
		// circle, and if that throws, the view keeps whatever it already showed.
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+baseApplication.getUserImg(),userHeadView,headOptions,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				userHeadView.setImageResource(R.drawable.defult_head);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				userHeadView.setImageResource(R.drawable.defult_head);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try{
					userHeadView.setImageBitmap(ImageTool.transformCircle(loadedImage));
				}catch(Exception e){
					e.getMessage();
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				userHeadView.setImageResource(R.drawable.defult_head);
			}
		});
		// The adapter is created here but attached to the list only once data has arrived in
		// mHandler.
		listAdapter=new ListAdapter(this);
	}

	@Override
	protected void initView() {
	  initGetIntergrals();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code refreshes, including a cancelled child screen.
		if(requestCode==1){
			refshDatas();
		}
	}
	
	public void onBackBtn(View v){
		AppManager.getInstance().killActivity(this);
	}

	public void onInStore(View v){
		
	}
	
	private void initGetIntergrals(){
		// Only the first load shows the progress dialog. Refreshes skip it, though mHandler still
		// calls dismiss after every successful result.
		showProgressDialog();
		getIntergrals();
	}
	
	private void refshDatas(){
		getIntergrals();
	}

	private void getIntergrals(){
		// Success hands the data to mHandler through a Message marked with arg1 = 1, so list and
		// view updates happen on the handler's thread. Failure only closes the dialog and logs the
		// error.
		LoadDatahandler loadHandler=new LoadDatahandler() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
			    Map<String,Object>dataMap=(Map<String, Object>) data.getConcreteDataObject();
			    Message message=new Message();
			    message.arg1=1;
			    message.obj=dataMap;
			    mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String errorno, String msg) {
				dismissProgressDialog();
				Log.d(TAG, errorno+":"+msg);
			}
		};
		RequestParams params=new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		// format receives a Long of epoch milliseconds, which SimpleDateFormat accepts as a
		// Number.
		params.add("date",dateFormat.format(System.currentTimeMillis()));
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, loadHandler, false);
		//异步获取
		HttpClientUtil.asyncPost("http://www.api.example:8091/rest/intergral/query/intergrals", params, responseHandler);
	}
	
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 == 1 marks a points result; any other message is ignored and leaves the dialog
			// open.
			if(msg.arg1==1){
				@SuppressWarnings("unchecked")
				Map<String,Object>dataMap=(Map<String, Object>) msg.obj;
				// An empty response leaves the existing rows and texts untouched and only closes
				// the dialog.
				if(dataMap.size()>0){
					lisMap.clear();
					String leavel=CommonTools.getStringByMap(dataMap, "leavel");
					baseApplication.setUserLeavel(leavel);
					// totalIntergral must be present and parse as a whole number, otherwise
					// parsing throws and the dialog stays open.
					int total=Integer.parseInt(dataMap.get("totalIntergral").toString());
					totalScoreText.setText(total+"分");

					 //获取积分
					 //key:taskid value:任务状态
					Map<String,Map<String,String>>taskMap=new HashMap<String,Map<String,String>>();
					 // Each taskState entry is today's progress on one task. Its curintergral
					 // values are summed for the day score; for example, entries of 5 and 10
					 // display "15分". A repeated taskid replaces the earlier map but is still
					 // added to the sum.
					 List<Map<String,Object>>taskstates=(List<Map<String,Object>>) dataMap.get("taskState");
					 int dayIntergral=0;
					 for(Map<String,Object>taskstate:taskstates){
						 Map<String,String>tempMap=new HashMap<String,String>();
						 String taskId=CommonTools.getStringByMap(taskstate,"taskid");
						 String curintergral=CommonTools.getStringByMap(taskstate,"curintergral");
						 tempMap.put("taskid",taskId);
						 tempMap.put("curintergral",curintergral);
						 tempMap.put("state", CommonTools.getStringByMap(taskstate, "state"));
						 taskMap.put(taskId,tempMap);
						 dayIntergral+=Integer.parseInt(curintergral);
					 }
					 dayScoreText.setText(""+dayIntergral+"分");
					 List<Map<String,Object>>tasks=(List<Map<String,Object>>) dataMap.get("task");
					 // Task definitions come from the "task" list. Progress is joined to them by
					 // matching the task "id" against taskState "taskid".
					 for(Map<String,Object>task:tasks){
						 String cate=CommonTools.getStringByMap(task,"crowd");
						 if(cate.equals("jz")){//只选择家长的
                            String taskId=CommonTools.getStringByMap(task, "id");
                            String totalintergral=CommonTools.getStringByMap(task,"totalintergral");
                            String img=CommonTools.getStringByMap(task, "img");
                            String action=CommonTools.getStringByMap(task, "action");
                            String type=CommonTools.getStringByMap(task,"type");
                            Map<String,String> tempMap;
                            if(taskMap.containsKey(taskId)){//有数据
                                tempMap=taskMap.get(taskId);
                                String curintergral=CommonTools.getStringByMap(tempMap,"curintergral");
                                String state=CommonTools.getStringByMap(tempMap, "state");
                                // The status text is chosen in order. A type "0" task with state
                                // "1" gets the fixed obtained label. Otherwise, if the current
                                // value equals the total as strings, it gets the done-today label.
                                // Otherwise it shows current/total; for example, "3" and "10" give
                                // "3/10积分".
                                if(type.equals("0")&&state.equals("1")){
                                	tempMap.put("curText", "已获取积分");
                                }else if(curintergral.equals(totalintergral)){
                                	tempMap.put("curText", "今日已获取");
                                }else{
                                	tempMap.put("curText",curintergral+"/"+totalintergral+"积分");
                                }
                            }else{
                                // A task with no progress entry starts at 0 points and state "0",
                                // and shows "0/total".
                                tempMap=new HashMap<String,String>();
                                tempMap.put("taskid",taskId);
                                tempMap.put("curintergral","0");
                                tempMap.put("state", "0");
                                tempMap.put("curText","0/"+totalintergral+"积分");
                            }
                            // Definition fields are added into the same map as the progress
                            // fields, so one row map carries both.
                            tempMap.put("taskname", CommonTools.getStringByMap(task,"name"));
			                tempMap.put("type",type);
							tempMap.put("totalintergral",totalintergral);
							tempMap.put("img",img);
							tempMap.put("action",action);
							lisMap.add(tempMap);
						}
					}
				      // Setting the adapter again after every fetch makes the list redraw from the
				      // rebuilt lisMap.
				      listView.setAdapter(listAdapter);
				}
				dismissProgressDialog();
			}
		}
	};
	
	/**
	 * Reads the activity's lisMap directly rather than holding its own copy, so each fetch result
	 * is visible to it as soon as the adapter is set.
	 */
	public class ListAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		private Context context;
		private int resource;
		private DisplayImageOptions imgOptions;
		public ListAdapter(Context context){
			this.context=context;
			resource=R.layout.list_intergral_item;
			imgOptions=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.jf_wsxx)
			.showImageForEmptyUri(R.drawable.jf_wsxx)
			.showImageOnFail(R.drawable.jf_wsxx)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		@Override
		public int getCount() {
			return lisMap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's action class name, which the item click listener uses, rather than
			// the row map itself.
			return lisMap.get(position).get("action");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			layoutInflater=LayoutInflater.from(context);
			// A fresh holder is built on every call but replaced by the tagged one whenever a
			// recycled row view is passed in.
			ViewHolder holder=new ViewHolder();
			if(convertView==null){
				convertView=layoutInflater.inflate(resource, null);
				holder.imgImageView=(ImageView)convertView.findViewById(R.id.img);
				holder.nameTextView=(TextView)convertView.findViewById(R.id.taskname);
				holder.maxTextView=(TextView)convertView.findViewById(R.id.max_intergral);
				holder.curTextView=(TextView)convertView.findViewById(R.id.cur_intergral);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();	
			}
			final ImageView imageView=holder.imgImageView;
			  // The row icon URL is the download base plus the task's img path. The jf_wsxx
			  // placeholder from imgOptions covers loading, an empty URI and failure.
			  imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+lisMap.get(position).get("img"),imageView,imgOptions,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							try{
								imageView.setImageBitmap(loadedImage);
							}catch(Exception e){
								e.getMessage();
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			// Two task names are displayed with replacement labels; all other names are shown
			// unchanged.
			if("发帖".equals(lisMap.get(position).get("taskname"))){
				holder.nameTextView.setText("发布班级圈");
			}else if("跟帖".equals(lisMap.get(position).get("taskname"))){
				holder.nameTextView.setText("评论班级圈");
			}else{
				holder.nameTextView.setText(lisMap.get(position).get("taskname"));
			}
			// The maximum text is "+" plus the total plus the unit; for example, a total of "10"
			// shows "+10积分".
			holder.maxTextView.setText("+"+lisMap.get(position).get("totalintergral")+"积分");
			holder.curTextView.setText(lisMap.get(position).get("curText"));
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder{
		TextView nameTextView,maxTextView,curTextView;
		ImageView imgImageView;
	}
	
}
