/*
 * Lets the user replace their avatar with one of the images listed by the server. initView shows
 * the current avatar from baseApplication and calls getHeadResource, whose callback posts the
 * image list to mHandler. Tapping a list item records newHeadUrl and previews it. The
 * onStart(View) button checks the choice and calls upDateHead, which posts sid and img. On success
 * the handler swaps the old and new paths, so the screen and baseApplication both reflect the
 * change. Leaving by the back button or back key returns RESULT_OK with the launching intent.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.HorizontalListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的头像
 * 
 */
public class HeadMyselfActivity extends BaseActivity {
    private ShowPhotoAdapter showPhotoAdapter;
	private ImageView ivBig;
	private ImageView ivOldHead;
	private ImageView ivNewHead;
	private HorizontalListView lvShowPhoto;
	/**
	 * Relative image paths from the server, prefixed with DOWNLOAD_IMG when displayed. The list is
	 * shared by the handler, the click listener and the adapter.
	 */
	private List<String> dataList;
	
	private String newHeadUrl;//新头像的路径
	private String oldHeadUrl;//旧头像的路径

	/**
	 * arg1 1 carries the image list and 2 signals a successful avatar change. Other codes, such as
	 * -1 from a failed list request, reach no case and do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					dataList.clear();
					// The payload's string form is parsed as a JSON array and only each element's
					// img field is kept. Clearing first makes a reload replace the list instead of
					// appending to it.
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					for (int i=0;i<jsonArray.size();i++){
						dataList.add(jsonArray.getJSONObject(i).getString("img"));
					}
					showPhotoAdapter.notifyDataSetChanged();
				}
				break;
				
			case 2:
			    // Swap example: old "a.jpg" and new "b.jpg" become userImg "b.jpg", oldHeadUrl
			    // "b.jpg" and newHeadUrl "a.jpg". ivOldHead then shows b and ivNewHead shows a, so
			    // pressing the button again without a new pick switches back.
			    String temp = baseApplication.getUserImg();
				CommonTools.showShortToast(HeadMyselfActivity.this, "替换头像成功");
				baseApplication.setUserImg(newHeadUrl);
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+ baseApplication.getUserImg(), ivOldHead);
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+temp, ivNewHead);
				newHeadUrl = temp;
				oldHeadUrl= baseApplication.getUserImg(); 
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headmyself);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		lvShowPhoto = (HorizontalListView) findViewById(R.id.lvShowPhoto);// 展示图片 列表
		ivBig = (ImageView) findViewById(R.id.ivBig);

		ivOldHead = (ImageView) findViewById(R.id.ivOldHead);
		ivNewHead = (ImageView) findViewById(R.id.ivNewHead);

	}

	@Override
	protected void initView() {
		dataList = new ArrayList<String>();
		showPhotoAdapter = new ShowPhotoAdapter();
		lvShowPhoto.setAdapter(showPhotoAdapter);

		// oldHeadUrl is the baseline that onStart compares against to block choosing the current
		// avatar again.
		oldHeadUrl = baseApplication.getUserImg();
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + oldHeadUrl, ivOldHead);
		lvShowPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Apart from the success swap, this is the only place that sets newHeadUrl; the
				// big preview and the new-avatar slot both show the tapped image.
				newHeadUrl = dataList.get(position);
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + dataList.get(position), ivBig);
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + dataList.get(position), ivNewHead);
			}
		});

		getHeadResource();
	}

	/**
	 * 按钮点击事件
	 */
	public void onStart(View v) {
	    // This overload takes a View and is a button handler, not the lifecycle onStart(). An
	    // empty choice and a choice equal to the current avatar each only show a toast, and
	    // neither sends a request.
	    if(StringUtils.isEmpty(newHeadUrl)){
	        CommonTools.showShortToast(HeadMyselfActivity.this, "亲，请先选择一个头像");
	    }else{
	        if(oldHeadUrl.equals(newHeadUrl)){
	            CommonTools.showShortToast(HeadMyselfActivity.this, "亲，你目前就是这个头像");
	        }else {
	            upDateHead();
	        }
	    }
		
	}

	/**
	 * 返回按钮
	 */
	public void onBackBtn(View v) {
	    // The launching intent is handed back as the result data; the back key does the same in
	    // onKeyDown.
	    setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * 更多按钮
	 */
	public void onMore(View v) {
		Intent intent = new Intent(this, ImageHeadActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// After finishing, the call still falls through to super.onKeyDown for every key,
		// including back.
		case KeyEvent.KEYCODE_BACK:
		    setResult(RESULT_OK, getIntent());
		    finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取系统头像的路径
	 */
	public void getHeadResource() {
		LoadDatahandler LoadDatahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message m = new Message();
				m.arg1 = 1;
				m.obj = data.getDataContent();
				mHandler.sendMessage(m);
			}

			@Override
			public void onFailure(String failureCode, String msg) {
				Message m = new Message();
				m.arg1 = -1;
				mHandler.sendMessage(m);
			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, LoadDatahandler, true);

		// The image list request is sent without parameters.
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/promotion/image/headapp", null, responseHandler);
	}

	/**
	 * 更换头像的方法
	 */
	public void upDateHead() {

		LoadDatahandler LoadDatahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message m = new Message();
				m.arg1 = 2;
				mHandler.sendMessage(m);
			}

			@Override
			public void onFailure(String failureCode, String msg) {

			}
		};
		RequestParams params = new RequestParams();
		// The session id identifies the user, and img is the chosen relative path exactly as it
		// came from the list.
		params.add("sid", baseApplication.getSessionId());
		params.add("img", newHeadUrl);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, LoadDatahandler, true);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/headset", params, responseHandler);
	}

	class ShowPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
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
			Holder holder;
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(HeadMyselfActivity.this).inflate(R.layout.add_imgsitem, null);
				holder = new Holder();
				holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);

				holder.tvResTimes = (TextView) view.findViewById(R.id.tvResTimes);

				/**
				 * 根据屏幕宽度动态显示图片大小
				 **/
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 5, height / 6);
				params.leftMargin = 5;
				params.rightMargin = 5;
				params.bottomMargin = 5;
				params.topMargin = 5;
				holder.ivPhoto.setLayoutParams(params);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			final Holder holder2 = holder;
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + dataList.get(position), holder.ivPhoto,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String s, View view) {
					// A placeholder colour is shown while loading, so a recycled cell does not
					// flash the previous image.
					holder2.ivPhoto.setImageResource(R.color.gainsboro01);
				}
				
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					holder2.ivPhoto.setImageBitmap(bitmap);
				}
				
				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});

			
			return view;
		}

		class Holder {
			ImageView ivPhoto; // 图片
			TextView tvResTimes;
		}
	}

}
