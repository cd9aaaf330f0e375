/*
 * Shows one day's record for the current child: three date labels around a chosen day, and an
 * expandable list of question categories with each question's answer. BindData starts an async GET
 * for one date and tags each result Message with a sequence number. mHandler drops any result
 * whose number is not the latest, then rebuilds arrayCate and the index-aligned allCateQuestion
 * and refreshes CommentCateAdapter, which reads those two fields. updateTitle and the click
 * listener share the calendar c and the currentYd/currentTd/currentTod strings, so the labels must
 * be set before the arrow or side-label clicks can shift the window.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功    能：宝宝一天的详细情况
 */
@SuppressLint("SimpleDateFormat")
public class OneDayActivity extends BaseActivity {

	private TextView tvTitle, content;
	private ImageView ivError, imgTurnleft, imgTurnright;
	private LinearLayout layMain,layError;
	private TextView tvYd,tvTd,tvTod ;
	DateWindow datepicker;
	/**
	 * Shared scratch calendar; updateTitle overwrites its time on every call.
	 */
	private Calendar c=Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Label format: tvTd shows the whole string, while the side labels use substring(5), which
	 * drops the four-digit year and the 年 character and keeps MM月dd.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
	private ExpandableListView listview_comment;
	/**
	 * Reads arrayCate and allCateQuestion directly, so those fields must be replaced together.
	 */
	private CommentCateAdapter cateAdapter = new CommentCateAdapter();
	
	private JSONArray arrayCate = new JSONArray();
	/**
	 * One JSONArray of questions per entry of arrayCate, at the same index; getChildrenCount
	 * depends on this alignment.
	 */
	private List<JSONArray> allCateQuestion = new ArrayList<JSONArray>();
	private JSONArray arrayQuestion = new JSONArray();
	private JSONArray arrayInstance = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oneday);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		content = (TextView) findViewById(R.id.content);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);
		tvYd=(TextView) findViewById(R.id.tvyd);
		tvTd=(TextView) findViewById(R.id.tvtd);
		tvTod=(TextView) findViewById(R.id.tvtod);
		
		//一日流影明细
		listview_comment = (ExpandableListView) findViewById(R.id.onedaydtl);
		listview_comment.setGroupIndicator(null);
		listview_comment.setCacheColorHint(0);
		// This request is issued before initView runs BindData again, so its sequence number is
		// superseded and its response is ignored.
		BindData(dateFormat.format(new Date()));
		listview_comment.setAdapter(cateAdapter);
	}

	@Override
	protected void initView() {
		tvTitle.setText("宝宝一天");
		tvYd.setOnClickListener(new MyOnClickListener());
		tvTd.setOnClickListener(new MyOnClickListener());
		tvTod.setOnClickListener(new MyOnClickListener());
		imgTurnleft.setOnClickListener(new MyOnClickListener());
		imgTurnright.setOnClickListener(new MyOnClickListener());
		
		//三天日期初始化日期
		try {
			// Formats the current time with the label format so case 2 can parse it back and
			// centre the window on today.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
		}

		//初始化数据
		BindData(dateFormat.format(new Date()));
	}

	//日期标题显示变化
	private String currentYd, currentTd, currentTod;
	/**
	 * Incremented by each BindData call; mHandler shows only the message carrying the current
	 * value.
	 */
	private int requestSeq; // 最近一次请求的序号
	/**
	 * Flag 0 expects currentTod and steps back one day per label: tod-1 is the old middle day,
	 * which becomes the new tod, and each label lands one day earlier. Flag 1 expects currentYd
	 * and mirrors this forward. Flag 2 centres on strDate. It throws ParseException if strDate
	 * does not match yyyy年MM月dd.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0: // 向前一天
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DATE, -1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.DATE, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1: // 向后一天
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DATE, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.DATE, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DATE, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2: // 以指定日期为中间一天
			// Stored unreformatted, so a picked date keeps the caller's digits, without zero
			// padding, in tvTd; later parses still accept it because 年 and 月 separate the fields.
			currentTd = strDate;
			c.setTime(dateFormat02.parse(currentTd));
			c.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(c.getTime());
			c.add(Calendar.DATE, 2);
			currentTod = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}
	}

	//加载数据
	@SuppressLint("SimpleDateFormat")
	public void BindData(String datestr) {
		// Captured as final so both network callbacks tag their messages with the number of this
		// request.
		final int seq = ++requestSeq;
		
		layError.setVisibility(View.GONE);
		// INVISIBLE, not GONE, keeps the main layout's space while loading.
		layMain.setVisibility(View.INVISIBLE);

		// Status codes sent to mHandler in arg1 are -1 for failure, 1 for no record, 2 for no
		// network and 3 for data in obj.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = seq;
			mHandler.sendMessage(msg);
		} else {
			// 声明ResultHandle
			LoadDatahandler datahandler = new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					// The response body is expected to be a JSON array; a null or empty result is
					// reported as no record.
					JSONArray jsonarray = (JSONArray) JSONArray.parse(data
							.getDataContent());
					if (jsonarray == null || jsonarray.size() == 0) {
						// 未查询到信息
						Message msg = new Message();
						msg.arg1 = 1;
						msg.arg2 = seq;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						msg.arg2 = seq;
						msg.obj = jsonarray;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(String error, String message) {
					Message msg = new Message();
					msg.arg2 = seq;
					// E-6505 is handled like an empty result; any other error code shows the
					// refresh image.
					if (error.equals("E-6505")) {
						// 提交失败，未查询到信息
						msg.arg1 = 1;
					} else {
						// 链接失败代码
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			};

			String dateValue;
			// A null date falls back to today in yyyy-MM-dd; the date-picker path passes
			// year-month-day without zero padding.
			if (datestr != null) {
				dateValue = datestr;
			} else {
				dateValue = dateFormat.format(new Date());
			}
			
			// Each placeholder is substituted with the session id, the current child's id and the
			// date string.
			String url = "http://www.app.example:8091/rest/document/dailyrecord/{s_id}/{child_id}/{date}"
					.replace("{s_id}", baseApplication.getSessionId())
					.replace("{child_id}", BaseApplication.currentChild.getId())
					.replace("{date}", dateValue);

			GenericResponseHandler responseHandler = new GenericResponseHandler( OneDayActivity.this, datahandler, true);
			HttpClientUtil.asyncGet(url, null, responseHandler);
		}
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread, where the
	 * adapter also reads the lists.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For example, if two quick clicks issue requests 5 and 6 and the response to 5
			// arrives last, 5 differs from requestSeq 6 and is dropped.
			if (msg.arg2 != requestSeq) {
				return; // 忽略旧日期的响应
			}
			switch (msg.arg1) {
			case -1:
				// 连接失败 显示错误图片；
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 1:
				//未查询到信息，显示未找到的图片
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);
				break;
			case 2:
				// 没有网络 显示错误图片；
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);

				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			case 3:
				// 隐藏错误图片，显示主界面

				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);

				JSONArray array = (JSONArray) msg.obj;
				// Only the first array element is used; its cate, question and instance values are
				// JSON strings that are parsed again here.
				JSONObject obj = array.getJSONObject(0);
				
				//问题分类
				arrayCate = JSONArray.parseArray(obj.getString("cate"));
				//哪些问题
				arrayQuestion = JSONArray.parseArray(obj.getString("question"));
				//问题选项
				arrayInstance = JSONArray.parseArray(obj.getString("instance"));
				
				// Rebuilt from scratch so its size matches the arrayCate just assigned before the
				// adapter is notified.
				allCateQuestion=new ArrayList<JSONArray>();
				String catename,quesname;
				JSONObject itemcate,itemquestion,itemoptions,question;
				// For each category, collects the questions whose cateid equals the category id.
				// Questions matching no category are left out of the list.
				for(int i = 0;i<arrayCate.size();i++){
					itemcate = (JSONObject) arrayCate.get(i);
					catename = itemcate.get("name").toString();
					JSONArray cateQuestion = new JSONArray();
					for(int j = 0;j<arrayQuestion.size();j++){
						itemquestion = (JSONObject) arrayQuestion.get(j);
						quesname = itemquestion.get("name").toString();
						if(itemcate.get("id").toString().equals(itemquestion.get("cateid").toString())){
							question = itemquestion;
							if(arrayInstance.size()>0){
								// Every instance whose question name and category name both match
								// overwrites option, so the last match wins. If instances exist
								// but none match, no option key is set and getChildView shows 无评价.
								for(int g = 0;g<arrayInstance.size();g++){
									itemoptions = (JSONObject) arrayInstance.get(g);
									if(itemoptions.get("questionname").toString().equals(quesname)&&itemoptions.get("catename").toString().equals(catename)){
										// 将问题的类别与问题以及答案整合(会有不同宝宝，他的每次提交都有多条数据在同一个问题上,所以以最后一条为准)
										if(itemoptions.get("optionsname").toString().equals("")){
											//问题答案为空的情况
											question.put("option", "无评价");
										}else{
											question.put("option", itemoptions.get("optionsname").toString());
										}
									}
								}
							}else{
								//当没有任何回答时，以无评价代替
								question.put("option", "无评价");
							}	
							cateQuestion.add(question);
						}
					}
					allCateQuestion.add(cateQuestion);
				}
				
				// Cleared first so text from a previously shown date does not remain when no
				// ComprehensiveEvaluation entry exists.
				content.setText("");
				for(Object json : arrayInstance){
					JSONObject obj1=(JSONObject)json;
					// Only the first instance with this category name is shown.
					if(obj1.get("catename").toString().equals("ComprehensiveEvaluation")){
						content.setText(obj1.get("optionsname").toString());
						break;
					}
				}
				 
				cateAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 一日明细的分类列表适配器（分类为组，问题为子项）
	 */
	public class CommentCateAdapter extends BaseExpandableListAdapter{
		
		@Override
		public int getGroupCount() {
			return arrayCate.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return arrayCate.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if allCateQuestion has fewer entries than arrayCate; both are empty before
			// the first data message arrives.
			return allCateQuestion.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allCateQuestion.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View v = View.inflate(OneDayActivity.this,
					R.layout.activity_list_childdailyrecord_item, null);
			if (getGroupCount() > 0) {
				// 调整大小
				LinearLayout groupLinearLayout = (LinearLayout) v
						.findViewById(R.id.groupLinearLayout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupLinearLayout
						.getLayoutParams();
				// The row height is a fixed fraction of height; for example, 1920 gives 83 px.
				params.height = height / 23;

				// 问题类别
				TextView catename = (TextView) v
						.findViewById(R.id.comment_catename);
				// Heights below 1000 are treated as 1280, giving 1280/1200×18 = 19.2 sp; a height
				// of 1920 gives 28.8 sp.
				int wvalue = height < 1000 ? 1280 : height;
				catename.setTextSize(wvalue / 1200f * 18);
				catename.setText(((JSONObject) getGroup(groupPosition)).get("name").toString());
				// Expands the group each time it is drawn, so every category shows its questions
				// without a tap.
				listview_comment.expandGroup(groupPosition);
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(OneDayActivity.this,
					R.layout.activity_list_childdailyrecord_item_item, null);
			if (getChildrenCount(groupPosition) > 0) {
				JSONObject questionItem = (JSONObject) getChild(groupPosition,
						childPosition);
				// 问题名称
				TextView questionname = (TextView) v
						.findViewById(R.id.comment_questionname);
				int wvalue = height < 1000 ? 1280 : height;
				// Below 1000 this gives exactly 16 sp; a height of 1920 gives 24 sp.
				questionname.setTextSize(wvalue / 1280f * 16);
				questionname.setText(questionItem.get("name").toString());
				// 答案信息
				TextView questionoption = (TextView) v
						.findViewById(R.id.comment_questionoption);
				wvalue = height < 1000 ? 1400 : height;
				// Uses base 1400, so small screens get 16 sp and 1920 gives about 21.9 sp.
				questionoption.setTextSize(wvalue / 1400f * 16);
				// The fallback covers questions that no instance matched.
				if(questionItem.containsKey("option")){
					questionoption.setText(questionItem.get("option")
							.toString());
				}else{
					questionoption.setText("无评价");
				}
			}
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				// The side label and the left arrow both shift the window back one day; the new
				// middle label is then reparsed into yyyy-MM-dd for the request.
				if (id == R.id.tvyd) {// 查询前一天
					updateTitle(currentTod, 0);
					BindData(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				} else if (id == R.id.tvtd) {// 查询当天
					// The picked date becomes the middle of the window and is requested as
					// unpadded year-month-day.
					datepicker = new DateWindow(OneDayActivity.this,
							new IPickDate() {
								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										updateTitle(year + "年" + month + "月"  + day
												+ "", 2);
										String selectDate = year + "-"+ month + "-" + day ;
										BindData(selectDate);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(findViewById(R.id.oneday),
							Gravity.CENTER, 0, 0);
				} else if (id == R.id.tvtod) {// 查询后一天
					// Shifts the window forward one day using currentYd as the base.
					updateTitle(currentYd, 1);
					BindData(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				} else if (id == R.id.imgTurnleft) {// 查询前一天
					updateTitle(currentTod, 0);
					BindData(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				} else if (id == R.id.imgTurnright) {// 查询后一天
					updateTitle(currentYd, 1);
					BindData(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(OneDayActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(OneDayActivity.this);
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 返回按钮点击事件 */
	public void onBackBtn(View v) {
		// Closes the activity through AppManager.
		AppManager.getInstance().killActivity(OneDayActivity.this);
	}

	/** 错误动作事件 */
	public void onError(View v) {
		// Compares drawable constant states to tell which error image is shown; only the refresh
		// image reloads the date in tvTd.
		if (ivError.getBackground().getCurrent().getConstantState() == this
				.getResources().getDrawable(R.drawable.refresh)
				.getConstantState()) {
			// 重连
			this.layError.setVisibility(View.INVISIBLE);
			try {
				BindData(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			} catch (ParseException e) {
			}
		} else if (ivError.getBackground().getCurrent().getConstantState() == this
				.getResources().getDrawable(R.drawable.nowlan)
				.getConstantState()) {

		}
	}

}
