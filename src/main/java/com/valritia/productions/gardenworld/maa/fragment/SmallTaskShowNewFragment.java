/*
 * Shows a pull-to-refresh grid of short show entries for one s_id, fetched ten at a time from a
 * REST endpoint, and opens the tapped entry's video in a player. A pull down, the first display or
 * a return from the player reloads page 0 and replaces the adapter's list. A pull up requests the
 * page held in pageCount and appends the result. Both requests send the same parameters apart from
 * startpage, and every callback ends the refresh animation whether it succeeds or fails. The
 * nested myTransaction recompresses each cover bitmap as JPEG until it is at most 100 KB before
 * Glide shows it.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.ui.exo.SmallPlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshBase;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小任务界面视频小星秀
 * 
 */
public class SmallTaskShowNewFragment extends Fragment implements 
PullToRefreshBase.OnRefreshListener2<GridView>{

	/**
	 * Backed by the list given at construction; a refresh swaps in a new list through setDatas,
	 * while a pull up appends through addDatas.
	 */
	private CommonAdapter<SmallTaskShowNewEntity> adapter;
	private TextView redHeadNumber;
	private TextView tvLikes;//点赞数  
	/**红点提示数目*/
	private int redHeadNum = 0;
	private String s_id;
	private View view;
	private String tag;
	private String startpage;
	private String count;
	
	private List<SmallTaskShowNewEntity> datas;
	private PullToRefreshGridView pulltorefreshgridview;
	//下一次加载的页码
	private int pageCount = 1;
	/**
	 * The framework recreates fragments through this empty public constructor, so the s_id has to
	 * travel through getInstance's arguments rather than a constructor parameter.
	 */
	public SmallTaskShowNewFragment() {
		
	}
	/**
	 * Keeps s_id in the arguments Bundle so it is restored when the system recreates the fragment;
	 * onCreateView reads it back from there.
	 */
	public static SmallTaskShowNewFragment getInstance(String s_id){
		SmallTaskShowNewFragment fragment = new SmallTaskShowNewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("s_id", s_id);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on the fragment having been built by getInstance; without arguments
		// getArguments() returns null.
		s_id = getArguments().getString("s_id");
		view = inflater.inflate(
				R.layout.fragment_smalltaskshownew, null);
		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pulltorefreshgridview = (PullToRefreshGridView) view.findViewById(R.id.pulltorefreshgridview);
		// Mode.BOTH enables both pull directions; the listener set next routes them to
		// onPullDownToRefresh and onPullUpToRefresh.
		pulltorefreshgridview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshgridview.setOnRefreshListener(this);
		getSmallTaskShowNewRefresh(s_id);
		datas = new ArrayList<SmallTaskShowNewEntity>();
		adapter = new CommonAdapter<SmallTaskShowNewEntity>(getActivity(),datas,R.layout.item_smalltaskshow_new) {
			@Override
			public void convert(ViewHolder holder, final SmallTaskShowNewEntity t) {
				ImageView imageview = (ImageView) holder.getView(R.id.imagehead);
				// The cover URL is used as given, with a white placeholder while loading, and is
				// recompressed by myTransaction before display.
				Glide.with(context).load(t.getImg()).placeholder(R.color.white).transform(new myTransaction(context)).into(imageview);
				ImageView iv_top = (ImageView) holder.getView(R.id.iv_top);
				// The avatar path is relative, so it is prefixed with DOWNLOAD_IMG and then
				// cropped to a circle.
				Glide.with(context).load(UrlConstants.DOWNLOAD_IMG+t.getAccimg()).placeholder(R.drawable.name).crossFade().transform(new GlideCircleTransform(context)).into(iv_top);
				holder.setText(R.id.taskName, t.getAccountname());
				holder.setText(R.id.smallContent, t.getContent());
				holder.setText(R.id.smallLikes, t.getLikes()+"");
			}
		};
		pulltorefreshgridview.setAdapter(adapter);
		// The click handler is attached only after the adapter is in place.
		initView();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		getSmallTaskShowNewRefresh(s_id);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		getSmallTaskShowNewLoad(s_id);
	}
	/**
	 * 刷新获取有关小任务秀信息
	 * @param s_id
	 */
	public void getSmallTaskShowNewRefresh(String s_id){
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("tag", "0");
		// startpage 0 with count 10 asks for the first ten entries; on success pageCount is set to
		// 1, so the next pull up asks for page 1.
		params.add("startpage", "0");
		params.add("count", "10");
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				data.getDataContent();
				//更新
				datas = new ArrayList<SmallTaskShowNewEntity>(JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class));
				adapter.setDatas(datas);
				pulltorefreshgridview.onRefreshComplete();
				pageCount =1;
			}
			
			@Override
			public void onFailure(String error, String message) {
				// On failure the shown list and pageCount stay as they were; only the spinner
				// stops and the server message is toasted.
				pulltorefreshgridview.onRefreshComplete();
				CommonTools.showShortToast(getActivity(), message);
			}
		}, false);
		HttpClientUtil.asyncPost("http://app.example:8091/rest/videotape/query/info", params, responseHandler);
	}
	
	/**
	 * 获取更多有关小任务秀信息
	 * @param s_id
	 */
	public void getSmallTaskShowNewLoad(String s_id){
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("tag", "0");
		// After a refresh pageCount is 1, so the first pull up sends startpage 1 and a success
		// moves it to 2; a failure keeps 1, so the next pull up asks for the same page again.
		params.add("startpage", pageCount+"");
		params.add("count", "10");
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				//更新
				List<SmallTaskShowNewEntity> newdatas = new ArrayList<SmallTaskShowNewEntity>(JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class));
				adapter.addDatas(newdatas);
				pulltorefreshgridview.onRefreshComplete();
				// Advanced only after a successful append, so failed loads never skip a page.
				pageCount ++;
			}
			
			@Override
			public void onFailure(String error, String message) {
				pulltorefreshgridview.onRefreshComplete();
				CommonTools.showShortToast(getActivity(), message);
			}
		}, false);
		HttpClientUtil.asyncPost("http://app.example:8091/rest/videotape/query/info", params, responseHandler);
	}
	
	public void initView() {
		//item点击事件
		this.pulltorefreshgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The player intent carries the tapped entry's video URL as its data URI, an "mp4"
				// extension extra and a fixed action string.
				Intent intent=SmallPlayerActivity
                        .newIntent(getActivity())
                        .setData(
                                Uri.parse(datas
                                        .get(position).getVideo()))
                        .putExtra("extension", "mp4")
                        .setAction(
                                "com.google.android.exoplayer.demo.action.VIEW");
				Bundle bundle = new Bundle();
				// The whole entry also goes along as a serializable extra under its class name.
				bundle.putSerializable("SmallTaskShowNewEntity", (Serializable) datas.get(position));
				intent.putExtras(bundle);
				// Request code 100 is not checked on return; onActivityResult reloads for any
				// code.
				startActivityForResult(intent, 100);
			}
		});	
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 0 after any returning activity and any result code, which also resets
		// pageCount to 1.
		getSmallTaskShowNewRefresh(s_id);
	}
	
	/**
	 * Glide transformation that ignores outWidth and outHeight and only lowers the JPEG byte size
	 * of the image.
	 */
	public class myTransaction extends BitmapTransformation {

		public myTransaction(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap image, int outWidth,
				int outHeight) {
			//头像按比例压缩
			Bitmap resultTmp = image;
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			 // A first pass at quality 100 measures the starting size.
			 resultTmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		        int options = 100;  
		        // Integer division makes the loop run while the output is at least 103,424 bytes
		        // (101 × 1024); 103,423 bytes gives 100 and stops it. Qualities tried inside the
		        // loop are 100 again, then 90, 80 and so on.
		        while ( baos.toByteArray().length / 1024>100) {  
		             //循环判断如果压缩后图片是否大于100kb,大于继续压缩          
		             baos.reset();//重置baos即清空baos  
		             resultTmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
		             options -= 10;//每次都减少10     
		       }  
		        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
		        // Decoding yields a new bitmap with the input's pixel size; only JPEG detail is
		        // lost, along with any transparency.
		        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
			return bitmap;
		}

		@Override
		public String getId() {
			// Glide uses this id as the cache key for the transformation, so it has to stay unique
			// to this class and change if the output changes.
			return "com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowNewFragment.myTransaction";
		}

	};
}
