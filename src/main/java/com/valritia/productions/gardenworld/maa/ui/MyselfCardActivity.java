/*
 * Shows a fixed list of five background images, lets the user tick one, and sends the choice to
 * the server. The item click listener and the OK button share the data list and the selected index
 * `index`. The OK button posts asynchronously. The response callbacks only send a Message whose
 * arg1 is 1 or -1 to `myHandler`. On success the handler saves the choice in the application,
 * returns the chosen drawable id to the caller, and closes the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 个性背景
 */
public class MyselfCardActivity extends BaseActivity {
	
	private ListView lvMain;
	private Button btnOk;
	private TextView tvTitle;
	private MyAdapter adapter;
	private List<HashMap<String, Object>> datas;
	/**
	 * Position of the ticked row, or -1 until the user picks one. The click listener, the OK
	 * button and `myHandler` all read it.
	 */
	private int index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myselfcard);
		// Must run before `initView`, which uses the three views assigned here.
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		lvMain = (ListView) findViewById(R.id.listView);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("个性背景");
		adapter = new MyAdapter();
		// Each row map holds a drawable id under "img", a label under "name", and "flag", which is
		// "1" for the ticked row and "0" otherwise. `MyAdapter.getView` reads these exact keys.
		datas = new ArrayList<HashMap<String,Object>>();
		
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("img", R.drawable.gx_001);
		map.put("name", "一盏旧灯");
		map.put("flag", "0");
		datas.add(map);
		
		map = new LinkedHashMap<String, Object>();
		map.put("img", R.drawable.gx_002);
		map.put("name", "绿叶百花");
		map.put("flag", "0");
		datas.add(map);
		
		map = new LinkedHashMap<String, Object>();
		map.put("img", R.drawable.gx_003);
		map.put("name", "瓶瓶生活");
		map.put("flag", "0");
		datas.add(map);
		
		map = new LinkedHashMap<String, Object>();
		map.put("img", R.drawable.gx_004);
		map.put("name", "仰望蓝天");
		map.put("flag", "0");
		datas.add(map);
		
		map = new LinkedHashMap<String, Object>();
		map.put("img", R.drawable.gx_005);
		map.put("name", "忽远忽近");
		map.put("flag", "0");
		datas.add(map);
		
		lvMain.setAdapter(adapter);
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clears the previous tick so at most one row has flag "1". For example, tapping
				// the third row after the first sets row 0 to "0", row 2 to "1" and `index` to 2.
				if(index > -1){
					datas.get(index).put("flag", "0");
				}
				datas.get(position).put("flag", "1");
				index = position;
				adapter.notifyDataSetChanged();
				btnOk.setVisibility(View.VISIBLE);
				btnOk.setEnabled(true);
			}
		});
		
		// The button stays hidden until a row is picked, and its click handler also checks
		// `isShown()`. Nothing is sent before a choice exists.
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnOk.isShown() && index > -1){
					// The callbacks do not touch views. They forward the outcome to `myHandler` as
					// arg1 1 (success) or -1 (failure).
					LoadDatahandler datahandler = new LoadDatahandler() {
						@Override
						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg1 = -1;
							myHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							msg.arg1 = 1;
							myHandler.sendMessage(msg);
						}
					};
					RequestParams params = new RequestParams();
					params.add("sid", baseApplication.getSessionId());
					// The server value is 1-based, so `index` 2 is sent as "3". `myHandler` stores
					// the same `index+1` mapping on success.
					params.add("appbg", (index+1)+"");
					GenericResponseHandler responseHandler = new GenericResponseHandler(
							MyselfCardActivity.this, datahandler);
					HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/session/set/appbg", params,
							responseHandler);
				}
			}
		});
	}

	public void onBackBtn(View v){
		finish();
	}
	
	/**
	 * This is created with no Looper argument, so it binds to the thread that constructs the
	 * activity. Its `handleMessage` runs there rather than on the HTTP callback thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				baseApplication.setAppBg((index+1)+"");
				// Puts the chosen drawable id into the launching intent under "img" and returns it
				// with RESULT_OK, so the caller can apply the background.
				getIntent().putExtra("img", (int)datas.get(index).get("img"));
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case -1:
				CommonTools.showShortToast(MyselfCardActivity.this, "设置个性背景墙失败，请稍后重试！");
				break;
			default:
				break;
			}
		}
	};
	
	class MyAdapter extends BaseAdapter{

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
			Holder holder = null;
			// Inflates and caches child views only for a new row. Recycled rows reuse the Holder
			// stored in the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(MyselfCardActivity.this).inflate(R.layout.list_item_myselfcard, parent, false);
				holder = new Holder();
				holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.ivMain.setBackgroundResource((int)datas.get(position).get("img"));
			holder.tvName.setText((String)datas.get(position).get("name"));
			// Any flag other than "0" shows the tick image.
			if(datas.get(position).get("flag").equals("0")){
				holder.ivCheck.setVisibility(View.GONE);
			}else{
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class Holder{
			ImageView ivMain;
			ImageView ivCheck;
			TextView tvName;
		}
		
	}
}
