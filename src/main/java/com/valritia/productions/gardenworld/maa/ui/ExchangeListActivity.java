/*
 * Shows a paged, pull-to-refresh list of home–school communication topics for the current child's
 * nursery, filtered by a category spinner. onCreate binds the views and then calls initView. When
 * a session and a bound child exist, initView loads the categories through renderSpinner and the
 * first page through getCommunication; both post asynchronously and fill fields in their
 * callbacks. Topic rows live in eight parallel LinkedLists that ListRefreshAdapter reads by index,
 * so every change must keep them the same length and order before notifyDataSetChanged. mapTopic
 * records loaded topic ids so refresh and load-more skip duplicates, and new topics written on
 * another screen come back through onActivityResult and go to the head of the list.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExchangeListActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;
	private Button btnQuery;
	private String nurseryID;
	private String cateID;
	/**
	 * cateIDs and cateNames hold the server categories only, without the "-1" entry the spinner
	 * adds at position 0; they stay null until renderSpinner's request succeeds and are passed as
	 * they are to the new-topic screen.
	 */
	private String[] cateIDs;
	private String[] cateNames;
	LinearLayout layNewmail;
	private Spinner cateSpinner;
	private XListView mPullRefreshListView;
	private ListRefreshAdapter listAdapter = null;
	private LinearLayout cateLinearLayout;;
	
	/**
	 * The eight l_ lists are parallel: index i in each describes the same topic row. The adapter
	 * holds these same list objects, so they are changed in place and never reassigned.
	 */
	private LinkedList<Integer> l_imgs = new LinkedList<Integer>();
	private LinkedList<String> l_topics = new LinkedList<String>();
	private LinkedList<String> l_topicIds = new LinkedList<String>();
	private LinkedList<String> l_receiverNames = new LinkedList<String>();
	private LinkedList<String> l_receiveIds = new LinkedList<String>();
	private LinkedList<String> l_sendTimes = new LinkedList<String>();
	private LinkedList<String> l_updateTimes = new LinkedList<String>();
	private LinkedList<String> l_contents = new LinkedList<String>();
	/**
	 * Maps a category id to a drawable resource name from the category reply, resolved with
	 * getIdentifier when rows are built.
	 */
	private Map<String,String> mapCateImg = new HashMap<String,String>();
	/**
	 * Maps a receiver id to that receiver's image; the first value seen for an id is kept and
	 * later ones are ignored.
	 */
	private Map<String,String> mapImgFlag = new HashMap<String,String>();
	/**
	 * Used as a set of topic ids already in the list (values are always true), checked to skip
	 * duplicates on refresh and load-more.
	 */
	private Map<String,Boolean> mapTopic = new HashMap<String,Boolean>();
	/**
	 * Page number sent on a full load or load-more; reset to 1 by the query button and incremented
	 * by onLoadMore, while count fixes the page size at 20.
	 */
	private int startPage = 1;
	private int count = 20;
	private final String TIP_NOT_FOUND = "满足条件的结果不存在";
	private final String TIP_ALREADY_NEWEST = "已经是最新数据";
	private final String TIP_ALREADY_LAST = "已经到达最底部";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangelist);
	    findViewById();
	    cateLinearLayout = (LinearLayout) findViewById(R.id.cateLinearLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)cateLinearLayout.getLayoutParams();
		// The category bar is one sixteenth of the inherited height value, e.g. 1280 gives 80.
		params.height = this.height/16;
		// Seeds the image cache with the logged-in user's own id so topics addressed to that id
		// open the reply screen with the user's image.
		mapImgFlag.put(baseApplication.getUserid(),baseApplication.getUserImg());
		 // Must run after findViewById, because the callbacks of its requests write to
		 // listAdapter, the spinner and the list view.
		 this.initView();
	}

	@Override
	protected void findViewById() {
		tvTitle =(TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText("家校互通");
		btnQuery = (Button)this.findViewById(R.id.query);
		cateSpinner = (Spinner)this.findViewById(R.id.topic_cate);
		layNewmail = (LinearLayout)this.findViewById(R.id.layNewmail);
		 layNewmail.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	Intent intent = new Intent(ExchangeListActivity.this, ExchangeNewActivity.class);
			    	intent.putExtra("nurseryID", nurseryID);
			    	intent.putExtra("cateIDs", cateIDs);
			    	intent.putExtra("cateNames", cateNames);
			    	// Request code 3 routes the new-topic result to the matching branch of
			    	// onActivityResult.
			    	startActivityForResult(intent, 3);// 潜台词： 我已经启动了另一个页面，如果退出则返回到这个页面。
			    }
			});
		 mPullRefreshListView = (XListView) findViewById(R.id.pull_refresh_list);
		 listAdapter = new ListRefreshAdapter(ExchangeListActivity.this, l_imgs,l_topicIds,l_topics,l_sendTimes,l_updateTimes,l_receiverNames,l_receiveIds,l_contents);
		 mPullRefreshListView.setAdapter(listAdapter);
		 mPullRefreshListView.setXListViewListener(this);
		 mPullRefreshListView.setPullLoadEnable(true);
		 mPullRefreshListView.setPullRefreshEnable(true);
		 mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override  
		     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				 	@SuppressWarnings("unchecked")
				 	Map<String,String> map = (Map<String,String>)mPullRefreshListView.getItemAtPosition(arg2);
					String receiverID = CommonTools.getStringByMap(map, "receiverId");
					Intent intent = new Intent(ExchangeListActivity.this, ExchangeReplyActivity.class);
					intent.putExtra("nurseryID", nurseryID);
					intent.putExtra("topicId", CommonTools.getStringByMap(map, "topicId"));
					intent.putExtra("topic", CommonTools.getStringByMap(map, "topic"));
					intent.putExtra("senderTime", CommonTools.getStringByMap(map, "sendTime"));
					intent.putExtra("receiverName", CommonTools.getStringByMap(map, "receiverName"));
					intent.putExtra("content", CommonTools.getStringByMap(map, "content"));
					// teacherImg comes from the cache filled while loading rows; a receiver never
					// seen there gets an empty string.
					if (mapImgFlag.containsKey(receiverID))
					{
						intent.putExtra("teacherImg", mapImgFlag.get(receiverID));
					}
					else
					{
						intent.putExtra("teacherImg", "");
					}
					startActivity(intent);
		        }
		 });
		 btnQuery.setOnClickListener(new View.OnClickListener() {			 
				@Override
				public void onClick(View v) {
					// cateID is null until categories load; it then starts at "-1" and follows the
					// spinner selection.
					if(cateID==null || cateID.equals(""))
					{
						CommonTools.showShortToast(ExchangeListActivity.this, "没有获取到分类");
					}
					else
					{
						// All lists and mapTopic are emptied before the request, so the screen
						// shows a blank list while the new query runs.
						l_imgs.clear();
						l_topics.clear();
						l_topicIds.clear();
						l_sendTimes.clear();
						l_receiverNames.clear();
						l_receiveIds.clear();
						l_contents.clear();
						l_updateTimes.clear();
						mapTopic.clear();
						listAdapter.notifyDataSetChanged();
						startPage = 1;
						getCommunication(nurseryID, cateID, startPage + "", count + "", 0, TIP_NOT_FOUND);
					}
					
				}
		 });
	}

	@Override
	protected void initView() {
		 // Nothing loads without a session id or a bound child; only a toast is shown.
		 if (StringUtils.isEmpty(baseApplication.getSessionId())) {
			 CommonTools.showShortToast(ExchangeListActivity.this, GlobalVariables.UNLLOGIN);
	        } else {
	        	if (baseApplication.getChildList().size() == 0){
	        		CommonTools.showShortToast(ExchangeListActivity.this, "您还没绑定孩子");
	             } else{
	            	nurseryID = baseApplication.getCurrentChild().getNurseryId();
	            	renderSpinner(); 
	            	// The first load always asks for category "-1", the entry the spinner starts
	            	// on.
	            	getCommunication(nurseryID, "-1", startPage + "", count + "", 0, TIP_NOT_FOUND);
	             }
	        }
	}
	
	/**
	 * Posts a query for one page of topics and merges the reply by direction: 0 replaces the whole
	 * list, -1 (pull to refresh) puts unseen topics on top, 1 (load more) appends unseen topics at
	 * the bottom. tip is the toast shown when the reply adds nothing or the request fails. An
	 * empty nursery_id sends no request and leaves the list unchanged.
	 */
	protected void getCommunication(String nursery_id, String communication_type, String startpage, String count, final Integer direction, final String tip) {
		if(!StringUtils.isEmpty(nursery_id)){
			
			LoadDatahandler datahandler = new LoadDatahandler(){

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(PssGenericResponse data) {
					if (data != null) {
						if(data.getConcreteDataObject() != null)
						{
							List<Map<String,Object>> dataObj = (List<Map<String,Object>>)data.getConcreteDataObject();
							if(dataObj.size() > 0)
							{
								// Rows are first built in local lists so that, for -1, they can be
								// inserted at index 0 as one block that keeps the server's order.
								LinkedList<Integer> imgs = new LinkedList<Integer>();
								LinkedList<String> topics = new LinkedList<String>();
								LinkedList<String> topicIds = new LinkedList<String>();
								LinkedList<String> recervernames = new LinkedList<String>();
								LinkedList<String> sendTimes = new LinkedList<String>();
								LinkedList<String> updateTimes = new LinkedList<String>();
								LinkedList<String> receiverIds = new LinkedList<String>();
								LinkedList<String> contents = new LinkedList<String>();
								// direction is an Integer unboxed by the switch; a value other
								// than -1, 0 or 1 matches no case and leaves the list as it is.
								switch(direction)   
								{   
								    case -1:
								    	for(int i=0; i<dataObj.size(); i++)
								    	{
								    		Map<String,Object> tempMap = dataObj.get(i);
								    		String topID = CommonTools.getStringByMap(tempMap, "communicate_id");
								    		// Only unseen ids are added; if every returned topic
								    		// is already shown, topicIds stays empty and the tip
								    		// toast appears instead.
								    		if(!mapTopic.containsKey(topID))
								    		{
								    			String typeId = CommonTools.getStringByMap(tempMap, "communicate_type");
									    		if(mapCateImg.containsKey(typeId))
												{
													// getIdentifier returns 0 when no drawable has the
													// stored name.
													int drawable1 = getResources().getIdentifier(mapCateImg.get(typeId), "drawable",getPackageName());
													imgs.add(drawable1);	
												}
												else
												{
													imgs.add(R.drawable.oneday_dailyother);
												}
												topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
												String receiverId = CommonTools.getStringByMap(tempMap, "communicate_receiver");
												receiverIds.add(receiverId);
												if(!mapImgFlag.containsKey(receiverId)){
													mapImgFlag.put(receiverId, CommonTools.getStringByMap(tempMap, "receiver_img"));
												}
												// Keeps the first 19 characters of the server time
												// string, which must therefore be at least 19
												// characters long.
												updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0, 19));
												contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
												recervernames.add(CommonTools.getStringByMap(tempMap, "teachername"));
												sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0, 19));
												topicIds.add(topID);
												mapTopic.put(topID, true);
								    		}								    		
								    	}
								    	if(topicIds.size() > 0)
								    	{
								    		// addAll at index 0 puts the block ahead of existing
								    		// rows, e.g. existing [C, D] plus new [A, B] gives [A,
								    		// B, C, D].
								    		l_imgs.addAll(0, imgs);
								    		l_topics.addAll(0, topics);
								    		l_topicIds.addAll(0, topicIds);
								    		l_sendTimes.addAll(0, sendTimes);
											l_updateTimes.addAll(0, updateTimes);
											l_receiverNames.addAll(0, recervernames);
											l_receiveIds.addAll(0, receiverIds);
											l_contents.addAll(0, contents);
											listAdapter.notifyDataSetChanged();
								    	}
								    	else
								    	{
								    		CommonTools.showShortToast(ExchangeListActivity.this, tip);
								    	}
								    	mPullRefreshListView.stopRefresh(); 
								      break;   
								    case 0:
								    	// A full reload forgets all seen ids and rebuilds mapTopic
								    	// from this reply alone.
								    	mapTopic.clear();
								    	for(int i =0; i< dataObj.size(); i++)
								    	{
								    		Map<String,Object> tempMap = dataObj.get(i);
								    		String topID = CommonTools.getStringByMap(tempMap, "communicate_id");
								    		String typeId = CommonTools.getStringByMap(tempMap, "communicate_type");
								    		if(mapCateImg.containsKey(typeId))
											{
												int drawable1 = getResources().getIdentifier(mapCateImg.get(typeId), "drawable",getPackageName());
												imgs.add(drawable1);	
											}
											else
											{
												// The fallback icon here differs from the one used
												// by refresh and load-more.
												imgs.add(R.drawable.jxth_jy);
											}
											topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
											String receiverId = CommonTools.getStringByMap(tempMap, "communicate_receiver");
											receiverIds.add(receiverId);
											if(!mapImgFlag.containsKey(receiverId)){
												mapImgFlag.put(receiverId, CommonTools.getStringByMap(tempMap, "receiver_img"));
											}
											recervernames.add(CommonTools.getStringByMap(tempMap, "teachername"));
											updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0, 19));
											sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0, 19));
											topicIds.add(topID);
											contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
											mapTopic.put(topID, true);
								    	}
								    	// The old rows are cleared only after the new ones are
								    	// built and only for a non-empty reply; an empty reply
								    	// takes the else branch below and keeps the old rows.
								    	l_imgs.clear();
										l_topics.clear();;
										l_topicIds.clear();
										l_sendTimes.clear();;
										l_receiverNames.clear();
										l_receiveIds.clear();
										l_contents.clear();;
										l_updateTimes.clear();;
								    	l_imgs.addAll(imgs);
								    	l_topics.addAll(topics);
								    	l_topicIds.addAll(topicIds);
								    	l_sendTimes.addAll(sendTimes);
										l_updateTimes.addAll(updateTimes);
										l_receiverNames.addAll(recervernames);
										l_receiveIds.addAll(receiverIds);
										l_contents.addAll(contents);
										listAdapter.notifyDataSetChanged();
								      break; 
								    case 1:
								    	for(int i=0; i<dataObj.size(); i++)
								    	{
								    		Map<String,Object> tempMap = dataObj.get(i);
								    		String topID = CommonTools.getStringByMap(tempMap, "communicate_id");
								    		// Load-more writes straight into the shared lists;
								    		// skipping known ids keeps a page that overlaps
								    		// earlier ones from showing a topic twice.
								    		if(mapTopic.containsKey(topID)) continue;
								    		String typeId = CommonTools.getStringByMap(tempMap, "communicate_type");
								    		if(mapCateImg.containsKey(typeId))
											{
												int drawable1 = getResources().getIdentifier(mapCateImg.get(typeId), "drawable",getPackageName());
												l_imgs.add(drawable1);	
											}
											else
											{
												l_imgs.add(R.drawable.oneday_dailyother);
											}
											l_topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
											l_topicIds.add(CommonTools.getStringByMap(tempMap, "communicate_id"));
											l_sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0, 19));
											l_updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0, 19));
											l_receiverNames.add(CommonTools.getStringByMap(tempMap, "teachername"));
											String receiverId = CommonTools.getStringByMap(tempMap, "communicate_receiver");
											l_receiveIds.add(receiverId);
											if(!mapImgFlag.containsKey(receiverId)){
												mapImgFlag.put(receiverId, CommonTools.getStringByMap(tempMap, "receiver_img"));
											}
											l_contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
											mapTopic.put(topID, true);
								    	}  
								    	// Ends the list footer's loading state once the page has
								    	// been merged.
								    	mPullRefreshListView.stopLoadMore();
								    	listAdapter.notifyDataSetChanged();
								      break;    
								 }
							}
							else
							{	
								// Both indicators are stopped because which one is active depends
								// on the direction that made the request.
								mPullRefreshListView.stopRefresh();
								mPullRefreshListView.stopLoadMore();
								CommonTools.showShortToast(ExchangeListActivity.this, tip);
							}
						}
					}
				}
				
				@Override
				public void onFailure(String error, String message) {
					// On failure refresh and load-more keep their existing rows, while a full
					// reload (direction 0) empties the list.
					if(direction == 1 || direction == -1)
					{
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
					}
					else
					{
						l_imgs.clear();
						l_topics.clear();
						l_topicIds.clear();
						l_sendTimes.clear();
						l_receiverNames.clear();
						l_receiveIds.clear();
						l_contents.clear();
						l_updateTimes.clear();
						listAdapter.notifyDataSetChanged();
					}
					CommonTools.showShortToast(ExchangeListActivity.this, tip);
				}   
			};
			// The session id and nursery id go with every page query; communication_type "-1" is
			// the value used for the spinner's first entry.
			RequestParams params = new RequestParams();
		    params.add("s_id", baseApplication.getSessionId());
		    params.add("nursery_id", nursery_id);
		    params.add("startpage", startpage);
			params.add("count", count);
			params.add("communication_type", communication_type);
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
			HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/communicate/query/maa/communication", params, responseHandler);			
		}
		
	}
	/**
	 * Fetches the categories for nurseryID and, on success, fills cateIDs, cateNames and
	 * mapCateImg and installs a spinner adapter with a "-1" entry at position 0. The topic query
	 * runs at the same time, so rows built before this reply arrives find no entry in mapCateImg
	 * and get fallback icons.
	 */
	private void renderSpinner() {
		
		final List<Dict> topcatedicts = new ArrayList<Dict>();
		LoadDatahandler datahandler_cate = new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				List<Map<String, Object>> jsonarray = (List<Map<String, Object>>) data.getConcreteDataObject();
				// A null or empty reply changes nothing, so on the first load cateID stays null
				// and the query button only shows a toast.
				if (jsonarray != null && jsonarray.size() != 0) {
					cateIDs = new String[jsonarray.size()];
					cateNames = new String[jsonarray.size()];
					 topcatedicts.add(new Dict("-1","全部"));
					for (int i = 0; i < jsonarray.size(); i++) {
						cateIDs[i] = jsonarray.get(i).get("smp_id").toString();
						cateNames[i] = jsonarray.get(i).get("smp_name").toString();
						topcatedicts.add(new Dict(jsonarray.get(i).get("smp_id").toString(),jsonarray.get(i).get("smp_name").toString()));
						// A missing expand value is stored as an empty string, which getIdentifier
						// resolves to 0.
						String s = jsonarray.get(i).get("smp_expandvalue")==null? "" :jsonarray.get(i).get("smp_expandvalue").toString();
						mapCateImg.put(jsonarray.get(i).get("smp_id").toString(), s);
					}
					// Matches the "-1" entry the spinner shows first, so the query button works
					// before any selection.
					cateID = "-1";
					ArrayAdapter<Dict> adapter_cate = new ArrayAdapter<Dict>(ExchangeListActivity.this,R.layout.customs_spinner,topcatedicts);
					cateSpinner.setAdapter(adapter_cate);
					cateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Selecting a category only updates cateID; the list is reloaded when
							// the query button is pressed.
							cateID = ((Dict)cateSpinner.getSelectedItem()).getId();		
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
					
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(ExchangeListActivity.this, message);
			}
		};
		RequestParams params_cate = new RequestParams();
		params_cate.add("s_id", baseApplication.getSessionId());
		params_cate.add("nursery_id", nurseryID);
		GenericResponseHandler responseHandler_cate = new GenericResponseHandler(this, datahandler_cate);
		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/communicate/query/typeforandroid", params_cate,responseHandler_cate);
	}
	/**
	 * 话题列表适配器
	 */
	public class ListRefreshAdapter extends BaseAdapter {
		/**
		 * These fields reference the activity's own l_ lists, so edits made there appear after
		 * notifyDataSetChanged.
		 */
		private List<Integer> imgs = null;
		private List<String> topics = null;
		private List<String> sendtimes = null;
		private List<String> updatetimes = null;
		private List<String> receivenames = null;
		private List<String> receiverIds = null;
		private List<String> topicIds = null;
		private List<String> contents = null;
		private Context context = null;
		private int resource = R.layout.activity_list_refresh;
		private LayoutInflater layoutInflater;

		public ListRefreshAdapter(Context context, List<Integer> imgs,List<String> ids,List<String> topics,List<String> sendTimes,List<String> updateTimes,List<String> receiverNames,List<String> receiverIds,List<String> contents) {
			this.imgs = imgs;
			this.topicIds = ids;
			this.topics = topics;
			this.context = context;
			this.sendtimes = sendTimes;
			this.updatetimes = updateTimes;
			this.receivenames = receiverNames;
			this.receiverIds = receiverIds;
			this.contents = contents;
		}
		@Override
		public int getCount() {
			// Row count follows imgs, which relies on all eight lists having the same length.
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// The map carries no update time or image; onItemClick looks up the image separately
			// by receiverId.
			Map<String, String> map = new HashMap<String, String>();
			map.put("topicId", topicIds.get(position));
			map.put("topic", topics.get(position));
			map.put("sendTime", sendtimes.get(position));
			map.put("receiverName", receivenames.get(position));
			map.put("receiverId", receiverIds.get(position));
			map.put("content", contents.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created on each call but replaced by the tagged one when a recycled view
			// is reused, so findViewById runs only for newly inflated rows.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);

				holder.img = (ImageView) convertView.findViewById(R.id.list_img);
				holder.topic = (TextView) convertView.findViewById(R.id.item_topic);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.receiverName = (TextView) convertView.findViewById(R.id.item_recerver);
				holder.updateTime = (TextView) convertView.findViewById(R.id.item_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Icon size comes from the inherited width value, e.g. 1080 gives 98 by 108.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/11, width/10);
			holder.img.setLayoutParams(params);
			holder.img.setImageResource(imgs.get(position));
			holder.topic.setText(topics.get(position));
			holder.content.setText(contents.get(position));
			holder.receiverName.setText("接收人: "+receivenames.get(position));
			holder.updateTime.setText(updatetimes.get(position));
			
			return convertView;
		}
	}
	public static class ViewHolder {
		ImageView img;// 分类图标
		TextView topic;// 标题
		TextView content;// 文本内容
		TextView receiverName;// 接收人姓名
		TextView updateTime;// 更新时间
		TextView cateName;
	}
	
	/**
	 * toString returns text, which is what the spinner's ArrayAdapter shows as each entry's label.
	 */
	public class Dict implements Serializable {

		private String id;
		private String text;

		public Dict() {
		}
		public Dict(String id,String text) {
			this.id = id;
			this.text= text;
		}

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return this.text;
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 reloads for the child whose id is in the "id" extra: the categories and
		// the first page are fetched again for that child's nursery.
		if (requestCode == 1 && RESULT_OK == resultCode) {
			
		} else if (requestCode == 2 && RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			Child user = upDateUIForUserInfo(bundle);
			nurseryID = user.getNurseryId();
			renderSpinner();
			getCommunication(nurseryID, "-1", startPage + "", count + "", 0, TIP_NOT_FOUND);
		}else if (requestCode == 1) {
		} 
		else if(requestCode ==3){ //处理发送新话题返回的消息。 1、加入新话题到数组。2、更新状态
			// FLAG "0" means no topic was sent; otherwise the extras describe the new topic,
			// inserted at index 0 of every list so the parallel order holds.
			if(data.getStringExtra("FLAG").equals("0"))// 不做处理
			{
				
			}
			else 
			{
				String typeId = data.getStringExtra("cateID");
				if(mapCateImg.containsKey(typeId))
				{
					int drawable1 = getResources().getIdentifier(mapCateImg.get(typeId), "drawable",getPackageName());
					l_imgs.add(0,drawable1);	
				}
				else
				{
					l_imgs.add(0,R.drawable.oneday_dailyother);
				}
				String communicateID = data.getStringExtra("topicID");
				l_topics.add(0,data.getStringExtra("title"));
				l_topicIds.add(0,communicateID);
				l_sendTimes.add(0,data.getStringExtra("sendTime"));
				// A new topic's update time starts equal to its send time.
				l_updateTimes.add(0,data.getStringExtra("sendTime"));
				l_receiverNames.add(0,data.getStringExtra("receiverNames"));
				l_receiveIds.add(0,data.getStringExtra("receiveId"));
				l_contents.add(0,data.getStringExtra("content"));
				listAdapter.notifyDataSetChanged();
				// Recording the id keeps a later refresh from adding the same topic a second time.
				if(!mapTopic.containsKey(communicateID))
				{
					mapTopic.put(communicateID, true);
				}
			}
		}
		else // 直接关闭本页面
			this.finish();
	}
	/**
	 * 根据返回的id获取孩子信息
	 * 
	 * @param bundle
	 */
	private Child upDateUIForUserInfo(Bundle bundle) {
		// Looks the child up in the application's child list by the id from the bundle.
		Child user = baseApplication.getChild(bundle.getString("id"));

		return user;
	}
	/**
	 * 点击返回
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		// Closes this screen through the app-wide activity manager.
		AppManager.getInstance().killActivity(ExchangeListActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity is removed through AppManager, and the key is still passed on to the
			// default back handling.
			AppManager.getInstance().killActivity(ExchangeListActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新数据
	 */
	@Override
	public void onRefresh() {
		 // Sends page "-1" with direction -1 for the current cateID; unseen topics in the reply go
		 // on top.
		 mPullRefreshListView.setRefreshTime("刚刚");
		 getCommunication(nurseryID, cateID, "-1", count + "", -1, "已经是最新数据");
		
	}

	/**
	 * 加载新的数据
	 */
	@Override
	public void onLoadMore() {
		// The page number is raised before the request, e.g. after page 1 the next load asks for
		// page 2.
		startPage++;
	
		getCommunication(nurseryID, cateID, startPage + "", count + "", 1, "已经到达最底部");
	}
	
}
