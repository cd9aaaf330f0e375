/*
 * Shows a paged list of notifications for the logged-in user's bound children, together with the
 * user's level. onStart resets the list and adapter, then either shows a login prompt or calls
 * initView, which sets up pull-to-refresh and load-more and requests page 0. The HTTP callbacks
 * never touch views: they post Messages to mHandler with an arg1 code (1 list data, 2 level, 3
 * level failure, 4 list failure), and the handler updates msgDatas, the adapter and the list's
 * loading state. The flag field marks a list request in flight, so refresh and load-more do
 * nothing until its reply arrives. Tapping a row opens NotificationShowActivity with that
 * notification's fields.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.NotificationShowActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.UiThread;

@SuppressLint("SimpleDateFormat")
public class MsgFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView msg_listview;
	private TextView userleavel;	
	/**
	 * Zero-based page index sent as startpage. Refresh resets it to 0 and load-more increments it.
	 * The handler clears existing rows only when it is 0.
	 */
	private int currentPage=0;
	/**
	 * Page size sent as count with every list request.
	 */
	private static final int COUNT=10;
	private LayoutInflater layoutInflater;
	/**
	 * The adapter holds a reference to msgDatas itself, so changes to msgDatas appear after
	 * notifyDataSetChanged.
	 */
	CatergorAdapter catergorAdapter;
	List<NotificationEntity> msgDatas=new ArrayList<NotificationEntity>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
	/**
	 * Set to true when a list request starts and back to false in either callback; it gates
	 * refresh and load-more.
	 */
	private boolean flag;
	private TextView tvTitle; 
	public static final String TAG = MsgFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentViewId(R.layout.fragment_msg);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The list is emptied and a new adapter is bound on every start, so returning to the
		// fragment reloads from page 0 without duplicate rows.
		msgDatas.clear();
		catergorAdapter=new CatergorAdapter(msgDatas);
		msg_listview.setAdapter(catergorAdapter);
//		判断是否登陆
				if (StringUtils.isEmpty(baseApplication.getSessionId())) {
					MessageDialog.JudgeIsLogin(getActivity(),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									startActivityForResult(intent, 1);
									// dialogDel is a static field on MessageDialog; it is
									// dismissed only if it is showing.
									if (MessageDialog.dialogDel.isShowing()) {
										MessageDialog.dialogDel.dismiss();
									}

								}
							}, false);
			} else {
				initView();
				
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The level is cached in baseApplication. It is fetched from the server only when the
		// cache is empty and a session exists; otherwise the cached text is shown.
		if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
			if (!StringUtils.isEmpty(baseApplication.getSessionId())) {//用户已登陆,拿初级用户的等级
				 getLeavel();
			}
		} else {
			userleavel.setText(baseApplication.getUserLeavel());
		}
	}
	
	@Override
	protected void findViewById(View view) {
		msg_listview=(XListView) view.findViewById(R.id.msg_listview);
		userleavel=(TextView) view.findViewById(R.id.userleavel);
		tvTitle=(TextView) view.findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("消息");	
		// With no bound children, no listeners are set and no request is made, so the list stays
		// empty.
		if(baseApplication.getChildList().size()==0){ //幼儿未绑定无法查看消息列表
			CommonTools.showShortToast(getActivity(), "您还没绑定孩子");
		}else{
			msg_listview.setXListViewListener(this);
			msg_listview.setPullLoadEnable(true);
			msg_listview.setPullRefreshEnable(true);
			msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,
						int position, long id) {
				

					Intent intent =new Intent(getActivity(),NotificationShowActivity.class);
					Bundle bundle=new Bundle();
					// The click position is one past the msgDatas index, so tapping position 1
					// reads msgDatas[0].
					bundle.putString("child_name", msgDatas.get(position-1).getChildName());//消息所属子女对应名字
					bundle.putString("title", msgDatas.get(position-1).getTitle());
					bundle.putString("content", msgDatas.get(position-1).getContent());
					bundle.putString("notifice_id", msgDatas.get(position-1).getNotificeId());
					bundle.putString("send_sign", msgDatas.get(position-1).getSendSign());
					bundle.putLong("notification_date", msgDatas.get(position-1).getNotificationDate());
					bundle.putString("child_id", msgDatas.get(position-1).getChildId());//幼儿ID
					bundle.putString("sender", msgDatas.get(position-1).getSender());//消息发送方
					bundle.putStringArrayList("res", msgDatas.get(position-1).getRes());
					intent.putExtras(bundle);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});
			// Starting at page 0 makes the handler replace the rows instead of appending to them.
			currentPage=0;
			getHttpRequest(currentPage+"", COUNT+"");
		}
	}
	private void getHttpRequest(String startpage,String count){
		// The flag is set before the post; each callback clears it after posting its Message.
		flag=true;
		RequestParams params=new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("startpage", startpage);
		params.add("count", count);
		GenericResponseHandler responseHandler=new GenericResponseHandler(getActivity(), new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
					// The raw data content string is handed to mHandler, which parses it with
					// initData on the handler's thread.
					Message msg=new Message();
					msg.arg1=1;
					msg.obj=data.getDataContent();
					mHandler.sendMessage(msg);
					flag=false;
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg=new Message();
				msg.arg1=4;
				mHandler.sendMessage(msg);
				flag=false;
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/notification/get/maa2", params, responseHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the login launch in onStart; the list is rebuilt only if a
		// session exists afterwards.
		if(requestCode==1 && !StringUtils.isEmpty(baseApplication.getSessionId())){//重新登陆返回
			initView();	
		}
	}

	/**
	 * Linear search of the bound children. It returns the placeholder text when no id matches, and
	 * id must be non-null because equals is called on it.
	 */
	public String childNameById(String id){
		String ChildName="no find this child's name";
		for(int i=0;i<baseApplication.getChildList().size();i++){
			if(id.equals(baseApplication.getChildList().get(i).getId())){
				ChildName= baseApplication.getChildList().get(i).getName();
				break;
			}
		}
		return ChildName;
		
	}
	
	@Override
	public void onRefresh() {
	    refreshListViewInBackground();
	}
	@UiThread
	void refreshListViewInBackground() {	
		if(!flag){
			currentPage=0;
			getHttpRequest(currentPage+"", COUNT+"");
		}
	}
	
	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}
	@UiThread
	void loadMoreInBackground() {
		if(!flag){
			currentPage++;
			getHttpRequest(currentPage+"", COUNT+"");
		}
	}
	
	/**
	 * Ends both the pull-refresh and the load-more indicators, whichever one started the request,
	 * and sets the refresh label.
	 */
	private void onLoad() {
		msg_listview.stopRefresh();
		msg_listview.stopLoadMore();
	    msg_listview.setRefreshTime("刚刚");
	}
	private void getLeavel(){//初始用户等级\积分
		 // On success the level is cached in baseApplication first and then posted with arg1 2. On
		 // failure, arg1 3 clears the label.
		 LoadDatahandler loadHandler=new LoadDatahandler() {
			 Message message;
				@Override
				public void onSuccess(PssGenericResponse data) {
					String leavel = data.getDataContent();
					baseApplication.setUserLeavel(leavel);
					message = new Message();
					message.arg1 = 2;
					message.obj = leavel;
					mHandler.sendMessage(message);
				}
				@Override
				public void onFailure(String error, String messageStr) {
					message = new Message();
					message.arg1 = 3;
					mHandler.sendMessage(message);
				}
			};
			RequestParams params = new RequestParams();
			params.add("s_id", baseApplication.getSessionId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
			HttpClientUtil.asyncPost("http://www.server.example:8091/rest/intergral/query/userleavel", params, responseHandler);
	}
	/**
	 * All view and list updates for both requests happen here, chosen by arg1.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.arg1){
			case 1:
				// Example: after three pages have loaded, a refresh sets currentPage to 0, so this
				// reply clears the 30 rows and adds at most 10.
				if(currentPage==0){
					msgDatas.clear();
				}
				// initData turns the JSON array string into entities, which are appended after any
				// existing rows.
				msgDatas.addAll(initData(msg.obj));
				catergorAdapter.notifyDataSetChanged();
				onLoad();
				
				break;
			case 2 ://用户等级
				if(msg.obj!=null){
					userleavel.setText(msg.obj.toString());
				}
				break;
			case 3 ://获取不到数据
				userleavel.setText("");
				break;
			case 4 ://消息列表加载失败
				onLoad();
				break;
				default: 
					break;
			}
		};
	};
	/**
	 * Parses a JSON array of notification objects into entities. A null obj gives null, and an
	 * empty array gives an empty list.
	 */
	private List<NotificationEntity> initData(Object obj){
		List<NotificationEntity> list=null;
		if(obj!=null){
			JSONArray jsonArray=  JSONArray.parseArray(obj.toString());
			list=new ArrayList<NotificationEntity>();
			for(int i=0;i<jsonArray.size();i++){
				JSONObject object=jsonArray.getJSONObject(i);
				NotificationEntity entity=new NotificationEntity();
				entity.setId(object.getString("ID"));
				entity.setContent(object.getString("CONTENT"));
				entity.setChildId(object.getString("CHILD_ID"));
				// The child's display name is looked up by CHILD_ID among the bound children.
				entity.setChildName(childNameById(object.getString("CHILD_ID")));
				entity.setImType(object.getString("IMTYPE"));
				entity.setReceiver(object.getString("RECEIVER"));
				entity.setSender(object.getString("SENDER"));
				
				// Maps SENDSIGN: UNSEND becomes "0", SENDING becomes "1", and any other value
				// becomes "2". The adapter treats only "2" as read.
				if(object.getString("SENDSIGN").equals("UNSEND")){//未读
					entity.setSendSign("0");
				}else if(object.getString("SENDSIGN").equals("SENDING")){//正在准发送
					entity.setSendSign("1");
				}else{//2:已读:SENTOVER
					entity.setSendSign("2");
				}
				
				// fastjson converts SENTTIME to a Date, which is stored as epoch milliseconds.
				entity.setNotificationDate(object.getDate("SENTTIME").getTime());
				entity.setTitle(object.getString("SUBJECT"));
				
				// res is optional. When it is absent, the entity's res is left unset; when
				// present, each element's url is collected in order.
				if(object.containsKey("res")){
					ArrayList<String> lists_tmp=new ArrayList<String>();
					JSONArray jsonArray2=object.getJSONArray("res");
					for(int j=0;j<jsonArray2.size();j++){
						JSONObject object2=  jsonArray2.getJSONObject(j);
						lists_tmp.add(object2.getString("url"));
					}
					entity.setRes(lists_tmp);
				}
				
				list.add(entity);
			}		
		}
		return list;
	}
	

	/**
	 * Builds one row per entry of the shared notification list, reading fields by position.
	 */
	public class CatergorAdapter extends BaseAdapter {
		List<NotificationEntity> appdatas;

		public CatergorAdapter(List<NotificationEntity> datas) {
			appdatas = datas;
		}

		@Override
		public int getCount() {
			return appdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call but is replaced by the cached tag whenever
			// convertView is reused.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(getActivity());
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_msg_item,
						null);
				holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
				holder.title = (TextView) convertView.findViewById(R.id.msgitem_title);
				holder.content = (TextView) convertView.findViewById(R.id.msgitem_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.msgitem_time);
				holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//标志性图片
			String imgName = appdatas.get(position).getImType();
			// The imType code selects the row icon; any unmatched code falls through to the last,
			// default icon.
			if (imgName.equals("tz")) {
				holder.imgTitle.setImageResource(R.drawable.xx_tz);
			} else if (imgName.equals("sr")) {
				holder.imgTitle.setImageResource(R.drawable.jxht_jk);
			} else if (imgName.equals("zy")) {
				holder.imgTitle.setImageResource(R.drawable.xx_zy);

			} else if (imgName.equals("dx")) {
				holder.imgTitle.setImageResource(R.drawable.xx_dx);

			} else if (imgName.equals("lx")) {
				holder.imgTitle.setImageResource(R.drawable.xx_lx);

			} else if (imgName.equals("fy")) {
				holder.imgTitle.setImageResource(R.drawable.xx_fy);
			} else {
				holder.imgTitle.setImageResource(R.drawable.jxth_aq);

			}
				// Sign "2" gives gray text and the read label. Every other sign gives black text
				// with a red unread label.
				if(appdatas.get(position).getSendSign().equals("2")){//已读
					holder.tvState.setTextColor(getResources().getColor(
							R.color.gray));

					holder.title.setTextColor(getResources().getColor(
							R.color.gray));
					holder.content.setTextColor(getResources().getColor(
							R.color.gray));
					holder.time.setTextColor(getResources().getColor(
							R.color.gray));

					holder.tvState.setText("(已读)");
				}else{
					holder.tvState.setTextColor(getResources().getColor(
							R.color.red));

					holder.title.setTextColor(getResources().getColor(
							R.color.black));
					holder.content.setTextColor(getResources().getColor(
							R.color.black));
					holder.time.setTextColor(getResources().getColor(
							R.color.black));
					holder.tvState.setText("(未读)");
				}

			holder.title.setText(appdatas.get(position).getTitle());
			holder.content.setText(appdatas.get(position).getContent());
			// The stored epoch milliseconds are wrapped in a Date and formatted with the
			// CHINA_TIME pattern.
			holder.time.setText(DateFormatUtil.formatDate(new Date(appdatas.get(position).getNotificationDate()),CommonEnumConstants.DateFormatEnum.CHINA_TIME));
			
			return convertView;
		}

	}
	/**
	 * Caches one row's views as the row's tag, so reused rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView tvState;// 已读/未读状态
		TextView title;// 标题
		TextView content;//内容
		TextView time;//内容发送时间
		ImageView imgTitle;// 标志性图片
		
	}
}
