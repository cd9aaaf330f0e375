/*
 * Shows the picture-book categories in a grid. initView sets the header and makes the search icon
 * open DrawLibralySearch. It then binds the adapter to an empty list and calls drawLibrary, which
 * posts the nursery id to the catelist endpoint and hands the parsed categories to the adapter.
 * Tapping a category passes it to DrawLibralyTypeActivity under the "DrawLibraryInfo" key, the
 * same key that activity reads back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.DrawLibraryCateAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本馆
 */
public class DrawLibraryActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView mail_new;
	private GridView gridview;
	/**
	 * Starts empty so the grid can be bound before the response arrives; drawLibrary replaces it
	 * on success.
	 */
	private List<DrawLibraryInfo> info=new ArrayList<DrawLibraryInfo>();
	private DrawLibraryCateAdapter infoAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*获取界面*/
		this.setContentView(R.layout.activity_drawlibrary);
		this.findViewById();
		this.initView();
	}

	public void onBackBtn(View view) {
		finish();
	}
	/**
	* 查找控件
	 */
	
	@Override
	protected void findViewById() {
		tvTitle=(TextView) this.findViewById(R.id.tvTitle);
		mail_new=(ImageView) this.findViewById(R.id.mail_new);
		gridview = (GridView) this.findViewById(R.id.gridview);
		
	}

	@Override
	protected void initView() {
		tvTitle.setText("绘本馆");
		mail_new.setImageResource(R.drawable.search);
		mail_new.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(DrawLibraryActivity.this,DrawLibralySearch.class);
				startActivity(intent);
			}
		});
		// The adapter is created before drawLibrary runs, because the success handler calls
		// infoAdapter.setDatas.
		infoAdapter = new DrawLibraryCateAdapter(this, info,width);
		gridview.setAdapter(infoAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item shows a toast saying no books of that kind were found, instead of
				// opening the category screen.
				if (infoAdapter.getItem(position) != null) {
					DrawLibraryInfo t = (DrawLibraryInfo) infoAdapter.getItem(position);
					Intent intent = new Intent(DrawLibraryActivity.this, DrawLibralyTypeActivity.class);
					Bundle bundle = new Bundle();
					// The key must match the getSerializableExtra call in DrawLibralyTypeActivity.
					bundle.putSerializable("DrawLibraryInfo",t);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					CommonTools.showShortToast(DrawLibraryActivity.this, "未找到该类书籍");
				}
			}
		});
		drawLibrary();
	}
	
	/**
	* 查询分类列表
	 */
	
	public void drawLibrary() {
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				System.out.println(data.getDataContent());
				// The parsed list is handed to the adapter through setDatas, so the grid shows the
				// new categories.
				info = JSONArray.parseArray(data.getDataContent(),
						DrawLibraryInfo.class);
				infoAdapter.setDatas(info);
			}

			@Override
			public void onFailure(String error, String message) {
				// Duration 0 is Toast.LENGTH_SHORT; the server's message is shown as given.
				Toast.makeText(DrawLibraryActivity.this, message, 0).show();
			}
		};

		RequestParams params = new RequestParams();
		// Only the current child's nursery id is sent; the catelist request takes no paging
		// parameters here.
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil.asyncPost("http://www.books.example:8091/rest/book/query/catelist", params,rs);
	}

	
}
