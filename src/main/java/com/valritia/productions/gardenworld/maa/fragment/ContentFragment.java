/*
 * Shows a paged list of comments for one live video. The id and session passed to getInstance
 * travel through the fragment arguments into onCreateView, and onViewCreated then builds the list
 * and fetches the first page. Pull-to-refresh replaces the adapter data with page 0, while pulling
 * up appends the page held in pageCount and then advances it. Both requests post to the same
 * endpoint with ten items per page and stop the matching list animation on success or failure.
 * Each row shows a round avatar, the sender name, a formatted send time and the text.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoListDetilInfo;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 直播评论界面
 */
public class ContentFragment extends Fragment implements
		XListView.IXListViewListener {
	private View view;
	private XListView listview;
	private String infoid;
	private CommonAdapter<LiveVideoListDetilInfo> adapter;
	private List<LiveVideoListDetilInfo> datas;
	private String sessionId;
	/**
	 * Next page to request on load-more; it is reset to 1 after each refresh because the refresh
	 * itself fetched page 0.
	 */
	private int pageCount = 1;

	/**
	 * Factory that stores both values as arguments, which onCreateView reads back; create
	 * instances through it so those reads find their values.
	 */
	public static ContentFragment getInstance(String infoid, String sessionId) {
		ContentFragment fragment = new ContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("infoid", infoid);
		bundle.putString("sessionId", sessionId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		infoid = bundle.getString("infoid");
		sessionId = bundle.getString("sessionId");

		view = inflater.inflate(R.layout.fragment_content, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initview must run before the fetch because the response callbacks use listview and
		// adapter.
		initview();

		getLiveVideoListonRefresh(infoid, sessionId);
	}

	public void initview() {

		listview = (XListView) view.findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));
		// The adapter starts on this empty list; a refresh later swaps in the parsed list through
		// setDatas.
		datas = new ArrayList<LiveVideoListDetilInfo>();
		adapter = new CommonAdapter<LiveVideoListDetilInfo>(getActivity(),
				datas, R.layout.item_livevideolistdetail) {
			@Override
			public void convert(ViewHolder holder, LiveVideoListDetilInfo t) {

				ImageView imageview = (ImageView) holder.getView(R.id.image);
				Glide.with(context)
						.load(UrlConstants.DOWNLOAD_IMG + t.getSenderimg())
						.placeholder(R.drawable.name).crossFade()
						.transform(new GlideCircleTransform(context))
						.into(imageview);

				holder.setText(R.id.name, t.getSendername());

				// The send time arrives as a string of epoch milliseconds; a non-numeric value
				// makes parseLong throw.
				holder.setText(R.id.sendtime,
						paserTime((Long.parseLong(t.getSendertime()))));
				holder.setText(R.id.content, t.getContent());
			}
		};
		listview.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		getLiveVideoListonRefresh(infoid, sessionId);

	}

	@Override
	public void onLoadMore() {
		getLiveVideoListonLoad(infoid, sessionId);

	}

	/**
	 * 下拉刷新数据接口
	 */
	public void getLiveVideoListonRefresh(String infoid, String sessionId) {

		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {

				// Replaces the whole list with the parsed page, so a refresh drops any pages
				// loaded earlier.
				datas = JSONArray.parseArray(data.getDataContent(),
						LiveVideoListDetilInfo.class);

				adapter.setDatas(datas);
				pageCount = 1;
				listview.stopRefresh();

			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(getActivity(), message);
				listview.stopRefresh();
			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("infoid", infoid);
		// A refresh always asks for page 0 with ten entries.
		params.add("startpage", "0");
		params.add("count", "10");

		GenericResponseHandler rs = new GenericResponseHandler(getActivity(),
				handle, true);
		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/livevideo/query/comment", params,
				rs);
	}

	/**
	 * 上拉加载更多数据接口
	 */

	public void getLiveVideoListonLoad(String infoid, String sessionId) {

		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {

				// Copies the parsed page into a new list before appending it to the adapter.
				List<LiveVideoListDetilInfo> newdatas = new ArrayList<LiveVideoListDetilInfo>(
						JSONArray.parseArray(data.getDataContent(),
								LiveVideoListDetilInfo.class));
				adapter.addDatas(newdatas);
				// Advances only on success, so a failed load-more retries the same page next time.
				pageCount++;
				listview.stopLoadMore();

			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(getActivity(), message);
				listview.stopLoadMore();
			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("infoid", infoid);
		// Example: after a refresh pageCount is 1, so the first load-more sends startpage 1 and,
		// if it succeeds, the next one sends 2.
		params.add("startpage", pageCount + "");
		params.add("count", "10");

		GenericResponseHandler rs = new GenericResponseHandler(getActivity(),
				handle, true);
		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/livevideo/query/comment", params,
				rs);

	}

	/**
	 * Formats milliseconds as year-month-day hours:minutes:seconds in the device's default time
	 * zone, going through a GregorianCalendar, and also prints the result.
	 */
	public String paserTime(Long time) {

		Date date = new Date(time);

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeText = format.format(gc.getTime());

		System.out.println(timeText);

		return timeText;

	}

}
