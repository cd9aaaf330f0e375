/*
 * Shows diary entries from a paged REST query as a pull-to-refresh list with two entries side by
 * side in each row, and opens a detail screen when either photo is tapped. requestDiaryinfo posts
 * asynchronously; its callbacks wrap the outcome in a Message for mHandler, which appends results
 * to the shared JSONArray data, advances currentPage and re-enables pulling. The flag field blocks
 * a new refresh or load-more until the previous request has answered. When the detail screen
 * returns reporting a praise, that entry's praiseTimes is raised by one in place instead of
 * reloading the list.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.DailyBabyShowActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

@SuppressLint({ "ParcelCreator", "SimpleDateFormat" })
public class VideoFragmentOne extends BaseFragment implements XListView.IXListViewListener{
	
	private XListView lsMain;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// Formats each entry's day as full date and time for the detail screen's "day" extra.
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private BabyWindowAdpater bwAdpater;
	// Starts false, so pulls are ignored until the first response reaches onLoad.
	private boolean flag=false;//防止刷新太频繁 点一次不能刷新 等刷新完成后再继续刷新
	private boolean flag2 = true; //防止界面被多次初始化 只初始化一次 下次从缓存中拿
	// Also the pagenum sent by load-more; a refresh resets it to 0.
	private int currentPage = 0;//当前已加载页数
	// Flat list of every loaded entry; the adapter pairs consecutive elements into rows, and
	// onActivityResult indexes into it directly. Stays null until initView runs.
	private JSONArray data=null;
	// Built with the default constructor, it handles messages on the thread that created the
	// fragment. arg1 1 carries the response body in obj, arg1 -1 marks failure; both paths run
	// onLoad, so pulling is re-enabled after any response.
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				initData(msg.obj);
				// Advances on every success, including one whose null payload adds nothing.
				currentPage++;
				onLoad();
			}
			if (msg.arg1 == -1) {
				onLoad();
				CommonTools.showShortToast(getActivity(), "数据获取失败，请刷新！");
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentViewId(R.layout.lay1);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		if (flag2) {
			flag2 = false;
			initView();
		}
	}
	@Override
	protected void findViewById(View view) {
		lsMain = (XListView) view.findViewById(R.id.listView);
	}
	@Override
	protected void initView() {
		// Creates the adapter, turns on both pull directions with this fragment as listener, then
		// asks for page 0 with ten entries.
		bwAdpater = new BabyWindowAdpater();
		lsMain.setAdapter(bwAdpater);
		lsMain.setXListViewListener(this);
		lsMain.setPullLoadEnable(true);
		lsMain.setPullRefreshEnable(true);
		// Must exist before the first response arrives, because initData appends to it.
		data = new JSONArray();
		requestDiaryinfo(0, 10);
		
	}
	
	/**
	 * 获取到后台数据 显示
	 * @param obj
	 */
	public void initData(Object obj) {
		// A null payload only shows a toast; the list and adapter are left unchanged.
		if (obj == null) {
			CommonTools.showShortToast(getActivity(), "没有查到数据");
			return;
		}
		// Appends rather than replaces: 10 entries plus a page of 10 gives 20 entries, shown as 10
		// rows.
		data.addAll(JSONArray.parseArray(obj.toString()));
		bwAdpater.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		// Ignored while a request is still pending; onLoad sets flag again.
		if (flag) {
			flag = false;
			refreshListViewInBackground();
		}
	}
	
	@UiThread
	void refreshListViewInBackground() {
		if (data != null) {
			// The list is emptied at once, so the view stays blank until page 0 arrives.
			data.clear();
			bwAdpater.notifyDataSetChanged();
		}
		currentPage = 0;
		requestDiaryinfo(0,10);
	}
	
	@Override
	public void onLoadMore() {
		if (flag) {
			flag = false;
			loadMoreInBackground();
		}
	}
	@UiThread
	void loadMoreInBackground() {
		// Uses currentPage as the next page: after the first load it is 1, so this asks for
		// pagenum 1, then 2 after that succeeds.
		requestDiaryinfo(currentPage, 10);
	}
	
	private void onLoad() {
		// Re-enables pulling and stops both indicators, whichever one was active.
		flag = true;
		lsMain.stopRefresh();
		lsMain.stopLoadMore();
		lsMain.setRefreshTime("刚刚");
	}
	
	/**
	 * 分页获取日记信息
	 * @param pagenum
	 * @param count
	 */
	public void requestDiaryinfo(int pagenum, int count) {
		RequestParams params = new RequestParams();
		params.add("pagenum", pagenum + "");
		params.add("count", count + "");
		params.add("s_id", "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						// The callbacks touch no views; they hand the outcome to mHandler, which
						// updates the list on its own thread.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						// No obj is attached on failure; the handler shows a fixed toast instead
						// of the server message.
						msg.arg1 = -1;
						mHandler.sendMessage(msg);
						
					}
				}, false);

		HttpClientUtil.asyncPost(
				"http://app.example:8091/rest/query/diaryinfo/day", params,
				responseHandler);
	}
	
	// Each list row binds two entries, at flat indexes 2 × row and 2 × row + 1.
	class BabyWindowAdpater extends BaseAdapter {

		// 每行显示两个条目
		@Override
		public int getCount() {
			if (data == null) {
				return 0;
			} else {
				// Rows are size / 2 rounded up: 5 entries give 3 rows, 4 entries give 2.
				int size = data.size();
				if (size % 2 != 0)
					return (size / 2) + 1;
				else
					return size / 2;
			}

		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Views are inflated once per recycled row and cached in a Holder stored as the view's
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gridview_babywindow, parent, false);// 把布局变成View
				holder = new Holder();
				holder.tvPraisetimes = (TextView) convertView.findViewById(R.id.tvPraisetimes);
				holder.tvPraisetimes2 = (TextView) convertView.findViewById(R.id.tvPraisetimes2);
				holder.ivBabyPhoto = (ImageView) convertView.findViewById(R.id.ivBabyPhoto);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.frameLayout2 = (FrameLayout) convertView.findViewById(R.id.frameLayout2);
				holder.ivBabyPhoto2 = (ImageView) convertView.findViewById(R.id.ivBabyPhoto2);
				holder.tvTitle2 = (TextView) convertView.findViewById(R.id.tvTitle2);
				// Both photos get half the inherited width minus 5 and a third of the inherited
				// height; both titles get that width with content height, pinned to the bottom of
				// their frame.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width/2-5, height/3);
				holder.ivBabyPhoto.setLayoutParams(params);
				holder.ivBabyPhoto2.setLayoutParams(params);
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width/2-5, ViewGroup.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.BOTTOM;
				holder.tvTitle.setLayoutParams(params1);
				holder.tvTitle2.setLayoutParams(params1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 获取两个对象 从data中根据简单规则获取data对象
			final JSONObject jsonObject1 = data.getJSONObject(position * 2);
			// The right entry is shown only if its index exists: with 5 entries, row 2 has left
			// index 4 and right index 5, which is past the last index 4, so the right frame is
			// hidden.
			if (data.size() - 1 >= position * 2 + 1) {
				holder.frameLayout2.setVisibility(View.VISIBLE);
				final JSONObject jsonObject2 = data.getJSONObject(position * 2 + 1);
				holder.tvPraisetimes2.setText(jsonObject2.getInteger("praiseTimes") + "");// 点赞数
				holder.tvTitle2.setText(jsonObject2.getString("content"));
				String mastUrl2 = jsonObject2.getString("defaultImg");// 图片
				// Listeners are set again on every bind, since a recycled row would otherwise keep
				// ones that capture the previous row's objects.
				holder.ivBabyPhoto2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								DailyBabyShowActivity.class);
						DiaryResource diaryResource = null;
						// The entry's diaryResources array is forwarded as JSON text inside a
						// DiaryResource; when the key is missing or null, the extra is null.
						if (jsonObject2.containsKey("diaryResources") && jsonObject2.getJSONArray("diaryResources") != null) {
							diaryResource = new DiaryResource();
							diaryResource.setValue(jsonObject2.getJSONArray("diaryResources").toString());
						}
						intent.putExtra("resource", diaryResource);

						intent.putExtra("name", jsonObject2.getString("parentName"));
						intent.putExtra("day", dateFormat2.format(jsonObject2.getDate("day")));
						intent.putExtra("img", jsonObject2.getString("parentImg"));
						intent.putExtra("content",jsonObject2.getString("content"));
						intent.putExtra("id", jsonObject2.getString("id"));
						intent.putExtra("accId", jsonObject2.getString("accId"));
						// indexPhoto is the flat index into data; the detail screen hands it back
						// and onActivityResult uses it to find the entry.
						intent.putExtra("indexPhoto", position * 2 + 1);
						intent.putExtra("showMore", true);
						intent.putExtra("praiseTimes", jsonObject2.getInteger("praiseTimes"));
						intent.putExtra("commentTimes", jsonObject2.getInteger("commentTimes"));
						// Request code 1 is the only one onActivityResult acts on.
						startActivityForResult(intent, 1);
					}
				});
				
				Glide.with(VideoFragmentOne.this).load(UrlConstants.DOWNLOAD_IMG + mastUrl2).centerCrop().placeholder(R.color.gainsboro).crossFade().into(holder.ivBabyPhoto2);
			}else{
				// Hidden when the last row holds a single entry, leaving only the left one.
				holder.frameLayout2.setVisibility(View.GONE);
			}
			holder.tvTitle.setText(jsonObject1.getString("content"));// 简介
			holder.tvPraisetimes.setText(jsonObject1.getInteger("praiseTimes") + "");// 点赞数
			String mastUrl1 = jsonObject1.getString("defaultImg");// 图片
			holder.ivBabyPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DailyBabyShowActivity.class);
					DiaryResource diaryResource = null;
					if (jsonObject1.containsKey("diaryResources") && jsonObject1.getJSONArray("diaryResources") != null) {
						diaryResource = new DiaryResource();
						diaryResource.setValue(jsonObject1.getJSONArray("diaryResources").toString());
					}
					intent.putExtra("resource", diaryResource);
					intent.putExtra("name",
							jsonObject1.getString("parentName"));
					intent.putExtra("img", jsonObject1.getString("parentImg"));
					intent.putExtra("day", dateFormat2.format(jsonObject1.getDate("day")));
					intent.putExtra("content",jsonObject1.getString("content"));
					intent.putExtra("accId", jsonObject1.getString("accId"));
					intent.putExtra("showMore", true);
					intent.putExtra("id", jsonObject1.getString("id"));
					// The left entry's flat index, even for every row.
					intent.putExtra("indexPhoto", position * 2);
					intent.putExtra("praiseTimes", jsonObject1.getInteger("praiseTimes"));
					intent.putExtra("commentTimes", jsonObject1.getInteger("commentTimes"));
					startActivityForResult(intent, 1);
				}
			});
			Glide.with(VideoFragmentOne.this).load(UrlConstants.DOWNLOAD_IMG + mastUrl1).centerCrop().placeholder(R.color.gainsboro).crossFade().into(holder.ivBabyPhoto);
			return convertView;
		}

		class Holder {
			TextView tvPraisetimes;
			TextView tvPraisetimes2;
			ImageView ivBabyPhoto;
			TextView tvTitle;
			FrameLayout frameLayout2;
			ImageView ivBabyPhoto2;
			TextView tvTitle2;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only results from the detail screen, request code 1, are handled.
		 if (requestCode == 1&&Activity.RESULT_OK==resultCode) {
			// Inside this method data is the result Intent; this.data is the entry list.
			Boolean isPraise = data.getBooleanExtra("isPraise", false);
			int indexPhoto = data.getIntExtra("indexPhoto", -1);
			if (isPraise) {
				// Raises the count of the entry at the returned index by one, for example 7 to 8,
				// and redraws without a new request.
				int praiseTimes = this.data.getJSONObject(indexPhoto).getInteger("praiseTimes");
				this.data.getJSONObject(indexPhoto).put("praiseTimes", praiseTimes + 1);
				bwAdpater.notifyDataSetChanged();
			}
		}
	}
}
