/*
 * Searches knowledge articles of the section named by the "tag" extra, filtering by free text and
 * by any number of labels supplied by the server. getLabels loads the labels into a grid. Tapping
 * a label toggles its id in selectedLabelIds, and LabelAdapter colors each cell from that set.
 * search sends the trimmed title and the joined ids in one request and replaces results, which the
 * list shows as title and update time. Tapping a result opens the detail page with that article's
 * id, title and time.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 知识搜索：按标签和标题搜索育儿知识 / 宝宝识物
 * 参数 "tag"（"yezs" 或 "bbsw"）。点结果打开资讯详情。
 */
public class KnowledgesearchActivity extends BaseActivity {

	private static final String HOST = "http://api.kindergarten.example:8091";
	private static final int COLOR_NORMAL = Color.parseColor("#FFEEEEEE");
	private static final int COLOR_SELECTED = Color.parseColor("#FF3CB371");

	private TextView tvTitle;
	private EditText etSearch;
	private Button btnSearch;
	private GridView gvLabel;
	private ListView lvResult;

	/**
	 * Sent with both the label request and the search request. It also picks the page title: any
	 * value other than "bbsw" gets the child-care title.
	 */
	private String tag;
	private JSONArray labels = new JSONArray();
	/**
	 * Ids of the labels toggled on; being a set, each id is sent at most once.
	 */
	private Set<String> selectedLabelIds = new HashSet<String>();
	private LabelAdapter labelAdapter;
	/**
	 * Rows for the result list, each map holding id, title and updateTime. The list is cleared and
	 * refilled in place because resultAdapter holds it.
	 */
	private List<Map<String, String>> results = new ArrayList<Map<String, String>>();
	private SimpleAdapter resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgesearch);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		gvLabel = (GridView) findViewById(R.id.gvLabel);
		lvResult = (ListView) findViewById(R.id.lvResult);
	}

	@Override
	protected void initView() {
		tag = getIntent().getStringExtra("tag");
		tvTitle.setText("bbsw".equals(tag) ? "宝宝识物搜索" : "育儿知识搜索");

		labelAdapter = new LabelAdapter();
		gvLabel.setAdapter(labelAdapter);
		gvLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove returns false when the id was not selected, so one tap adds the label and
				// the next tap removes it.
				String labelId = labels.getJSONObject(position).getString("id");
				if (!selectedLabelIds.remove(labelId)) {
					selectedLabelIds.add(labelId);
				}
				// Redraws the grid so getView repaints each cell's color from the updated set.
				labelAdapter.notifyDataSetChanged();
			}
		});

		// Maps title to the first text line and updateTime to the second.
		resultAdapter = new SimpleAdapter(this, results, android.R.layout.simple_list_item_2,
				new String[] { "title", "updateTime" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = results.get(position);
				Intent intent = new Intent(KnowledgesearchActivity.this, HealthInfomationContentActivity.class);
				intent.putExtra("flag", "huayuan");
				intent.putExtra("title_name", item.get("title"));
				intent.putExtra("date", item.get("updateTime"));
				// The keys are used as shown: the article id goes under "title", and the visible
				// title goes under "title_name".
				intent.putExtra("title", item.get("id"));
				startActivity(intent);
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		// Labels load at start. search can run before they arrive, using only the typed text.
		getLabels();
	}

	/**
	 * 知识标签
	 */
	private void getLabels() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("tag", tag);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// A null parse becomes an empty array, so getCount can always call labels.size().
				labels = array == null ? new JSONArray() : array;
				labelAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(KnowledgesearchActivity.this, message);
			}
		}, false);
		HttpClientUtil.asyncPost(HOST + "/rest/knowledge/knowledgelabel", params, responseHandler);
	}

	/**
	 * 按所选标签和输入的标题搜索
	 */
	private void search() {
		String title = etSearch.getText().toString().trim();
		// At least one of text or labels is required; when both are empty, no request is sent.
		if (title.length() == 0 && selectedLabelIds.isEmpty()) {
			CommonTools.showShortToast(this, "请输入搜索关键字或选择标签");
			return;
		}
		StringBuilder labelIds = new StringBuilder();
		// Joins the ids with commas and no trailing separator, so ids "3" and "7" give "3,7". The
		// order follows HashSet iteration, not the order of the taps.
		for (String labelId : selectedLabelIds) {
			if (labelIds.length() > 0) {
				labelIds.append(",");
			}
			labelIds.append(labelId);
		}
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("tag", tag);
		params.add("title", title);
		params.add("labelIds", labelIds.toString());
		// Always requests startpage 0 with count 20; later pages are never requested.
		params.add("startpage", "0");
		params.add("count", "20");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// Old results are cleared even when the reply has no array, so an empty reply
				// empties the list.
				results.clear();
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject item = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", item.getString("id"));
						map.put("title", item.getString("title"));
						map.put("updateTime", item.getString("updateTime"));
						results.add(map);
					}
				}
				resultAdapter.notifyDataSetChanged();
				if (results.size() == 0) {
					CommonTools.showShortToast(KnowledgesearchActivity.this, "没有找到相关知识");
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(KnowledgesearchActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost(HOST + "/rest/knowledge/queryknowledgebylabelandtitle2", params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 标签，选中的标签高亮
	 */
	private class LabelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a view only when no recycled one is offered. Recycled cells are fully reset
			// below, both text and color.
			if (convertView == null) {
				convertView = LayoutInflater.from(KnowledgesearchActivity.this)
						.inflate(R.layout.grid_item_knowledgelabel, parent, false);
			}
			TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
			JSONObject label = labels.getJSONObject(position);
			tvLabel.setText(label.getString("name"));
			// The color depends only on whether the id is in selectedLabelIds, so the highlight
			// survives view recycling and label reloads that keep the same ids.
			tvLabel.setBackgroundColor(selectedLabelIds.contains(label.getString("id")) ? COLOR_SELECTED : COLOR_NORMAL);
			return convertView;
		}
	}
}
