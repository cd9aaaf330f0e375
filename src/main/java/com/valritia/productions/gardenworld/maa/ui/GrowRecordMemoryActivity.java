/*
 * Fetches one child's activity photos for a term and scheme, groups them into pages and lets the
 * user open any photo for editing. initView reads the term and scheme extras and calls
 * getHttpResponse, which posts asynchronously. Every outcome is turned into a Message whose arg1
 * code mHandler dispatches on the thread that created it. On success, initData groups rows by page
 * name into listData; the outer adapter then builds one grid adapter per page. A photo tap records
 * both indexes and starts the edit screen with request code 100; onActivityResult patches that
 * entry and then reloads from the server.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长记录--活动瞬间
 */
public class GrowRecordMemoryActivity extends BaseActivity {

	private TextView tvTitle;
	private Button btnOk;
	private ListView listviewMemory;
	/**
	 * Each entry holds a page's "pagename" string and its photo maps under "ctrlandcontent"; it is
	 * rebuilt by initData and patched by onActivityResult.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();// 图片显示信息
	private ListviewAdapter adapter;

	private String termId;
	private String schemeId;
	/**
	 * Index of the tapped photo inside its page's grid, set together with selectPosition on each
	 * grid click and read back in onActivityResult.
	 */
	private int selectItemPosition;
	private int selectPosition;// 选中的外层列表项索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_record_memory);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		listviewMemory = (ListView) findViewById(R.id.listviewMemory);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// Both extras are sent as request parameters; a missing extra leaves the field null.
		termId = intent.getStringExtra("termId");
		schemeId = intent.getStringExtra("schemeId");
		tvTitle.setText("活动瞬间");
		// Decoded here and recycled in onDestroy.
		bpDefaultHead = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaulting);
		adapter = new ListviewAdapter();
		listviewMemory.setAdapter(adapter);
		// The request is started right after the adapter is attached, so the list stays empty
		// until mHandler gets code 3.
		getHttpResponse();
		// INVISIBLE hides the button but keeps its space in the layout.
		btnOk.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取活动瞬间数据
	 */
	public void getHttpResponse() {
		// With no network no request is sent; code 2 makes mHandler show a toast and close the
		// screen.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			// The child id "nkId" is sent Base64-encoded, while "childid" is sent as it is.
			params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
			params.add("termid", termId);
			params.add("childid", BaseApplication.currentChild.getId());
			params.add("schemeid", schemeId);
			params.add("tag", "hdsj");

			// Each callback only posts a Message, leaving list and toast work to mHandler.
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					JSONArray jsonArray = (JSONArray) data.getConcreteDataObject();
					// A null or empty array is treated the same as the server's no-data error:
					// code 1, which closes the screen.
					if (null == jsonArray || jsonArray.size() == 0) {// 没有图片等信息活动瞬间
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					} else {// 有活动瞬间信息
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = jsonArray;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(String errorCode, String errorMessage) {
					Message msg = new Message();
					// "E-6505" is taken as "no data" (code 1); any other error code becomes -1.
					// Both end with a toast and finish().
					if (errorCode.equals("E-6505"))
					{
						msg.arg1 = 1;
					} else {
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			});
			String url = "http://www.service.example:8091/rest/albumSchool/activity";
			// Returns at once; the result arrives later through responseHandler.
			HttpClientUtil.asyncPost(url, params, responseHandler);
		}
	}

	// 初始化图片和标注名称信息
	@SuppressWarnings("unchecked")
	private void initData(JSONArray jsonArray) {
		// Clearing first means each reload replaces every page rather than appending, which
		// onActivityResult relies on after an edit.
		listData.clear();// 编辑返回后重新加载，替换原有的行
		HashMap<String, Object> hashMap = null;
		List<HashMap<String, Object>> itemDataList = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			String pagename = jsonObject.get("pagename").toString();
			// Only the most recently created group is checked, so only consecutive rows with the
			// same page name merge. For pagenames A, A, B, A this builds three rows: A with 2
			// photos, B with 1, and A with 1.
			if (null != hashMap && hashMap.containsValue(pagename)) {
				itemMap.put("ctrlid", jsonObject.get("ctrlid").toString());
				itemMap.put("textctrlid", jsonObject.get("textctrlid").toString());
				itemMap.put("imgUrl", jsonObject.get("value").toString());
				itemMap.put("imgNote", jsonObject.get("textvalue").toString());
				itemMap.put("mainid", jsonObject.get("mainid").toString());
				itemMap.put("pageid", jsonObject.get("pageid").toString());
				itemDataList.add(itemMap);
			} else {
				// Each new group gets its own list, so the grid adapter built for a row keeps
				// pointing at that row's photos.
				itemDataList = new ArrayList<HashMap<String, Object>>();
				itemMap.put("ctrlid", jsonObject.get("ctrlid").toString());
				itemMap.put("textctrlid", jsonObject.get("textctrlid").toString());
				itemMap.put("imgUrl", jsonObject.get("value").toString());
				itemMap.put("imgNote", jsonObject.get("textvalue").toString());
				itemMap.put("mainid", jsonObject.get("mainid").toString());
				itemMap.put("pageid", jsonObject.get("pageid").toString());
				itemDataList.add(itemMap);
				hashMap = new HashMap<String, Object>();
				hashMap.put("ctrlandcontent", itemDataList);
				hashMap.put("pagename", jsonObject.get("pagename").toString());
				listData.add(hashMap);
			}
		}

		// An array with rows always adds at least one group, so the adapter is refreshed after
		// every successful load.
		if (listData.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	// 外层list适配器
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder2 holder;
			if (convertView == null) {
				convertView = View.inflate(GrowRecordMemoryActivity.this, R.layout.listview_grow_memory, null);
				holder = new ViewHolder2();
				holder.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName);
				holder.gridviewItemPhoto = (UnSlideGridView) convertView.findViewById(R.id.gridviewItemPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The row index is stored on the grid because views are recycled; the click listener
			// reads it back at click time instead of using a captured index.
			holder.gridviewItemPhoto.setTag(position);
			holder.txtItemName.setText(listData.get(position).get("pagename").toString());
			// Must be assigned before the GridviewAdapter is created, because its field
			// initializer copies this reference at construction. Later rows overwrite this field,
			// but not the copy.
			listItemData = (List<HashMap<String, Object>>) listData.get(position).get("ctrlandcontent");
			GridviewAdapter gridviewAdapter = new GridviewAdapter();
			holder.gridviewItemPhoto.setAdapter(gridviewAdapter);
			holder.gridviewItemPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int tagPosition = (Integer) holder.gridviewItemPhoto.getTag();
					selectPosition = tagPosition;
					selectItemPosition = position;
					List<HashMap<String, Object>> itemData = (List<HashMap<String, Object>>) listData.get(tagPosition).get("ctrlandcontent");
					Intent intent = new Intent(GrowRecordMemoryActivity.this, GrowRecordMemoryEditActivity.class);
					intent.putExtra("mainid", itemData.get(position).get("mainid").toString());
					intent.putExtra("pageid", itemData.get(position).get("pageid").toString());
					intent.putExtra("ctrlid", itemData.get(position).get("ctrlid").toString());
					intent.putExtra("imgNote", itemData.get(position).get("imgNote").toString());
					intent.putExtra("textctrlid", itemData.get(position).get("textctrlid").toString());
					intent.putExtra("imgUrl", itemData.get(position).get("imgUrl").toString());
					// Request code 100 is the only one onActivityResult handles; both selection
					// fields must already be set.
					startActivityForResult(intent, 100);
				}
			});
			return convertView;
		}
	}

	private class ViewHolder2 {
		TextView txtItemName;
		UnSlideGridView gridviewItemPhoto;
	}

	/**
	 * Hand-off slot filled by the outer getView just before each GridviewAdapter is created; it
	 * holds whichever page's list was bound last.
	 */
	private List<HashMap<String, Object>> listItemData = new ArrayList<HashMap<String, Object>>();// 图片显示信息(内层)

	// 内层list（gridview）适配器
	private class GridviewAdapter extends BaseAdapter {
		// 创建时所在行的图片（外层字段随后会被下一行覆盖）
		private final List<HashMap<String, Object>> listItemData = GrowRecordMemoryActivity.this.listItemData;

		@Override
		public int getCount() {
			return listItemData.size();
		}

		@Override
		public Object getItem(int position) {
			return listItemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(GrowRecordMemoryActivity.this, R.layout.gridview_item_grow_record_memory, null);
				holder = new ViewHolder();
				holder.imageItemPhoto = (ImageView) convertView.findViewById(R.id.imageItemPhoto);
				holder.txtItemNote = (TextView) convertView.findViewById(R.id.txtItemNote);
				holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEdit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The URL is UrlConstants.DOWNLOAD_IMG followed by the stored relative path. The
			// listener shows the default drawable while loading and on failure. On success it
			// shows the bitmap that ImageTool.toRoundCorner returns for the loaded image and 30.
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + listItemData.get(position).get("imgUrl").toString(), holder.imageItemPhoto, options, new ImageLoadingListener() {
				Bitmap imagePhotoBitmap = null;

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imagePhotoBitmap = BitmapFactory.decodeResource(GrowRecordMemoryActivity.this.getResources(), R.drawable.defaulting);
					holder.imageItemPhoto.setImageBitmap(imagePhotoBitmap);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imagePhotoBitmap = BitmapFactory.decodeResource(GrowRecordMemoryActivity.this.getResources(), R.drawable.defaulting);
					holder.imageItemPhoto.setImageBitmap(imagePhotoBitmap);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.imageItemPhoto.setImageBitmap(ImageTool.toRoundCorner(loadedImage, 30));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
			// The note text is set right away, without waiting for the image.
			holder.txtItemNote.setText(listItemData.get(position).get("imgNote").toString());
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imageItemPhoto;
		TextView txtItemNote;
		ImageView imgEdit;
	}

	// 编辑内容返回处理
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or cancelled edits, are ignored.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The new map uses the same six keys as initData, so the grid adapter can read it
			// unchanged.
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("ctrlid", data.getStringExtra("ctrlid").toString());
			itemMap.put("textctrlid", data.getStringExtra("textctrlid").toString());
			itemMap.put("imgUrl", data.getStringExtra("imgUrl").toString());
			itemMap.put("imgNote", data.getStringExtra("imgNote").toString());
			itemMap.put("mainid", data.getStringExtra("mainid").toString());
			itemMap.put("pageid", data.getStringExtra("pageid").toString());
			// A fresh list is filled from the page's current photos and then changed. A fresh page
			// map replaces the old one, so the selected page and its photo list are both new
			// objects.
			List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
			if (listData.size() > 0) {
				// The loop only acts when i equals selectPosition. If the list shrank since the
				// tap, no entry matches and nothing is patched. For example, selectPosition 1 and
				// selectItemPosition 2 replace the third photo of the second page.
				for (int i = 0; i < listData.size(); i++) {
					if (i == selectPosition) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						itemList.addAll((List<HashMap<String, Object>>) listData.get(i).get("ctrlandcontent"));
						itemList.set(selectItemPosition, itemMap);
						hashMap.put("ctrlandcontent", itemList);
						hashMap.put("pagename", listData.get(i).get("pagename").toString());
						listData.set(selectPosition, hashMap);
					}
				}

				// The edited entry is shown at once; the reload that follows clears listData
				// through initData and puts in the server's data.
				adapter.notifyDataSetChanged();
				getHttpResponse();
			} else {
				getHttpResponse();
			}
		}
	}

	private Bitmap bpDefaultHead;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips a bitmap that is null or already recycled; setting the field to null stops it from
		// being used again.
		if (bpDefaultHead != null && !bpDefaultHead.isRecycled()) {
			bpDefaultHead.recycle();
			bpDefaultHead = null;
		}
	}

	/**
	 * A Handler built with no Looper argument uses the creating thread's looper, so handleMessage
	 * runs on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 3 loads data, -1 is a request error, 1 means no data, 2 means no network.
			// Every code except 3 ends the activity, and unknown codes do nothing.
			switch (msg.arg1) {
			case 3: // 获取数据成功
				JSONArray jsonArray = (JSONArray) msg.obj;
				initData(jsonArray);
				break;
			case -1: // 请求错误
				CommonTools.showShortToast(GrowRecordMemoryActivity.this, "请求错误，请重试");
				finish();
				break;
			case 1:// 无返回数据
				CommonTools.showShortToast(GrowRecordMemoryActivity.this, "无返回数据");
				finish();
				break;
			case 2:// 网络不可用
				CommonTools.showShortToast(GrowRecordMemoryActivity.this, "网络不可用，请检查网络");
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void onBackBtn(View v) {
		this.finish();
	}
}
