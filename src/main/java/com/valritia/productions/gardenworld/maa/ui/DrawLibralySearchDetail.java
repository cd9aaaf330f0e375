/*
 * Shows picture-book search results in a pull-to-refresh list, fed by the booklist endpoint with a
 * title, a comma-joined set of label ids, or both. onCreate reads the "bookname" and "label"
 * extras, and initView uses them to choose the first query; the search button sends a title-only
 * query. DrawLibralySearchDetail fetches the first page, builds a new adapter over datas, records
 * the query in queryTitle and queryLabels, and resets pageCount. DrawLibralySearchDetailonLoad
 * appends the next page to that same datas list using the recorded query. Both back paths start
 * DrawLibralySearch again and finish this screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DrawLibralyTypeInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DrawLibralySearchDetail extends BaseActivity implements OnClickListener, IXListViewListener{
	private AutoCompleteTextView atvSearch;
	private ImageView imgbSearch;
	private XListView listview;
	/**
	 * Built in initView by joining DrawLibralySearch.labelIds and sent as the labelid parameter;
	 * it starts empty and each join loop appends to it.
	 */
	private String labelid="";
	/**
	 * Startpage for the next load-more request; the first page always uses startpage 0, so this
	 * becomes 1 after each first-page success and grows by one after each appended page.
	 */
	private int pageCount = 1;
	private String bookname;
	private int label;
	private CommonAdapter<DrawLibralyTypeInfo> adapters;
	private List<DrawLibralyTypeInfo> datas;
	/**
	 * Title and labels of the last successful first-page query, so that load-more asks for further
	 * pages of the results already on screen.
	 */
	private String queryTitle = "";
	private String queryLabels = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_drawlibralysearchdetail);
		bookname = getIntent().getStringExtra("bookname");
		// label chooses the query mode in initView: 1 searches by title only and 2 by title plus
		// the selected labels; it is 0 when the extra is missing.
		label = getIntent().getIntExtra("label", 0);
		this.findViewById();
		this.initView();
	}
	
	public void onBackBtn(View view) {
		Intent intent = new Intent(DrawLibralySearchDetail.this,
				DrawLibralySearch.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected void findViewById() {
		atvSearch = (AutoCompleteTextView) this.findViewById(R.id.atvSearch);
		imgbSearch = (ImageView) this.findViewById(R.id.imgbSearch);
		listview=(XListView)this.findViewById(R.id.listview);
	}

	@Override
	protected void initView() {
		if (!bookname.equals("") && label == 1) {
			DrawLibralySearchDetail(bookname, "");
		}

		// The literal bookname "label" means a search by the selected labels alone, with no title.
		if (bookname.equals("label")) {
			List<String> list;
			list = DrawLibralySearch.labelIds;
			for (int i = 0; i <= list.size() - 1; i++) {
				labelid = labelid + list.get(i) + ",";
			}
			// Drops the trailing comma, e.g. labelIds ["3","7"] gives "3,7," and then "3,7".
			labelid = labelid.substring(0, labelid.length() - 1);
			DrawLibralySearchDetail("", labelid);
		}

		if (!bookname.equals("") && label == 2) {
			List<String> list;
			list = DrawLibralySearch.labelIds;
			for (int i = 0; i <= list.size() - 1; i++) {
				labelid = labelid + list.get(i) + ",";
			}
			labelid = labelid.substring(0, labelid.length() - 1);
			DrawLibralySearchDetail(bookname, labelid);
		}
		imgbSearch.setOnClickListener(this);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// 为列表设置滑动监听
		AbsListView.OnScrollListener onScrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false);
		// Both flags are false, so image loading is not paused while the list scrolls or flings.
		listview.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgbSearch:
			// Only non-empty input sends a query; otherwise a toast asks the user to enter search
			// text.
			if (atvSearch.getText().toString().length() > 0) {
				DrawLibralySearchDetail(atvSearch.getText().toString(), "");
				// 适配器在首次请求返回后才创建
				if (adapters != null) {
					adapters.notifyDataSetChanged();
				}
			} else {
				CommonTools.showShortToast(this, "请输入搜索内容");
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Runs only once a first page has loaded; it resends the first-page request with an empty
		// title and empty labels.
		if (adapters != null){
			DrawLibralySearchDetail("","");
		}
	
	}

	@Override
	public void onLoadMore() {
		// The adapter is null until a first page succeeds, and datas is created in the same step,
		// so load-more waits for both before appending. It reuses the recorded query.
		if (adapters != null) {
			DrawLibralySearchDetailonLoad(queryTitle, queryLabels);
			adapters.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends the first-page request (startpage 0, count 10). On success it replaces datas and the
	 * adapter. On either outcome it ends the pull-to-refresh header.
	 */
	public void DrawLibralySearchDetail(final String bookname,
			final String labelid) {
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				System.out.println(data.getDataContent());
				// The parsed array is copied into an ArrayList so later pages can be appended to
				// it.
				datas = new ArrayList<DrawLibralyTypeInfo>(
						JSONArray.parseArray(data.getDataContent(),
								DrawLibralyTypeInfo.class));
				adapters = new CommonAdapter<DrawLibralyTypeInfo>(
						DrawLibralySearchDetail.this, datas,
						R.layout.item_drawlibrarytype) {
					@Override
					public void convert(ViewHolder holder, final DrawLibralyTypeInfo t) {
						holder.setImageGlide(R.id.img_consult_,t.getImg());
						holder.setText(R.id.tvDate_name, t.getName());
						holder.setText(R.id.topic_name, t.getPublishers());
						// Age range text, e.g. bgage 3 and engage 6 show as "3岁-6岁".
						holder.setText(R.id.tvDate_duan, t.getBgage() + "岁-" + t.getEngage() + "岁");
						holder.setText(R.id.topic_number, "阅读："+ t.getReadnum() + "次");
						holder.getView(R.id.ll).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DrawLibralySearchDetail.this,DrawLibraryDetail.class);
								// Tapping a row opens DrawLibraryDetail for that book's id.
								intent.putExtra("booktitleid", t.getId());
								startActivity(intent);
							}
						});
					}
				};

				listview.setAdapter(adapters);
				// The query is recorded only on success, so after a failed search load-more still
				// follows the previous results.
				queryTitle = bookname;
				queryLabels = labelid;
				pageCount = 1;
				listview.stopRefresh();
			}

			@Override
			public void onFailure(String error, String message) {
				Toast.makeText(DrawLibralySearchDetail.this, message,0).show();
				listview.stopRefresh();

			}
		};

		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		// cateid is sent empty here, while DrawLibralyTypeActivity fills it with its category id.
		params.add("cateid", "");
		params.add("labelid", labelid + "");
		params.add("startpage", "0");
		params.add("count", "10");
		params.add("titlename", bookname + "");
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil.asyncPost(
				"http://www.books.example:8091/rest/book/query/booklist", params,
				rs);
	}
	

	//加载更多
	public void DrawLibralySearchDetailonLoad(String bookname, String labelid) {
		// Requests page pageCount with the same parameters and appends the results to datas in
		// place, so the existing adapter only needs notifying.
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				System.out.println(data.getDataContent());
				List<DrawLibralyTypeInfo> datass = new ArrayList<DrawLibralyTypeInfo>(
						JSONArray.parseArray(data.getDataContent(),
								DrawLibralyTypeInfo.class));
					for (int i = 0; i <= datass.size() - 1; i++) {
						datas.add(datass.get(i));
					}
					adapters.notifyDataSetChanged();
					// Incremented only on success, so a failed load-more asks for the same page
					// again.
					pageCount = pageCount + 1;
					listview.stopLoadMore();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(
						DrawLibralySearchDetail.this, message);
				listview.stopLoadMore();
			}
		};

		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("cateid", "");
		params.add("labelid", labelid + "");
		// After a first page pageCount is 1, so this asks for startpage 1; after one appended page
		// it asks for 2.
		params.add("startpage", pageCount + "");
		params.add("count", "10");
		params.add("titlename", bookname + "");
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil.asyncPost(
				"http://www.books.example:8091/rest/book/query/booklist", params,
				rs);
	}
	/**
	 * Like onBackBtn, the back key opens DrawLibralySearch as a new screen and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(DrawLibralySearchDetail.this,
				DrawLibralySearch.class);
		this.startActivity(intent);
		this.finish();
	}
}
