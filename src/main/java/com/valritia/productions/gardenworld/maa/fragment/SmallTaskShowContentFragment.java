/*
 * Shows a paged list of comments for one item identified by infoid, loaded from the server ten at
 * a time. getInstance puts infoid and the session id into the fragment arguments, onCreateView
 * reads them back, and onViewCreated builds the list and then runs the first refresh.
 * Pull-to-refresh reloads page 0 and replaces the data, while pull-up loads the page held in
 * pageCount and appends it. Each row shows the sender's round avatar, name, formatted send time
 * and text.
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
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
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

public class SmallTaskShowContentFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView listview;
	private CommonAdapter<SmallTaskShowNewEntity> adapter;
	private List<SmallTaskShowNewEntity> datas;
	/**
	 * Next page to request on load-more; refresh resets it to 1 because page 0 has just been
	 * loaded.
	 */
	private int pageCount = 1;
	private String infoid;
	private String sessionId;
	/**
	 * The framework keeps arguments across recreation, so onCreateView refills the fields from
	 * them rather than having them set directly.
	 */
	public static SmallTaskShowContentFragment getInstance(String infoid, String sessionId){
		SmallTaskShowContentFragment fragment = new SmallTaskShowContentFragment();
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
		// Inflated with no parent, so the root element's layout params from the XML are not
		// applied.
		view = inflater.inflate(R.layout.fragment_content, null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		getLiveVideoListonRefresh(infoid, sessionId);
	}
	public void initView(){
			listview = (XListView) view.findViewById(R.id.listview);
		listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // Both flags are false, so image loading continues while scrolling and flinging.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        datas = new ArrayList<SmallTaskShowNewEntity>();
        adapter = new CommonAdapter<SmallTaskShowNewEntity>(getActivity(), datas, R.layout.item_smalltaskshow_videocontent) {

			@Override
			public void convert(ViewHolder holder, SmallTaskShowNewEntity t) {
				ImageView imageview = (ImageView) holder
						.getView(R.id.smallImage);
				// The avatar url is the download prefix plus the sender's image path, cropped to a
				// circle, with a placeholder shown while it loads.
				Glide.with(context)
						.load(UrlConstants.DOWNLOAD_IMG
								+ t.getSenderimg())
						.placeholder(R.drawable.name).crossFade()
						.transform(new GlideCircleTransform(context))
						.into(imageview);
				holder.setText(R.id.smallTVName, t.getSendername());
				// sendertime must be a numeric millisecond string; parseLong throws on anything
				// else.
				holder.setText(R.id.smallSendTimer,paserTime(Long.parseLong(t.getSendertime())));
				holder.setText(R.id.smallContent, t.getContent());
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
	 * 刷新获取网络列表数据
	 * @param sessionId
	 */
	public void getLiveVideoListonRefresh(String infoid,String sessionId) {
		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
					// Replaces the whole list, then pageCount becomes 1 so the next load asks for
					// page 1.
					datas = JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class);
					adapter.setDatas(datas);
					pageCount = 1;
					listview.stopRefresh();
			}

			@Override
			public void onFailure(String error, String message) {
				// On failure the server message is toasted and the refresh indicator is stopped so
				// the list does not stay in the refreshing state.
				CommonTools.showShortToast(getActivity(), message);
				listview.stopRefresh();
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("infoid", infoid);
		// Refresh always asks for page 0 with ten items.
		params.add("startpage", "0");
		params.add("count", "10");

		GenericResponseHandler rs = new GenericResponseHandler(
				getActivity(), handle, true);

		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/videotape/query/commentdetail", params, rs);
	}
	
	/**
	 * 每次加载十条数据
	 * @param sessionId
	 */
	public void getLiveVideoListonLoad(String infoid,String sessionId) {
		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
					// Appends after the current rows; after a refresh, a load sends startpage 1
					// and pageCount becomes 2, so the next load sends 2.
					List<SmallTaskShowNewEntity> newdatas = new ArrayList<SmallTaskShowNewEntity>(JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class));
					adapter.addDatas(newdatas);;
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
		params.add("startpage", pageCount+"");
		params.add("count", "10");
		GenericResponseHandler rs = new GenericResponseHandler(
				getActivity(), handle, true);

		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/videotape/query/commentdetail", params, rs);
	}
	/**
	 * 把获得的毫秒时间转化为yyyy-MM-dd HH:mm:ss格式
	 * @param time
	 * @return 格式化后的时间字符串
	 */
	public String paserTime(Long time){
		
		// Formats in the device's default time zone, so 0 gives 1970-01-01 00:00:00 only where
		// that zone is UTC; the result is also printed to standard output.
		Date dat = new Date();
		dat.setTime(time);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sb = format.format(gc.getTime());
		System.out.println(sb);
		return sb;
		
	}
}
