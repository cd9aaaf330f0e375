/*
 * Lists the theme teaching items for the current child, each row showing a name and a note.
 * initView binds a SimpleAdapter to the datas list. getCateList then requests the items with the
 * child's nursery and gcid ids and rebuilds datas in place from the response.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教学内容：本班的主题教学（名称和说明）
 */
public class PedagogicalPracticesContentActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvCate;
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide tvTitle and lvCate, which findViewById looks up.
		setContentView(R.layout.activity_pedagogicalpracticesschedule);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvCate = (ListView) findViewById(R.id.lvCate);
	}

	@Override
	protected void initView() {
		tvTitle.setText("教学内容");
		// Maps name to the first text line and note to the second; SimpleAdapter shows a null
		// value as empty text.
		adapter = new SimpleAdapter(this, datas, android.R.layout.simple_list_item_2,
				new String[] { "name", "note" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lvCate.setAdapter(adapter);
		getCateList();
	}

	private void getCateList() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		// Both ids come from the current child, so a different current child gives a different
		// list on the next load.
		params.add("gcid", BaseApplication.getCurrentChild().getGcId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// Cleared before the null check, so a reply without an array empties the list.
				datas.clear();
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject item = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", item.getString("name"));
						map.put("note", item.getString("note"));
						datas.add(map);
					}
				}
				adapter.notifyDataSetChanged();
				// The hint is shown after the refresh when nothing came back.
				if (datas.size() == 0) {
					CommonTools.showShortToast(PedagogicalPracticesContentActivity.this, "暂无教学内容");
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(PedagogicalPracticesContentActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/themeeducation/query/catelist", params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
