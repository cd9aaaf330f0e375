/*
 * Shows the current child's photos as a paged list in which each row is one date with a grid of
 * that date's photos, loaded by an HTTP POST. initView requests page 0, and both request callbacks
 * turn the outcome into a Message whose arg1 is a result code for mHandler. On code 3 the handler
 * calls initData, which groups the records into rows in listData. ListviewAdapter then draws each
 * row as a date label plus a grid backed by a GridviewAdapter. Pull-to-refresh and a successful
 * return from the add screen restart at page 0, load-more moves to the next page, and flag blocks
 * a new refresh or load-more while a request is running.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class GrowRecordPhotoActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tvTitle;
	private XListView listviewPhoto;
	private LinearLayout layNewmail;

	private ListviewAdapter adapter;
	private Bitmap bpDefaultHead;
	/**
	 * Each entry is one row map with "date" and "photos", where "photos" is a list of maps keyed
	 * "photo"; rows from later pages are appended, and refresh or a new upload clears the list.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Overwritten in getView with the row being drawn; each GridviewAdapter keeps its own
	 * reference to its row's list.
	 */
	private List<HashMap<String, Object>> listPhotoData = new ArrayList<HashMap<String, Object>>();
	/**
	 * True from the moment a request is posted until either callback runs; refresh and load-more
	 * do nothing while it is true.
	 */
	private boolean flag;
	private String datecount = "1";
	/**
	 * Zero-based page index. Load-more increments it, refresh and a new upload reset it to 0, and
	 * the handler steps it back when a page brings no data, e.g. 2 becomes 3 on load-more, then
	 * returns to 2 on an empty page.
	 */
	private int pagenum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_record_photo);

		findViewById();// 找View
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listviewPhoto = (XListView) findViewById(R.id.listviewPhoto);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
	}

	@Override
	protected void initView() {
		tvTitle.setText("成长相册");

		bpDefaultHead = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.defaulting);

		// The request is only posted here, and initData, which calls adapter.notifyDataSetChanged,
		// runs later when mHandler processes the response.
		getHttpResponse(pagenum + "");

		adapter = new ListviewAdapter();
		listviewPhoto.setAdapter(adapter);
		listviewPhoto.setXListViewListener(this);
		listviewPhoto.setPullLoadEnable(true);
		listviewPhoto.setPullRefreshEnable(true);

		layNewmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GrowRecordPhotoActivity.this,
						GrowRecordPhotoAddActivity.class);
				// Request code 100 is the one onActivityResult checks to reload the list.
				startActivityForResult(intent, 100);
			}
		});
	}

	// 访问网络获取数据===========================================================
	public void getHttpResponse(String pagenum) {
		// 判斷是否有网络
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// Code 2 reaches the handler's default branch, so no toast is shown, but pagenum is
			// still stepped back if above 0; onLoad ends the pull indicators.
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
			onLoad();
		} else {
			// Set before the request goes out so overlapping pull gestures cannot send a second
			// request.
			flag = true;
			// 实例化Params,用来存放请求参数
			RequestParams params = new RequestParams();
			// Needs BaseApplication.currentChild to be set; ouid carries the Base64 form of its
			// NkId.
			params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
			params.add("datecount", datecount);
			params.add("pagenum", pagenum);
			params.add("stuid", BaseApplication.currentChild.getId());

			LoadDatahandler handler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					// Clearing flag and stopping the indicators happen before the result reaches
					// the handler, so a new pull is allowed at once.
					flag = false;
					onLoad();

					// A null or empty page becomes code 1 (a "no data" toast and a pagenum
					// rollback), and a page with records becomes code 3 with the array in msg.obj.
					JSONArray jsonArray = (JSONArray) data.getConcreteDataObject();
					if (jsonArray == null || jsonArray.size() == 0) {
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = jsonArray;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(String error, String message) {
					flag = false;
					onLoad();

					Message msg = new Message();
					// Error E-6505 is treated the same as an empty page (code 1); any other error
					// becomes code -1 with a retry toast, and both roll back pagenum.
					if (error.equals("E-6505")) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			};

			// 实例化GenericResponseHandler对象,用于回调函数的执行
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, handler);

			// 调用HttpClientUtil向WebServer发送请求
			HttpClientUtil.asyncPost("http://server.example:8091/rest/albumSchool/contentimg", params, responseHandler);
		}
	};

	// 按日期把照片分组
	private void initData(JSONArray jsonArray) {

		// map is the row opened most recently in this call and starts as null, so the first record
		// of every page opens a new row. Only neighbouring records with the same crdate are
		// merged: dates A, A, B give two rows, while A, B, A give three.
		HashMap<String, Object> map = null;
		HashMap<String, Object> photoMap;
		List<HashMap<String, Object>> datePhotoList = null;

		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);

			photoMap = new HashMap<String, Object>();

			String date = jsonObject.get("crdate").toString();

			if (map != null && map.get("date").equals(date)) {
				photoMap.put("photo", jsonObject.get("img").toString());
				datePhotoList.add(photoMap);
			} else {
				datePhotoList = new ArrayList<HashMap<String, Object>>();

				photoMap.put("photo", jsonObject.get("img").toString());
				datePhotoList.add(photoMap);

				map = new HashMap<String, Object>();
				map.put("date", jsonObject.get("crdate"));
				map.put("photos", datePhotoList);

				listData.add(map);
			}
		}

		// The adapter is only told to redraw when at least one row exists.
		if (listData.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// Existing rows are cleared first so the reload from page 0 does not append copies
				// of them.
				if (listData.size() > 0) {
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				pagenum = 0;
				getHttpResponse(pagenum + "");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the default bitmap decoded in initView.
		if (bpDefaultHead != null && !bpDefaultHead.isRecycled()) {
			bpDefaultHead.recycle();
			bpDefaultHead = null;
		}
	}

	@Override
	public void onRefresh() {
		// The shown rows are emptied before the reload so that page 0 replaces them instead of
		// being appended.
		if (listData.size() > 0) {
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		// A reload starts only when no request is in flight.
		if (!flag) {
			pagenum = 0;
			getHttpResponse(pagenum + "");
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		if (!flag) {
			// The page number advances before the request, and the handler undoes this when the
			// page comes back empty or fails.
			pagenum++;
			getHttpResponse(pagenum + "");
		}
	}

	/**
	 * Called when there is no network and in both request callbacks, so the pull-to-refresh and
	 * load-more animations always end.
	 */
	private void onLoad() {
		listviewPhoto.stopRefresh();
		listviewPhoto.stopLoadMore();
		listviewPhoto.setRefreshTime("刚刚");
	}
	
	public void onBackBtn(View v) {
		finish();
	}

	// ===listview===
	private class ListviewAdapter extends BaseAdapter {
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
			ViewHolder2 holder = null;
			if (convertView == null) {
				convertView = View.inflate(GrowRecordPhotoActivity.this, R.layout.listview_growphoto, null);
				holder = new ViewHolder2();
				holder.txtPhotoDate = (TextView) convertView.findViewById(R.id.txtPhotoDate);
				holder.gridviewPhoto = (UnSlideGridView) convertView.findViewById(R.id.gridviewPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			holder.txtPhotoDate.setText(listData.get(position).get("date").toString());
			// Each row shows its date and gets a new GridviewAdapter over its own photo list, even
			// when convertView is reused.
			listPhotoData = (List<HashMap<String, Object>>) listData.get(position).get("photos");
			GridviewAdapter adapter = new GridviewAdapter(listPhotoData);
			holder.gridviewPhoto.setAdapter(adapter);

			return convertView;
		}

	}

	private class ViewHolder2 {
		TextView txtPhotoDate;
		UnSlideGridView gridviewPhoto;
	}

	// ===gridview===
	private class GridviewAdapter extends BaseAdapter {

		// 本行（同一日期）的照片
		private final List<HashMap<String, Object>> photoList;

		GridviewAdapter(List<HashMap<String, Object>> photoList) {
			this.photoList = photoList;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(GrowRecordPhotoActivity.this, R.layout.gridview_item_grow_record_photo,
						null);
				holder = new ViewHolder();
				holder.imagePhoto = (ImageView) convertView.findViewById(R.id.imagePhoto);

				// Each cell is a square with side width / 3.1, so about three fit across a row;
				// with width 720 the side is 232 pixels.
				LinearLayout.LayoutParams paramsItemImg = new LinearLayout.LayoutParams((int) (width / 3.1), (int) (width / 3.1));
				holder.imagePhoto.setLayoutParams(paramsItemImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image URL is UrlConstants.DOWNLOAD_IMG followed by the record's "photo" value.
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + photoList.get(position).get("photo").toString(), 
					holder.imagePhoto, options, new ImageLoadingListener() {

				Bitmap imagePhotoBitmap = null;

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// The placeholder is decoded and shown with corners rounded by 30, and the
					// decoded bitmap is recycled after the rounded result has been handed to the
					// view; onLoadingFailed repeats the same steps.
					imagePhotoBitmap = BitmapFactory.decodeResource(GrowRecordPhotoActivity.this.getResources(),
							R.drawable.defaulting);
					holder.imagePhoto.setImageBitmap(ImageTool.toRoundCorner(imagePhotoBitmap, 30));
					if (imagePhotoBitmap != null && !imagePhotoBitmap.isRecycled()) {
						imagePhotoBitmap.recycle();
						imagePhotoBitmap = null;
					}
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					imagePhotoBitmap = BitmapFactory.decodeResource(GrowRecordPhotoActivity.this.getResources(),
							R.drawable.defaulting);
					holder.imagePhoto.setImageBitmap(ImageTool.toRoundCorner(imagePhotoBitmap, 30));
					if (imagePhotoBitmap != null && !imagePhotoBitmap.isRecycled()) {
						imagePhotoBitmap.recycle();
						imagePhotoBitmap = null;
					}
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// The loaded bitmap is rounded with the same radius of 30 as the placeholder.
					holder.imagePhoto.setImageBitmap(ImageTool.toRoundCorner(arg2, 30));
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});

			holder.imagePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the viewer at the tapped index with the URLs of this row only, so
					// browsing stays within one date.
					Intent intent01 = new Intent(GrowRecordPhotoActivity.this, ShowImageViewOne.class);
					intent01.putExtra("index", position);

					Bundle bundle = new Bundle();
					ArrayList<String> lsUrl = new ArrayList<String>();
					try {
						for (int i = 0; i < photoList.size(); i++) {
							lsUrl.add(UrlConstants.DOWNLOAD_IMG + photoList.get(i).get("photo").toString());
						}
						bundle.putStringArrayList("lsUrl", lsUrl);
						intent01.putExtras(bundle);
						startActivity(intent01);
					} catch (IndexOutOfBoundsException ioob) {
						CommonTools.showShortToast(GrowRecordPhotoActivity.this, "图片加载错误001，请刷新");
					} catch (NullPointerException npe) {
						CommonTools.showShortToast(GrowRecordPhotoActivity.this, "图片加载错误002，请刷新");
					}
				}
			});

			return convertView;
		}

	}

	private class ViewHolder {
		ImageView imagePhoto;
	}

	// Handler处理请求后的结果===========================================================
	public static String image_path;
	/**
	 * Runs on the thread that created the activity. Code 3 adds rows, 1 and -1 show toasts, and 2
	 * falls to default. Every code except 3 steps pagenum back by one when it is above 0, which
	 * undoes load-more's increment; page 0 stays at 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != 3 && pagenum > 0) {
				pagenum--;
			}
			switch (msg.arg1) {
			case 3: {
				JSONArray jsonArray = (JSONArray) msg.obj;
				initData(jsonArray);
			}
				break;

			case -1:
				CommonTools.showShortToast(GrowRecordPhotoActivity.this, "请求错误，请重试");
				break;

			case 1:
				CommonTools.showShortToast(GrowRecordPhotoActivity.this, "无返回数据");
				break;

			default:
				break;
			}
		};
	};

}
