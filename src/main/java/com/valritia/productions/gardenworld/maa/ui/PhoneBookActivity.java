/*
 * Shows a contact list for the current child. On creation it checks the network, posts the session
 * id, gc_id and child id to a REST endpoint, and parses the reply into the listdata array. Each
 * outcome becomes a Message whose arg1 code mHandler uses to switch between the main layout and
 * the error layout and to refresh the adapter. The adapter reads listdata on every call and fills
 * recycled rows through a ViewHolder tag, which the click listener later reads to dial a number.
 * Tapping the error image retries only while it shows the refresh icon.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 
 *<p>Title:PhoneBookActivity</p>
 *<p>Description: 通讯录</p>
 */
public class PhoneBookActivity extends BaseActivity {
	
	protected ImageLoader imageLoader;
	private ListView listview;
	private TextView tvTitle;
	private LinearLayout layMain,layError; 
	private ImageView ivError;
	/**
	 * Holds the parsed contacts. The adapter reads this field on every call, so replacing the
	 * reference in onSuccess is enough for the new data to be shown once notifyDataSetChanged
	 * runs.
	 */
	private JSONArray listdata=new JSONArray();
	// 通讯录适配器
	private PhoneBookAdapter listAdapter = new PhoneBookAdapter();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook);
		this.imageLoader = super.getImageLoader();
		// Views must be looked up before initView, because initView starts the request and the
		// handler touches layMain, layError and ivError.
		findViewById();
		initView();
	}

	@Override
	protected void initView() {
		tvTitle.setText("通讯录");
		getHttpResponse();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		this.layMain =(LinearLayout) findViewById(R.id.layMain);
		this.layError=(LinearLayout) findViewById(R.id.layError);
		this.ivError=(ImageView) findViewById(R.id.ivError);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//通过取Tag方式取得电话号码
				ViewHolder holder=(ViewHolder) view.getTag();
				// An empty phone text, which getView sets when emp_phone is absent, shows a toast
				// instead of dialing.
				if(holder.emphone.getText().equals("")){
					CommonTools.showShortToast(PhoneBookActivity.this, "没有电话号码不能拨打电话！");
				}else{
					//拨打电话
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+holder.emphone.getText()));
					startActivity(intent);
				}
				
			}
		});
		listview.setAdapter(listAdapter);
	}
	
	private class PhoneBookAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener uses the row's tag, not this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are recycled: a new view is inflated and tagged with its holder only when none
			// is passed in; otherwise the holder stored in the tag is reused.
			if(convertView==null){
				convertView=View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook,null);
				holder=new ViewHolder();
				holder.imgempHead=(ImageView) convertView.findViewById(R.id.imgempHead);
				holder.empname=(TextView) convertView.findViewById(R.id.empname);
				holder.emphone=(TextView) convertView.findViewById(R.id.emphone);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			JSONObject obj=listdata.getJSONObject(position);
			//头像
			try {
				// A final copy of the holder, so the anonymous listener can reach the row's
				// ImageView.
				final ViewHolder holderRef = holder;
				String imgUrl = "";
				// A missing or null emp_img leaves imgUrl empty, so only the base download path is
				// requested.
				if (obj.containsKey("emp_img")&&(obj.get("emp_img")!=null))
					imgUrl = obj.get("emp_img").toString();
				imageLoader.displayImage(
						UrlConstants.DOWNLOAD_IMG + imgUrl,
						holder.imgempHead, headOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The default head is shown while loading, on failure and on
								// cancel; only a completed load replaces it with the
								// circle-cropped bitmap.
								holderRef.imgempHead.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holderRef.imgempHead.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holderRef.imgempHead.setImageBitmap(ImageTool
										.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								holderRef.imgempHead.setImageResource(R.drawable.defult_head);
							}
						});
			} catch (Exception e) {
				Log.e("PhoneBookActivity", e.getMessage());
			}
			// Name and duty name are shown on two lines; a missing key gives an empty string for
			// that part.
			holder.empname.setText((obj.containsKey("emp_name")?obj.get("emp_name").toString():"")+"\n"+(obj.containsKey("emp_dutyname")?obj.get("emp_dutyname").toString():""));
			holder.emphone.setText(obj.containsKey("emp_phone")?obj.get("emp_phone").toString():"");
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		ImageView imgempHead;
		TextView empname;
		TextView emphone;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 处理消息
	 * 
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// arg1 codes: -1 is an error and shows the refresh icon, 1 is no data, 2 is no
			// network, 3 shows the list. Any other value is ignored.
			switch (msg.arg1)
			{
			case -1://错误
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				// This icon is also the state that onError checks to decide whether a tap retries
				// the request.
				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 1://没有数据
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);				
				break;
			case 2://网络不通
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);				
				break;
			case 3://有数据
				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);
				// The only code that shows layMain and tells the list that listdata changed.
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	  /*----------------------------------------------------------------------
	   * Method name: getHttpResponse
	   * 功能：查询通讯录
	   *----------------------------------------------------------------------*/
		public void getHttpResponse(){
			// The main layout is made INVISIBLE rather than GONE, so it keeps its space until the
			// result arrives.
			layError.setVisibility(View.GONE);
			layMain.setVisibility(View.INVISIBLE);
			// With no network no request is sent, and code 2 shows the no-network icon.
			if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
			{
				Message msg=new Message();
				msg.arg1=2;
				mHandler.sendMessage(msg);
			} else
			{
				RequestParams params=new RequestParams ();
				params.add("s_id", baseApplication.getSessionId());
				params.add("gc_id", BaseApplication.currentChild.getGcId());
				params.add("child_id", BaseApplication.currentChild.getId());

				GenericResponseHandler responseHandler = new GenericResponseHandler(
						PhoneBookActivity.this, new LoadDatahandler()
				{
					@Override
					public void onSuccess(final PssGenericResponse data)
					{
						listdata.clear();
						// The parsed array replaces the cleared one; a null or empty result is
						// reported as no data (code 1).
						listdata = (JSONArray) JSONArray.parse(data.getDataContent());
						if(listdata==null||listdata.size()==0){
							Message msg=new Message();
							msg.arg1=1;
							mHandler.sendMessage(msg);	
						}else{
							Message msg=new Message();
							msg.arg1=3;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMsg)
					{
						Message msg=new Message();
						// The error code E-6505 is shown the same way as an empty list; every
						// other error code shows the refresh icon.
						if (errorCode.equals("E-6505"))
						{
							msg.arg1=1;
						}  else
						{
							msg.arg1=-1;
						}
						// Results reach the UI only through mHandler. A Handler built without a
						// Looper binds to the thread that creates it, which here is the activity's
						// creating thread.
						mHandler.sendMessage(msg);
					}
				});
				HttpClientUtil.asyncPost(
						"http://api.example:8091/rest/childteacher/phooebook",
						params, responseHandler);
					
		}
	}
		
	public void onBackBtn(View v)
	{
		finish();
	}
	
	public void onError(View v){
		// The current icon is found by comparing the background's constant state with the refresh
		// drawable's. A match hides the error layout and sends the request again.
		if (ivError.getBackground().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.refresh).getConstantState())
		{
			layError.setVisibility(View.INVISIBLE);
			getHttpResponse();
		} else if (ivError.getBackground().getCurrent().getConstantState() == getResources().getDrawable(R.drawable.nowlan).getConstantState())
		{
			
		}
	}
	
	class MyImageLoadingListener implements ImageLoadingListener {
		/**
		 * Each instance decodes its own loading bitmap and fallback bitmap from resources.
		 */
		Bitmap bitDfing = BitmapFactory.decodeResource(getResources(),R.drawable.defaulting);
		Bitmap bitDffal = BitmapFactory.decodeResource(getResources(),R.drawable.dfemp);
		ImageView imageView;
		public MyImageLoadingListener(ImageView imageView) {
			this.imageView = imageView;
			// The ImageView is set to a square of height / 11 with 9-pixel margins on every side.
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					height / 11, height / 11);
			imgParams.leftMargin = 9;
			imgParams.rightMargin = 9;
			imgParams.topMargin = 9;
			imgParams.bottomMargin = 9;
			imageView.setLayoutParams(imgParams);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// If circle-cropping the loaded bitmap throws, the fallback bitmap is cropped and
			// shown instead.
			try {
				imageView.setImageBitmap(ImageTool.transformCircle(loadedImage));
			} catch (Exception e) {
				imageView.setImageBitmap(ImageTool.transformCircle(bitDffal));
			}
		}
	
		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			imageView.setImageBitmap(ImageTool.transformCircle(bitDffal));
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The loading bitmap is shown, circle-cropped, until the load completes or fails; a
			// cancelled load leaves the view as it is.
			imageView.setImageBitmap(ImageTool.transformCircle(bitDfing));
		}
	}

}
