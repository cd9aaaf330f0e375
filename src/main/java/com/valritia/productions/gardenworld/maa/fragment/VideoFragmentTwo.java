/*
 * Shows the fragment for layout lay2 and can fetch one page of data from the startbaby query.
 * requestStartBaby sends only the page number and page size, with no session id. It reports
 * through mHandler with the same convention as the diary fragment: arg1 1 with the data content on
 * success, arg1 -1 with no payload on failure. The list refresh and load-more callbacks it
 * implements have empty bodies.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.UiThread;

public class VideoFragmentTwo extends BaseFragment implements XListView.IXListViewListener  {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentViewId(R.layout.lay2);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void findViewById(View view) {
	}
	@Override
	protected void initView() {
	}
	public void initData(Object mfragementData) {
	}
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		
	}
	@UiThread
	void refreshListViewInBackground(){
		
	}
	@UiThread
	void loadMoreInBackground(){
		
	}
	private void onLoad(){
		
	}
	/**
	 * pagenum and count are turned into strings by concatenation. For example, 1 and 20 become "1"
	 * and "20".
	 */
	public void requestStartBaby(int pagenum,int count){
		RequestParams params = new RequestParams();
		params.add("pagenum", pagenum+"");
		params.add("count",count+"");
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// arg1 1 marks success, and obj carries the response's data content for the
				// handler to unpack.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(String errtype, String msg) {
				// Only the failure flag is sent; the error type and message stay here.
				Message msg_faile = new Message();
				msg_faile.arg1 = -1;
				mHandler.sendMessage(msg_faile);
			}
		}, false);
		// The post is asynchronous, so this method returns before either callback runs.
		HttpClientUtil.asyncPost("http://www.backend.example:8091/rest/query/startbaby", params, responseHandler);
	}
}
