/*
 * Shows the teachers returned for the current child as a list, using one asynchronous request that
 * initView starts through renderSpinner. The request callbacks do not touch views. They wrap
 * either the response data or the error message in a Message whose arg1 is 1 or -1 and pass it to
 * myHandler. The handler parses the data into Teacher objects, appends them to the teachers list
 * and notifies the adapter. SelectTeacherAdapter reads that same list to draw each row, so the
 * list is the only state the two share.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valritia.productions.gardenworld.maa.entity.Teacher;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExchangeSenderListActivity extends BaseActivity{
	private ListView lsSender;
	private SelectTeacherAdapter adapter;
	/**
	 * Filled only by myHandler and read by the adapter by position; entries are appended and never
	 * cleared, so every successful response adds to what is already shown.
	 */
	private List<Teacher> teachers;

	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangesenderlist);
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		lsSender = (ListView)findViewById(R.id.lsSender);
	}

	@Override
	protected void initView() {
		tvTitle.setText("选择老师");
		this.renderSpinner();
		// The request is started one line earlier, but the handler needs both teachers and adapter
		// to be assigned by the time a response is handled.
		teachers = new ArrayList<>();
		adapter = new SelectTeacherAdapter();
		lsSender.setAdapter(adapter);
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on arg1, not what: 1 carries the success data and -1 the failure message,
			// matching the values set in renderSpinner.
			switch (msg.arg1) {

			case 1:
				// A response with no data content arrives as a null obj, so a toast is shown and
				// the list stays unchanged.
				if(msg.obj == null) {
					CommonTools.showShortToast(ExchangeSenderListActivity.this, "没有查到相关的老师");
					break;
				}
				// The data is parsed from its string form; each element must be an object with the
				// emp_id, emp_name, emp_img and duty_name keys copied below.
				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Teacher teacher = new Teacher(); 
					teacher.setEmpId(jsonObject.getString("emp_id"));
					teacher.setName(jsonObject.getString("emp_name"));
					teacher.setImg(jsonObject.getString("emp_img"));
					teacher.setDutyName(jsonObject.getString("duty_name"));
					teachers.add(teacher);
				}
				adapter.notifyDataSetChanged();
				break;

			case -1:
				// obj here is the message string passed to onFailure.
				CommonTools.showShortToast(ExchangeSenderListActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
    
    /**
     * Posts the session id and the current child's id to the receivers query; both baseApplication
     * and BaseApplication.currentChild must already be set, or building the params fails.
     */
    private void renderSpinner() {
    	LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				myHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("s_id",baseApplication.getSessionId());
		params.add("child_id",BaseApplication.currentChild.getId());
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(ExchangeSenderListActivity.this, datahandler);
		HttpClientUtil.asyncPost("http://api.nursery.example:8091/rest/communicate/query/receivers", params, responseHandler);
    }
	
    /**
     * Row count and row content both come from teachers by position; getItem returns null and
     * getItemId returns 0, so callers cannot get a Teacher through them.
     */
    class SelectTeacherAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return teachers.size(); 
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
		public View getView(int position, View convertView,ViewGroup parent) {
			Holder holder;
			// A recycled row keeps its Holder in the view tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ExchangeSenderListActivity.this).inflate(R.layout.list_item_selectteacher, null);
				holder.ivHead = (ImageView)convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
				holder.tvDuty = (TextView)convertView.findViewById(R.id.tvDuty);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			// The listener callbacks run later, so they use this final copy of the holder.
			final Holder loadingHolder = holder;
			// The image URL is DOWNLOAD_IMG followed by the teacher's image name. The default head
			// is shown while loading and after a failure or cancel, and a loaded bitmap is shown
			// cropped to a circle.
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+teachers.get(position).getImg(), holder.ivHead, headOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingHolder.ivHead.setImageResource(R.drawable.defult_head);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadingHolder.ivHead.setImageResource(R.drawable.defult_head);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingHolder.ivHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingHolder.ivHead.setImageResource(R.drawable.defult_head);
				}
			});
			holder.tvName.setText(teachers.get(position).getName());
			holder.tvDuty.setText(teachers.get(position).getDutyName());
			return convertView;
		}
		
		class Holder {
			ImageView ivHead;
			TextView tvName;
			TextView tvDuty;
		}
    }
    
    /**
     * Closes the screen without setting a result.
     */
    public void onBackBtn(View v){
		this.finish();
	}
}
