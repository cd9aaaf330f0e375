/*
 * Looks up nutrition data for a named food and lists it. initView fills the search box from the
 * "cbName" intent extra and queries at once, while findStart queries for whatever was typed.
 * getHttpResquest sends a GET whose path carries the session id, current child id and encoded
 * name. It parses the reply's JSON array into one string map per ingredient and hands that list to
 * a new FoodNttAdapter, which shows each map as a title plus weight, heat and protein lines.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 本类用途描述：食品营养的查询
 *
 */
public class FoodNutritionActivity extends BaseActivity {
	private EditText inputName;
	private ListView fnListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_nutrition);
		// findViewById must run before initView, which writes to inputName.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		inputName = (EditText) findViewById(R.id.inputname);
		fnListView = (ListView) findViewById(R.id.fnlist);
	}

	@Override
	protected void initView() {
		String cbName = getIntent().getStringExtra("cbName");
		// With no extra the box stays empty and nothing is requested until the user searches.
		if (!StringUtils.isEmpty(cbName)) {
			inputName.setText(cbName);
			getHttpResquest(cbName);
		}
	}

	public void getHttpResquest(String cbName) {
		RequestParams params = new RequestParams();
		// The session id and child id are sent both as parameters and as path segments of the URL
		// below, so BaseApplication.currentChild must be set before this runs.
		params.add("s_id", baseApplication.getSessionId());
		params.add("child_id", BaseApplication.currentChild.getId());
		params.add("cb_name", cbName);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					// Each request builds a new handler, so this list starts empty and rows from
					// an earlier search are not carried over.
					List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
					@Override
					public void onSuccess(PssGenericResponse data) {
						// An exception reply leaves the list already on screen unchanged.
						if (data.getDataType() == GenericIoDataType.EXCEPTION)
							return;
						// Each array element yields a map keyed by the four names getView reads
						// back, and a missing field is stored as null.
						JSONArray datas = JSONArray.parseArray(data
								.getDataContent());
						for (int i = 0; i < datas.size(); i++) {
							JSONObject obj = datas.getJSONObject(i);
							HashMap<String, String> map = new HashMap<>();
							map.put("material_name",obj.getString("material_name"));
							map.put("cbm_weight", obj.getString("cbm_weight"));
							map.put("cbm_heat", obj.getString("cbm_heat"));
							map.put("cbm_protein", obj.getString("cbm_protein"));
							listData.add(map);
						}
						// The adapter is replaced rather than updated, so the list shows exactly
						// this reply's rows.
						fnListView.setAdapter(new FoodNttAdapter(listData));
					}
					@Override
					public void onFailure(String error, String message) {
					}
				});
		// Uri.encode escapes the name so spaces or Chinese characters stay inside one path
		// segment.
		HttpClientUtil.asyncGet("http://www.gardenworld.example:8091/rest/food/querynutrition/"
				+ baseApplication.getSessionId() + "/"
				+ BaseApplication.currentChild.getId() + "/"+ Uri.encode(cbName), params,
				responseHandler);
	}

	public void findStart(View v) {
		String cbName = inputName.getText().toString();
		// Empty input only shows a toast asking for a food name and sends nothing.
		if (StringUtils.isEmpty(cbName)) {
			CommonTools.showShortToast(this, "请输入食品名称");
			return;
		}
		getHttpResquest(cbName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * 
	 * 本类用途描述：列表适配器
	 *
	 */
	public class FoodNttAdapter extends BaseAdapter {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		public FoodNttAdapter(List<HashMap<String, String>> datas){
			this.datas = datas;
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A new row inflates the layout and stores its views in a ViewHolder tag, and a
			// recycled row takes them back from that tag.
			if (convertView == null) {
				convertView = View.inflate(FoodNutritionActivity.this, R.layout.activity_list_item, null);
				holder.image =  (ImageView) convertView.findViewById(R.id.list_image);
				holder.title = (TextView) convertView.findViewById(R.id.list_title);
				holder.content = (TextView) convertView.findViewById(R.id.list_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setVisibility(1);
			holder.title.setText(datas.get(position).get("material_name"));
			// For example, a map with cbm_weight "100g" gives content starting "重量：100g", followed
			// by the heat and protein lines.
			holder.content.setText("重量："+datas.get(position).get("cbm_weight")+
					"\n包含的热量："+datas.get(position).get("cbm_heat") +
					"\n包含的蛋白质："+datas.get(position).get("cbm_protein"));
			return convertView;
		}
	}
	public static class ViewHolder{
		ImageView image;
		TextView title;
		TextView content;
	}
}
