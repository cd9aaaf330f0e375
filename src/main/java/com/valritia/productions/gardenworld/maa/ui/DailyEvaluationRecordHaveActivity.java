/*
 * Shows the current child's daily evaluation records in a list. initView binds a SimpleAdapter to
 * the datas list and requests the records. The success callback refills datas with one map per
 * record and refreshes the adapter, and tvEmpty is shown while the list has no rows.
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
 * 日常评价：老师对当前孩子的日常评价记录
 */
public class DailyEvaluationRecordHaveActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvRecord;
	private TextView tvEmpty;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailyevaluation_haverecord);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvRecord = (ListView) findViewById(R.id.lvRecord);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
	}

	@Override
	protected void initView() {
		tvTitle.setText("日常评价");
		// Each map's date, emp_name and content values fill tvDate, tvEmpName and tvContent in a
		// row, matched by position in the two arrays.
		adapter = new SimpleAdapter(this, datas, R.layout.list_item_daily_evalustion_record_have,
				new String[] { "date", "emp_name", "content" },
				new int[] { R.id.tvDate, R.id.tvEmpName, R.id.tvContent });
		lvRecord.setAdapter(adapter);
		lvRecord.setEmptyView(tvEmpty);
		getHttpResponse();
	}

	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("child_id", BaseApplication.getCurrentChild().getId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// Clearing before refilling makes a repeated call replace the rows instead of
				// appending; a null array leaves the list empty.
				datas.clear();
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject item = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// A missing JSON field gives null, which SimpleAdapter shows as empty
						// text.
						map.put("date", item.getString("date"));
						map.put("emp_name", item.getString("emp_name"));
						map.put("content", item.getString("content"));
						datas.add(map);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				// E-6505 为没有数据
				if (!"E-6505".equals(error)) {
					CommonTools.showShortToast(DailyEvaluationRecordHaveActivity.this, message);
				}
			}
		});
		HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/query/dailyevaluate/bychildid", params, responseHandler);
	}

	/**
	 * 宝宝一天：按天查看老师的一日评价
	 */
	public void onOneDay(View v) {
		openActivity(OneDayActivity.class);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
