/*
 * Shows live video categories as a grid of image tiles and opens the video list for the tapped
 * category. initView first sizes the tiles from the screen, then sends the category request. When
 * that request succeeds it replaces the category list and sets a new adapter on the grid. A second
 * request with tag sjzb is sent right after; its success is ignored and only its failure message
 * is shown.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoClassifyInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoActivity extends  BaseActivity{
	private GridView gridview;
	/**
	 * Category list read by the item click listener. The response replaces it together with the
	 * adapter, so grid positions match its indexes.
	 */
	private List<LiveVideoClassifyInfo> LiveVideoClassifyInfo;
	private int mWidth;//每个图片所占的宽度
	/**
	 * Tile image height, 25% of the screen height.
	 */
	private int mHeight;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livevideo);
		findViewById();
		initView();
	}
	
	public void onBackBtn(View v){
		finish();
	}
	@Override
	protected void findViewById() {
		gridview=(GridView)findViewById(R.id.gridview);
		LiveVideoClassifyInfo = new ArrayList<LiveVideoClassifyInfo>();
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("直播分类");
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(LiveVideoActivity.this,LiveVideoListActivity.class);
				// Passes the tapped category's id as the cateid extra read by
				// LiveVideoListActivity.
				intent.putExtra("cateid",LiveVideoClassifyInfo.get(position).getId());
				startActivity(intent);
			}
		});
	
	}

	@Override
	protected void initView() {
			// 获取屏幕分辨率
			calWidthAndHeight();
			getLiveVideo();
			deleteDott();
	}
	 
	/***
	 * 获取屏幕分辨率
	 */
	public void calWidthAndHeight() {
		// On a 1080×1920 screen this gives tiles of 496 by 480 pixels, since the int cast drops
		// the fraction of 496.8.
		WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics1 = new DisplayMetrics();  
		wm1.getDefaultDisplay().getMetrics(outMetrics1);  
		mWidth = (int) (outMetrics1.widthPixels*0.46);
		mHeight = (int) (outMetrics1.heightPixels*0.25);
	}
	/**
	 * 获取直播内容
	 */
	public void getLiveVideo(){
		 LoadDatahandler handle = new LoadDatahandler() {
				  @Override
				  public void onSuccess(PssGenericResponse data) {
					   // Parses the response data as a JSON array of categories; the grid has no
					   // adapter and stays empty until this runs.
					   LiveVideoClassifyInfo = JSONArray.parseArray(data.getDataContent(), LiveVideoClassifyInfo.class);
					   gridview.setAdapter(new myAdapter(LiveVideoClassifyInfo));
				  }
				  @Override
				  public void onFailure(String error, String message) {
					   // On failure only the server message is shown, and the grid keeps whatever
					   // it had.
					   CommonTools.showShortToast(LiveVideoActivity.this, message);
				  }
			 };
			 RequestParams params = new RequestParams();
			 params.add("s_id", baseApplication.getSessionId());
			 GenericResponseHandler rs = new GenericResponseHandler(this, handle, true);
			 String url="http://www.kindergarten-app.example:8091/rest/livevideo/query/cate";
			 HttpClientUtil.asyncPost(url, params, rs);
	}
	
	/**
	 * Posts the session id under the key sid with tag sjzb; nothing is done with a successful
	 * reply.
	 */
	public void deleteDott(){
		 LoadDatahandler loadHandler = new LoadDatahandler() {
		  @Override
		  public void onSuccess(PssGenericResponse data) {
		   
		  }
		  @Override
		  public void onFailure(String error, String messageStr) {
		   CommonTools.showShortToast(LiveVideoActivity.this, messageStr);
		  }
		 };
		 RequestParams params = new RequestParams();
		 params.add("sid", baseApplication.getSessionId());
		 params.add("tag", "sjzb");
		 GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
		 HttpClientUtil.asyncPost("http://www.kindergarten-app.example:8091/rest/story/query/comment", params, responseHandler);
	}
	
	
	
	
	
	private class myAdapter extends BaseAdapter{

		private List<LiveVideoClassifyInfo> datas;
		public myAdapter(List<LiveVideoClassifyInfo> datas){
			this.datas=datas;
		}
	
		@Override
		public int getCount() {
			return datas.size();
		}
	
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizes are applied only when a row view is inflated; recycled views keep them, and
			// since mWidth and mHeight are fixed after initView, every tile gets the same size.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(LiveVideoActivity.this).inflate(R.layout.item_livevideo_gridview, null);
				holder.imageview=(ImageView)convertView.findViewById(R.id.image);
				ViewGroup.LayoutParams params=holder.imageview.getLayoutParams();
				params.width=mWidth;
				params.height=mHeight;
				holder.textview=(TextView) convertView.findViewById(R.id.textview);
				ViewGroup.LayoutParams params1=holder.textview.getLayoutParams();
				params1.width=mWidth;
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// The image URL is DOWNLOAD_IMG followed by the item's img value; white is shown while
			// the image loads and if it fails.
			Glide.with(LiveVideoActivity.this).load(UrlConstants.DOWNLOAD_IMG+datas.get(position).getImg()).placeholder(R.color.white).error(R.color.white).into(holder.imageview);
			holder.textview.setText(datas.get(position).getName());
			return convertView;
		}

	}

	private class ViewHolder{
		ImageView imageview;
		TextView textview;
	}
}
