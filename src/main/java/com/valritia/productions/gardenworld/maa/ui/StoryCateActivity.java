/*
 * Shows a grid of categories for the tag passed in the launching Intent. initView sets the title
 * from the tag, sends a one-off POST with the session id to the comment endpoint for the tags
 * "jdgs" and "jdeg", then queries the StoryCate table filtered by the tag. The network callback
 * wraps the result in a Message for mHandler, which parses the JSON array into maps and hands them
 * to the adapter. Tapping a cell opens StoryListActivity with that row's name and cate_id, and the
 * header opens StoryLabelActivity with the same tag.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.StorycateAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlConds;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlQuery;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryCateActivity extends BaseActivity {
	private TextView tvTitle;
	private GridView gvStorycate;
	private LinearLayout layNewmail;
	private LinearLayout gvStoryLinearLayout;
	private StorycateAdapter adapter;
	/**
	 * Cleared and refilled on each successful category response, then handed to the adapter; it is
	 * created in initView before the request is sent, so mHandler has a list to clear.
	 */
	private List<HashMap<String, String>> dataList;
	private ImageView mail_new;
	/**
	 * Read from the Intent's "tag" extra in initView and reused for the title, the query condition
	 * and both Intents this screen starts.
	 */
	private String tagString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storycate);
		// Views must be bound first because initView uses tvTitle, gvStorycate and layNewmail.
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		gvStorycate = (GridView)findViewById(R.id.gvStorycate);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		layNewmail = (LinearLayout)findViewById(R.id.layNewmail);
		mail_new = (ImageView)findViewById(R.id.mail_new);
		// The header icon shows the search image; tapping its container opens StoryLabelActivity.
		mail_new.setImageResource(R.drawable.search);
		gvStoryLinearLayout = (LinearLayout)findViewById(R.id.gvStoryLinearLayout);
		// Spacing scales with the width field: for width 1080, left padding is 25, right padding
		// is 10 and vertical spacing is 24 (integer division).
		gvStoryLinearLayout.setPadding(width/43, 0, width/100, 0);
		gvStorycate.setVerticalSpacing(width/45);
	}
	
	/**
	 * Posts the session id and tag "jdgs" to the comment endpoint. A success reply is ignored, and
	 * only a failure message is shown as a toast.
	 */
	public void deleteDot() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
			
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(StoryCateActivity.this, messageStr);
			}
		};
	
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", "jdgs");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, false);
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/story/query/comment", params,
				responseHandler);
	}
	/**
	 * Same request as deleteDot but with tag "jdeg"; initView calls one or the other depending on
	 * the tag.
	 */
	public void deleteDott() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
			
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(StoryCateActivity.this, messageStr);
			}
		};
	
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", "jdeg");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, false);
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/story/query/comment", params,
				responseHandler);
	}
	@Override
	protected void initView() {
		tagString = getIntent().getStringExtra("tag");
		// Only "jdgs" and "jdeg" set a title and send the comment request; any other tag leaves
		// the title empty but still loads categories.
		if (tagString.equals("jdgs")) {
			tvTitle.setText("经典故事");
			deleteDot();
		}else if (tagString.equals("jdeg")) {
			tvTitle.setText("经典儿歌");
			deleteDott();
		}else {
			tvTitle.setText("");
		}
		adapter = new StorycateAdapter(this);
		dataList = new ArrayList<HashMap<String,String>>();
		gvStorycate.setAdapter(adapter);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoryCateActivity.this, StoryLabelActivity.class);
				intent.putExtra("tag", tagString);
				startActivity(intent);
			}
		});
		gvStorycate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoryCateActivity.this, StoryListActivity.class);
				// Row maps hold the server's "id" under "cate_id", as filled in mHandler; position
				// indexes the adapter's current list.
				intent.putExtra("name", (String) ((HashMap) adapter.getDataList().get(position)).get("name"));
				intent.putExtra("cate_id", (String) ((HashMap) adapter.getDataList().get(position)).get("cate_id"));
				// Marks this screen as the source; StoryLabelActivity puts its own name in the
				// same extra.
				intent.putExtra("activity", "StoryCateActivity");
				intent.putExtra("tag", tagString);
				startActivity(intent);
			}
		});
		requestPss();
	}
    public void onBackBtn(View v){
        AppManager.getInstance().killActivity(this);
    }
	/**
	 * Builds a query on table StoryCate with one condition, tag = tagString, and sends it as JSON
	 * in searchcontent. The callbacks do no UI work: they post a Message with arg1 1 and the data
	 * content, or -1 and the error text.
	 */
	public void requestPss() {
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryCate");
		SqlConds sqlConds = new SqlConds();
		sqlConds.add("tag", tagString);
		sqlquery.addCond(sqlConds);
		
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this,new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		},true);
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/story/query/storycate", params, responseHandler);
	}
    /**
     * Created without a Looper argument, so it binds to the thread building the activity, the main
     * thread, where adapter updates and toasts can run.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.arg1) {
    		case 1:
    			// A null data content leaves the grid as it was.
    			if (msg.obj != null) {
    				dataList.clear();
    				Object dataContent = msg.obj;
    				dataContent.toString();
    				// Each element needs id, name and img; e.g.
    				// {"id":"5","name":"X","img":"a.png"} becomes {cate_id=5, name=X, img=a.png}.
    				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
    				for (int i = 0; i < jsonArray.size(); i++) {
    					HashMap<String, String> itemMap = new HashMap<String, String>();
    					itemMap.put("cate_id", jsonArray.getJSONObject(i).getString("id"));
    					itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
    					itemMap.put("img", jsonArray.getJSONObject(i).getString("img"));
    					dataList.add(itemMap);
    				}
    				// The same list instance is passed every time, after being cleared and
    				// refilled.
    				adapter.setDataList(dataList);
    			}
    			break;
    		case -1:
    			CommonTools.showShortToast(StoryCateActivity.this, (String)msg.obj);
    			break;
    		}
    	};
    };
}
