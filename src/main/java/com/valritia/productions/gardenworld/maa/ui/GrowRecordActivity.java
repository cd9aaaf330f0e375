/*
 * Lists the growth-record plans of the current child and opens a plan's detail grid on tap.
 * initView attaches an adapter over listData and starts getHttpResponse, which either reports no
 * network or posts the child's encoded ids and waits for a callback. The callback turns the
 * outcome into a Message whose arg1 code mHandler reads. For code 3 the handler copies each entry
 * of the "main" array into a map in listData and refreshes the adapter, whose rows show the term,
 * plan name and a round avatar. The click listener reads the term id, plan id and link from the
 * same maps.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *成长档案
 */
public class GrowRecordActivity extends BaseActivity {
	
	private TextView tvTitle;
	private ListView listviewGrowRecord;
	
	private GrowRecordAdapter growRecordAdapter;
	private String url;
	/**
	 * Shared by the adapter, the click listener and the handler, and row i of the list is element
	 * i here. The handler only appends, so each successful response adds its rows after any
	 * already shown.
	 */
	private List<HashMap<String, Object>> listData=new ArrayList<HashMap<String, Object>>();
	private Handler mHandler=new Handler(){

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			// The arg1 codes come from getHttpResponse: 2 means no network and shows nothing, 3
			// means data is in obj, 1 means no data, and -1 means the request failed.
			switch (msg.arg1) {
			case 2: //无网络
				break;
			case 3: //有数据返回
				JSONObject object=(JSONObject) msg.obj;
				JSONArray jsonArray=(JSONArray) object.get("main");
				// onSuccess only checks that "main" reads as a non-empty string, so a reply with
				// "main": [] still arrives here, since it reads as "[]", and ends in the no-data
				// toast below.
				if (jsonArray.size()>0) {
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object2=(JSONObject) jsonArray.get(i);
						HashMap<String, Object> map = new HashMap<String,Object>();
						// Every entry must carry termName, schemeId, scheme_name, child_img, term
						// and scheme_url, otherwise get returns null before toString. Keys are
						// renamed here (term to termId, scheme_url to url), and the adapter and
						// click listener read the new names.
						map.put("termName", object2.get("termName").toString());//学期
						map.put("schemeId", object2.get("schemeId").toString());//计划id
						map.put("schemeName", object2.get("scheme_name").toString());//计划名称
						map.put("childImg", object2.get("child_img").toString());//头像
						map.put("termId", object2.get("term").toString());//学期id
						map.put("url", object2.get("scheme_url").toString());//计划链接
						listData.add(map);
					}
					growRecordAdapter.notifyDataSetChanged();
				}else{
					CommonTools.showShortToast(GrowRecordActivity.this, "无返回数据");
				}
			
				break;
			case 1://无数据返回	
				CommonTools.showShortToast(GrowRecordActivity.this, "无返回数据");
				break;
			case -1://请求错误，请重试	
				CommonTools.showShortToast(GrowRecordActivity.this, "请求错误，请重试");
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_record);
		// Must be set before the list is shown, since getView calls imageLoader for every row.
		imageLoader=getImageLoader();
		findViewById();
		initView();
	}

	@Override
	protected void initView() {
		tvTitle.setText("成长档案");
		growRecordAdapter=new GrowRecordAdapter();
		listviewGrowRecord.setAdapter(growRecordAdapter);
		// The request is asynchronous, so the list stays empty until the handler processes code 3.
		getHttpResponse();
		listviewGrowRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Intent intent=new Intent(GrowRecordActivity.this,GrowRecordGridActivity.class);
				intent.putExtra("termId", listData.get(position).get("termId").toString());
				intent.putExtra("schemeId", listData.get(position).get("schemeId").toString());
				intent.putExtra("url", listData.get(position).get("url").toString());
				startActivity(intent);
				
			}
		});
	}

	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		listviewGrowRecord=(ListView) findViewById(R.id.listviewGrowRecord);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 *获取http返回值 
	 */
	public  void getHttpResponse() {
		// With no network, code 2 is sent and no request is made; the handler ignores that code,
		// so the screen simply stays empty.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message message = new Message();
			message.arg1 = 2;
			mHandler.sendMessage(message);

		} else {

			RequestParams params = new RequestParams();
			// Both the child's id and its nkId come from BaseApplication.currentChild and are
			// passed through Base64Util.encode before sending.
			params.add("stuid", Base64Util.encode(BaseApplication.currentChild.getId()));
			params.add("ouId", Base64Util.encode(BaseApplication.currentChild.getNkId()));
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							JSONObject jsonObject = (JSONObject) data
									.getConcreteDataObject();
								
							// Code 3 needs a non-empty response object with a non-empty "main"
							// value; any other reply, including a null data object, is reported as
							// code 1.
							if (null != jsonObject
									&& 0 != jsonObject.size()&&
									null != jsonObject.getString("main")&&
									!"".equals(jsonObject.getString("main"))) {

								
							
								// 向Handler发送消息
								Message message = new Message();
								message.arg1 = 3;
								message.obj = jsonObject;
								mHandler.sendMessage(message);

							} else {
								Message message4 = new Message();
								message4.arg1 = 1;
								mHandler.sendMessage(message4);
							}

						}

						@Override
						public void onFailure(String error, String message) {

							Message message3 = new Message();
							// Error code "E-6505" is shown like an empty reply, as code 1; every
							// other failure becomes code -1, which gives the retry toast.
							if (error.equals("E-6505")) {
								message3.arg1 = 1;

							} else {

								message3.arg1 = -1;
							}
							mHandler.sendMessage(message3);

						}

					});

			HttpClientUtil.asyncPost("http://www.school-service.example:8091/rest/albumSchool/scheme", params,
					responseHandler);
		}
	}
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();
	}
	private class GrowRecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when convertView is null, and its three views are kept in
			// the tag so that reused rows skip the lookups.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(GrowRecordActivity.this,
						R.layout.listview_growrecord, null);
				holder = new ViewHolder();
				holder.imageHead = (ImageView) convertView
						.findViewById(R.id.imageHead);
				holder.txtSemesterName = (TextView) convertView
						.findViewById(R.id.txtSemesterName);
				holder.txtSchemeName = (TextView) convertView
						.findViewById(R.id.txtSchemeName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// holder is reassigned above, so a final copy is needed for the anonymous listener.
			final ViewHolder holder1=holder;
			// The avatar path from child_img is appended to UrlConstants.DOWNLOAD_IMG. The default
			// head image is shown while loading and on failure or cancellation, and a loaded
			// bitmap is cropped round by ImageTool.transformCircle.
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+listData.get(position).get("childImg").toString(), holder.imageHead, new ImageLoadingListener(){
				
				Bitmap head_=null;

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					holder1.imageHead.setImageResource(R.drawable.defult_head);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					holder1.imageHead.setImageResource(R.drawable.defult_head);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					holder1.imageHead.setImageBitmap(ImageTool.transformCircle(arg2));
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					holder1.imageHead.setImageResource(R.drawable.defult_head);
				}

			});
			holder.txtSemesterName.setText(listData.get(position).get("termName").toString());
			holder.txtSchemeName.setText(listData.get(position).get("schemeName").toString());
			
			return convertView;
		}
		
	}
	/**
	 * Holds a row's three views and is stored as that row's tag.
	 */
	private class ViewHolder {
		ImageView imageHead;
		TextView txtSemesterName;
		TextView txtSchemeName;

	}
	

}
