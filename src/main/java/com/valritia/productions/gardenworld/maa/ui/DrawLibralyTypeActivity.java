/*
 * Lists the picture books of one category, which arrives as a Serializable DrawLibraryInfo under
 * the "DrawLibraryInfo" extra. initView shows the category's name and image, then
 * DrawLibralyTypeActivity() loads the first page filtered by the category id. onRefresh repeats
 * that request, and onLoadMore calls onLoad to append the page at pageCount. The adapter is built
 * once and reused. The first-page handler replaces datas, while onLoad appends to it. The "我的"
 * button opens MyDrawlibraryActivity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DrawLibralyTypeInfo;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DrawLibralyTypeActivity extends BaseActivity implements IXListViewListener, OnClickListener{
	private TextView tvTitle,cate_name,cate_desc;
	private Button btnOk;
	CommonAdapter<DrawLibralyTypeInfo> adapters;
	private List<DrawLibralyTypeInfo> datas;
	/**
	 * Startpage for the next load-more; the first page uses 0, so this is reset to 1 after it and
	 * grows by one per appended page.
	 */
	private int pageCount = 1;
	private XListView list_consult;
	private DrawLibraryInfo info;
	private ImageView img_cate;
	private String labelid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_drawlibraly_type);
		// initView and both requests read info, so the screen needs this extra to be set by the
		// caller.
		info = (DrawLibraryInfo) getIntent().getSerializableExtra("DrawLibraryInfo");
		this.findViewById();
		this.initView();
	}

	public void onBackBtn(View view) {
		finish();
	}
	@Override
	protected void findViewById() {
		img_cate=(ImageView) this.findViewById(R.id.img_cate);
		cate_name=(TextView) this.findViewById(R.id.cate_name);
		cate_desc=(TextView) this.findViewById(R.id.cate_desc);
		list_consult=(XListView) this.findViewById(R.id.list_consultview);
		tvTitle=(TextView) this.findViewById(R.id.tvTitle);
		btnOk=(Button) this.findViewById(R.id.btnOk);
	}

	@Override
	protected void initView() {
		btnOk.setText("我的");
		btnOk.setOnClickListener(this);
		tvTitle.setText("绘本列表");
		cate_name.setText(info.getName());
		// The image URL is UrlConstants.DOWNLOAD_IMG followed by the category's img value, with a
		// white placeholder shown while it loads.
		Glide.with(this)
		.load(UrlConstants.DOWNLOAD_IMG+info.getImg())
		.crossFade()
		.placeholder(R.color.white)
		.into(img_cate);
		cate_desc.setText("");
		// The first page is requested before the list listeners are set; results arrive
		// asynchronously.
		DrawLibralyTypeActivity();
		list_consult.setXListViewListener(this);
		list_consult.setPullLoadEnable(true);
		list_consult.setPullRefreshEnable(true);
		// 为列表设置滑动监听
		AbsListView.OnScrollListener onScrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false);
		list_consult.setOnScrollListener(onScrollListener);
	}
	
	
	/**
	* 加载该分类的第一页绘本列表
	 */
	
	public void DrawLibralyTypeActivity() {
		// Handles the first page: it parses the response, then refreshes the list, ends the
		// pull-to-refresh header on success or failure, and resets pageCount.
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				datas = new ArrayList<DrawLibralyTypeInfo>(
						JSONArray.parseArray(data.getDataContent(),
								DrawLibralyTypeInfo.class));
				// The adapter is built only on the first success. Later refreshes hand the new
				// datas to the existing adapter.
				if (adapters == null) {
					adapters = new CommonAdapter<DrawLibralyTypeInfo>(
							DrawLibralyTypeActivity.this, datas,
							R.layout.item_drawlibrarytype) {

						@Override
						public void convert(ViewHolder holder, final DrawLibralyTypeInfo t) {
							holder.setImageGlide(R.id.img_consult_,
									t.getImg());						
							holder.setText(R.id.tvDate_name, t.getName());
							holder.setText(R.id.topic_name,
									t.getPublishers());
							holder.setText(R.id.tvDate_duan,
									t.getBgage() + "岁-" + t.getEngage() + "岁");
							
							holder.setText(R.id.topic_number, "阅读："
									+ t.getReadnum() + "次");
							holder.getView(R.id.ll).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent =new Intent(DrawLibralyTypeActivity.this, DrawLibraryDetail.class);
									intent.putExtra("booktitleid", t.getId());
									startActivity(intent);
								}
							});
						}
					};
				}
				// Points the reused adapter at the new datas list, so that later onLoad appends
				// reach the rows on screen.
				adapters.setDatas(datas);
				list_consult.setAdapter(adapters);
				list_consult.stopRefresh();
				// Resets paging so the next load-more asks for startpage 1.
				pageCount = 1;
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(DrawLibralyTypeActivity.this,
						message);
				list_consult.stopRefresh();
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		// Filters by this category only; labelid and titlename are sent empty.
		params.add("cateid", info.getId());
		params.add("labelid","");
		params.add("startpage", "0");
		params.add("count", "10");
		params.add("titlename", "");
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil.asyncPost("http://www.books.example:8091/rest/book/query/booklist", params,rs);
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more do nothing until the first page has built the adapter, since
		// onLoad appends to datas and notifies that adapter.
		if (adapters != null) {
			DrawLibralyTypeActivity();
			adapters.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		if (adapters != null) {
			onLoad();
			adapters.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the page at pageCount for the same category and appends its entries to datas.
	 */
	public void onLoad() {
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				List<DrawLibralyTypeInfo> datass = new ArrayList<DrawLibralyTypeInfo>(
						JSONArray.parseArray(data.getDataContent(),
								DrawLibralyTypeInfo.class));
					for (int i = 0; i <= datass.size() - 1; i++) {
						datas.add(datass.get(i));
					}
					// Incremented only on success, so after a failure the same startpage is asked
					// for again.
					pageCount = pageCount + 1;
					adapters.notifyDataSetChanged();
					list_consult.stopLoadMore();

			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(
						DrawLibralyTypeActivity.this, message);
				list_consult.stopLoadMore();
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("cateid", info.getId());
		params.add("labelid", "");
		params.add("startpage", pageCount + "");
		params.add("count", "10");
		params.add("titlename", "");
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil.asyncPost(
				"http://www.books.example:8091/rest/book/query/booklist", params,
				rs);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnOk:
			// The "我的" header button opens MyDrawlibraryActivity.
			Intent intent=new Intent(DrawLibralyTypeActivity.this,MyDrawlibraryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
