/*
 * Lets the user pick labels and/or type a keyword, then opens StoryListActivity with them.
 * initView reads the tag, sets the hint and requests the StoryLabel rows for that tag; the
 * callback forwards the JSON to mHandler, which fills the adapter with id/name maps. Tapping a
 * label toggles it in selectLabelMap and changes its background. The header joins the selected ids
 * and names and sends them with the typed text and tag.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.StoryLabelAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlConds;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlQuery;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryLabelActivity extends BaseActivity {
	private AutoCompleteTextView atvSearch;
	private GridView gvSearchLabel;
	private LinearLayout layNewmail;
	private StoryLabelAdapter adapterLabel;
	private List<HashMap<String, Object>> dataList;
	/**
	 * Selected labels, keyed by name with the label id as value; a name is stored once, and
	 * iteration order is not fixed.
	 */
	private HashMap<String, String> selectLabelMap;
	private String tagString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storylabel);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		gvSearchLabel = (GridView)findViewById(R.id.gvSearchLabel);
		atvSearch = (AutoCompleteTextView)findViewById(R.id.atvSearch);
		layNewmail = (LinearLayout)findViewById(R.id.layNewmail);
	}

	@Override
	protected void initView() {
		tagString = getIntent().getStringExtra("tag");
		// Any tag other than "jdeg" gets the story hint.
		if (tagString.equals("jdeg")) {
			atvSearch.setHint("输入宝宝喜欢的儿歌");
		}else {
			atvSearch.setHint("输入宝宝喜欢的故事");
		}
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search needs at least one selected label or non-empty text; with neither, only
				// a toast is shown.
				if ((selectLabelMap==null || selectLabelMap.size() == 0)&&StringUtils.isEmpty(atvSearch.getText().toString())) {
					CommonTools.showShortToast(StoryLabelActivity.this, "没有条件进行查询，请选择一个标签或者输入关键字");
				}else {
					Intent intent = new Intent(StoryLabelActivity.this, StoryListActivity.class);
					intent.putExtra("activity", "StoryLabelActivity");
					String labelIds ="";
					String labelName = "";
					// Each label adds a leading separator: ids 3 and 7 give ",3,7" and names A and
					// B give "   A   B". Order follows HashMap iteration.
					for (String key :selectLabelMap.keySet()) {
						labelIds = labelIds+","+selectLabelMap.get(key);
						labelName = labelName+"   "+key;
					}
					
					// substring(1) drops the leading comma (",3,7" becomes "3,7"); with no labels
					// the extra is empty.
					intent.putExtra("labelIds", StringUtils.isEmpty(labelIds)?"":labelIds.substring(1, labelIds.length()));
					// substring(3) drops the three leading spaces, giving "标签：A   B"; with no
					// labels only the prefix is sent.
					intent.putExtra("labelName", "标签："+(StringUtils.isEmpty(labelName)?"":labelName.substring(3, labelName.length())));
					// The typed keyword goes in "name" and may be empty when labels are chosen.
					intent.putExtra("name", atvSearch.getText().toString());
					intent.putExtra("tag", tagString);
					startActivity(intent);
		}}});
		adapterLabel = new StoryLabelAdapter(this);
		dataList = new ArrayList<HashMap<String,Object>>();
		selectLabelMap = new HashMap<String, String>();
		gvSearchLabel.setAdapter(adapterLabel);
		gvSearchLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tvLabel = (TextView)view.findViewById(R.id.tvLabel);
				// The tapped cell's visible text is the toggle key. If that key is present it is
				// removed and the background reset; otherwise the row's name and id are added from
				// the adapter and the cell is highlighted.
				if (tvLabel.getText()!= null && selectLabelMap.containsKey(tvLabel.getText().toString())) {
					selectLabelMap.remove(tvLabel.getText().toString());
					tvLabel.setBackgroundResource(R.drawable.bt_public_normal);
				}else {
					selectLabelMap.put((String) ((HashMap) adapterLabel.getDataList().get(position)).get("name"), (String) ((HashMap) adapterLabel.getDataList().get(position)).get("id"));
					tvLabel.setBackgroundResource(R.drawable.orange_bg);
				}
			}
		});
		requestPssForLabel();
	}
	
	/**
	 * Queries table StoryLabel with the condition tag = tagString and posts it to the storylabel
	 * endpoint. Results reach mHandler as arg1 1 with the data content, or -1 with the error text.
	 */
	public void requestPssForLabel() {
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryLabel");
		SqlConds conds = new SqlConds();
		conds.add("tag", tagString);
		sqlquery.addCond(conds);
		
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
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/story/query/storylabel", params, responseHandler);
	}
    public void onBackBtn(View v){
        AppManager.getInstance().killActivity(this);
    }
    /**
     * Bound to the main thread that builds the activity, so adapter updates and toasts run there.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.arg1) {
    		case 1:
    			if (msg.obj != null) {
    				dataList.clear();
    				Object dataContent = msg.obj;
    				dataContent.toString();
    				// Each element needs id and name, both stored as strings;
    				// {"id":"3","name":"A"} becomes {id=3, name=A}.
    				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
    				for (int i = 0; i < jsonArray.size(); i++) {
    					HashMap<String, Object> itemMap = new HashMap<String, Object>();
    					itemMap.put("id", jsonArray.getJSONObject(i).getString("id"));
    					itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
    					dataList.add(itemMap);
    				}
    				// Replaces the grid's rows; earlier selections in selectLabelMap are kept.
    				adapterLabel.setDataList(dataList);
    			}
    			break;
    		case -1:
    			CommonTools.showShortToast(StoryLabelActivity.this, (String)msg.obj);
    			break;
    		}
    	};
    };
}
