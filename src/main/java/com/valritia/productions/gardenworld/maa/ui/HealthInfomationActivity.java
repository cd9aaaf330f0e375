/*
 * Shows one category's articles in a list that supports pull-to-refresh and load-more. The header
 * comes from Intent extras, and pages of articles are fetched by posting the category id, page
 * index, page size and tag to a remote query. Five parallel lists hold the rows index by index,
 * and the inner adapter shares them by reference, so every change must touch all five in step and
 * then notify the adapter. getInformation is the single fetch path, and its direction argument
 * decides how a response is merged into the lists. mapFlag remembers the ids already listed so
 * that refresh and load-more can skip duplicates.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfomationActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private TextView tvTitle;
	private ImageView imageviewCate;
	private TextView textCatename;
	private TextView textCatenote;

	/**
	 * These five lists are parallel: index i in each describes the same row, so they must be
	 * changed together and keep equal sizes.
	 */
	private List<String> imgs = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private List<String> updateTimes = new ArrayList<String>();
	private List<Integer> readnums = new ArrayList<Integer>();

	/**
	 * Holds every id ever inserted into the lists, so refresh and load-more can drop rows already
	 * shown. Entries are only added.
	 */
	private Map<String, Boolean> mapFlag = new HashMap<String, Boolean>();

	private ListInformationAdapter listAdapter;
	
	/**
	 * Tip texts passed to getInformation. A tip is shown on failure or an empty page, and on
	 * refresh also when every returned id is already listed.
	 */
	private final String TIP_NOT_FOUND = "满足条件的结果不存在";
	private final String TIP_ALREADY_NEWEST = "已经是最新数据";
	private final String TIP_ALREADY_LAST = "已经到达最底部";
	/**
	 * Sits between the image download base and the header image name, giving base + this + img +
	 * ".png".
	 */
	private final String URL = "client/maa/information/";

	private String cateID;
	private String cateName;
	private String cateNote;
	
	private String img;
	
	/**
	 * Zero-based index of the last page requested by the first load or by load-more. Refresh
	 * always asks for page 0 and leaves this unchanged.
	 */
	private int startPage = 0;
	private int count = 10;

	/**
	 * Read from the Intent in initView, sent with every list request, and passed on to the content
	 * screen.
	 */
	private String tag;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthinfomation);

		findViewById();
		initView();
	}

	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		imageviewCate = (ImageView) findViewById(R.id.img_cate);
		textCatename = (TextView) findViewById(R.id.cate_name);
		textCatenote = (TextView) findViewById(R.id.cate_desc);
		listView = (XListView) findViewById(R.id.list_consult);
		Intent intent = getIntent();
		// The category fields come from the launching screen and fill the header before any
		// network call is made.
		cateID = intent.getStringExtra("cateID").toString();
		cateName = intent.getStringExtra("cateName").toString();
		cateNote = intent.getStringExtra("cateNote").toString();
		img = intent.getStringExtra("img").toString();
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+URL+img+".png",imageviewCate,options);
		textCatename.setText(cateName);
		textCatenote.setText(cateNote);

		// The adapter gets the activity's own lists, not copies, so rows merged in getInformation
		// appear once notifyDataSetChanged runs.
		listAdapter = new ListInformationAdapter(this, imgs, ids, titles, updateTimes, readnums);

		listView.setAdapter(listAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Image loading keeps running during a normal scroll but is paused during a fling
		// (pauseOnScroll false, pauseOnFling true).
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HealthInfomationActivity.this, HealthInfomationContentActivity.class);
				// The clicked position is shifted down by one before it is sent as a string, so a
				// tap at position 1 sends "0".
				intent.putExtra("startpage", position-1 + "");
				intent.putExtra("tag", tag);
				intent.putExtra("cate_id",cateID);
				intent.putExtra("type", "0");
				intent.putExtra("title", "");
				intent.putExtra("labelIds", "");
				startActivity(intent);
			}
		});
	}

	protected void initView() {
		// equals is called on the tag, so the extra must be present. Only "yezs" and "bbsw" set a
		// title; any other tag leaves the layout's title unchanged.
		tag = getIntent().getStringExtra("tag");
		if(tag.equals("yezs")){
			tvTitle.setText("育儿知识");
		}else if(tag.equals("bbsw")){
			tvTitle.setText("宝宝识物");
		}
		// The first load asks for page 0 with 10 rows, using direction 0.
		getInformation(cateID, startPage + "", count + "", 0, TIP_NOT_FOUND);
	}

	/**
	 * dirction selects the merge: -1 prepends unseen rows after a refresh, 0 appends the first
	 * page, and 1 appends unseen rows after a load-more. tip is the toast text used for empty or
	 * failed results.
	 */
	private void getInformation(String cate_id, String start_page, String count, final int dirction,
			final String tip) {

		LoadDatahandler datahandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			public void onSuccess(PssGenericResponse data) {
				if (data != null && data.getConcreteDataObject() != null) {

					// The raw data content is parsed with fastjson, and its "content" entry must
					// be a list of row maps.
					Map<String, Object> temMapContent = (Map<String, Object>) JSON.parse(data.getDataContent());
					List<Map<String, Object>> dataObj = (List<Map<String, Object>>) temMapContent.get("content");
					if (dataObj.size() > 0) {
						List<String> imgs_ = new ArrayList<String>();
						List<String> ids_ = new ArrayList<String>();
						List<String> titles_ = new ArrayList<String>();
						List<String> updateTimes_ = new ArrayList<String>();
						List<Integer> readnums_ = new ArrayList<Integer>();
						switch (dirction) {
						// Refresh collects the unseen rows into temporary lists in server order,
						// then inserts the whole batch at the front. For example, a list of ids
						// [5,4] and a response of [7,6,5] becomes [7,6,5,4].
						case -1:
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap, "id");
								if (!mapFlag.containsKey(id)) {
									mapFlag.put(id, true);
									ids_.add(id);
									imgs_.add(CommonTools.getStringByMap(tempMap, "img"));
									titles_.add(CommonTools.getStringByMap(tempMap, "title"));
									updateTimes_.add(CommonTools.getStringByMap(tempMap, "updateTime"));
									readnums_.add(CommonTools.getIntegerByMap(tempMap, "readnum"));
								}
							}
							// If nothing was new, the list is left as it is and the tip is shown
							// instead.
							if (ids_.size() > 0) {
								ids.addAll(0, ids_);
								imgs.addAll(0,  imgs_);
								titles.addAll(0, titles_);
								updateTimes.addAll(0, updateTimes_);
								readnums.addAll(0, readnums_);
								listAdapter.notifyDataSetChanged();
							} else {
								CommonTools.showShortToast(HealthInfomationActivity.this, tip);
							}

							// Runs in both branches, so the refresh indicator always stops after a
							// non-empty response.
							listView.stopRefresh();
							break;
						// The first page is appended without checking mapFlag, but each id is
						// recorded so that later refreshes and load-mores skip it.
						case 0:
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap, "id");
								mapFlag.put(id, true);
								imgs.add(CommonTools.getStringByMap(tempMap, "img"));
								ids.add(id);
								titles.add(CommonTools.getStringByMap(tempMap, "title"));
								updateTimes.add(CommonTools.getStringByMap(tempMap, "updateTime"));
								readnums.add(CommonTools.getIntegerByMap(tempMap, "readnum"));
							}
							listAdapter.notifyDataSetChanged();

							break;
						// Load-more appends only unseen ids. Rows that a refresh already pulled to
						// the top are not added a second time.
						case 1:
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap, "id");
								if (!mapFlag.containsKey(id)) {
									mapFlag.put(id, true);
									ids.add(id);
									imgs.add(CommonTools.getStringByMap(tempMap, "img"));
									titles.add(CommonTools.getStringByMap(tempMap, "title"));
									updateTimes.add(CommonTools.getStringByMap(tempMap, "updateTime"));
									readnums.add(CommonTools.getIntegerByMap(tempMap, "readnum"));
								}
							}
							listAdapter.notifyDataSetChanged();
							listView.stopLoadMore();
							break;
						}

					} else {
						// For an empty page, both indicators are stopped, because the callback
						// cannot tell which gesture started this request.
						listView.stopLoadMore();
						listView.stopRefresh();
						CommonTools.showShortToast(HealthInfomationActivity.this, tip);
					}
				}
			}

			// Undoes the increment made in onLoadMore, so the next load-more asks for the same
			// page again. For example, startPage goes 1 → 2, the request fails, and it returns to
			// 1.
			public void onFailure(String error, String message) {
				if (dirction == 1) {
					startPage -= 1;
				}
				listView.stopLoadMore();
				listView.stopRefresh();
				CommonTools.showShortToast(HealthInfomationActivity.this, tip);
			}
		};

		// Every parameter is sent as a string: session id, category id, page index, page size and
		// tag.
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("cate_id", cate_id);
		params.add("startpage", start_page);
		params.add("count", count);
		params.add("tag", tag);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost("http://www.api-service.example:8091/rest/infomation/query/infomationlist2", params,
				responseHandler);
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killTopActivity();
	}

	/**
	 * Builds one row per index of the shared parallel lists. The row count is taken from the image
	 * list.
	 */
	public class ListInformationAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private String resourceUrl = UrlConstants.DOWNLOAD_IMG;
		private int resource = R.layout.list_item_infomation;
		private List<String> imgs;
		private List<String> ids;
		private List<String> titles;
		private List<String> updateTimes;
		private List<Integer> readnums;
		private Context context;

		public ListInformationAdapter(Context context, List<String> imgs, List<String> ids, List<String> titles,
				List<String> updateTimes_, List<Integer> readnums_) {
			this.imgs = imgs;
			this.ids = ids;
			this.titles = titles;
			this.context = context;
			this.updateTimes = updateTimes_;
			this.readnums = readnums_;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds a new map on each call with id, title, updateTime and readnum. The image name
			// is not included.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", ids.get(position));
			map.put("title", titles.get(position));
			map.put("updateTime", updateTimes.get(position));
			map.put("readnum", readnums.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(context);
			// The new holder is replaced by the one stored on the view when a row view is
			// recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img_consult);
				holder.title = (TextView) convertView.findViewById(R.id.topic_name);
				holder.date = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvreadnum = (TextView) convertView.findViewById(R.id.tvreadnum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The date is shown only when the update time is non-empty, and only its first ten
			// characters are used. A yyyy-MM-dd HH:mm:ss value therefore shows just the date part.
			String strDate = updateTimes.get(position);
			if (!StringUtils.isEmpty(strDate)) {
				holder.date.setText(strDate.substring(0, 10));
			}
			holder.tvreadnum.setText(String.valueOf(readnums.get(position)) + "阅读");
			holder.title.setText(titles.get(position));
			// The placeholder is set first, so a recycled row does not keep the previous row's
			// picture. Rows with an empty image name keep the placeholder.
			holder.img.setImageResource(R.drawable.oneday_dailyother);
			if (!imgs.get(position).equals("")) {
				final ImageView imageView = holder.img;
				// The row image URL is the download base plus the image name, with no extension
				// added, unlike the header image.
				String imgurl = resourceUrl + imgs.get(position);
				ImageLoader.getInstance().displayImage(imgurl, imageView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUrl, View arg1) {

					}

					@Override
					public void onLoadingComplete(String imageUrl, View arg1, Bitmap bitmap) {
						// Only completion is handled: the bitmap is set on the captured row image.
						// The other callbacks do nothing.
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUrl, View arg1) {

					}

					@Override
					public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {

					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Caches the four child views of a row, stored as the row view's tag.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView tvreadnum;
	}

	/**
	 * Refresh always requests page 0 with direction -1 and leaves startPage where it is.
	 */
	public void onRefresh() {
		listView.setRefreshTime("刚刚");
		getInformation(cateID, 0 + "", count + "", -1, TIP_ALREADY_NEWEST);
	}

	
	/**
	 * The page index is advanced before the request is sent; onFailure moves it back if the
	 * request fails.
	 */
	public void onLoadMore() {
		startPage += 1;
		getInformation(cateID, startPage + "", count + "", 1, TIP_ALREADY_LAST);
	}
}
