/*
 * Shows the teachers linked to the current child as a chat contact list, and opens a private chat
 * on tap. initEvent posts a request with the session id and the child's class and nursery ids. The
 * response callback passes the JSON text or the error message to a Handler, which parses the list,
 * sets the adapter and pushes each shown contact into the chat library's user cache. From
 * onViewCreated until onDestroyView the fragment also serves as the chat library's user info
 * provider, resolving ids against the same loaded list.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.HomeSchoolLinkManInfo;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public class HomeSchoolLinkManFragment extends Fragment implements RongIM.UserInfoProvider{
	private ListView listview;
	private List<HomeSchoolLinkManInfo> datas;

	/**
	 * The arguments bundle is empty; no parameters are passed in.
	 */
	public static HomeSchoolLinkManFragment getInstance() {
		HomeSchoolLinkManFragment fragment = new HomeSchoolLinkManFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homeschoollinkman, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listview = (ListView) view.findViewById(R.id.listview);
		RongIM.setUserInfoProvider(this, true);
		initEvent();

	}

	public void initEvent() {

		final String sid = BaseApplication.getInstance().getSessionId();
		final String gcid = BaseApplication.getInstance().getCurrentChild().getGcId();
		final String ouid = BaseApplication.getInstance().getCurrentChild().getNurseryId();
		getTeacherList(sid, gcid, ouid);
		// Created on the UI thread, so handleMessage runs there: what 1 carries the JSON array
		// text and what 2 an error message to toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String dataObj = (String) msg.obj;
					// Each successful response replaces datas with a new list and sets a new
					// adapter over it, so click positions and getUserInfo both read this list.
					datas = new ArrayList<HomeSchoolLinkManInfo>(JSONArray.parseArray(dataObj, HomeSchoolLinkManInfo.class));
					listview.setAdapter(new CommonAdapter<HomeSchoolLinkManInfo>(getActivity(), datas, R.layout.item_homeschoollinkman) {
										@Override
										public void convert(ViewHolder helper, final HomeSchoolLinkManInfo item) {
											helper.setText(R.id.name, item.getName() + "老师");

											ImageView imageview = (ImageView) helper.getView(R.id.img);

											Glide.with(context)
													.load(UrlConstants.DOWNLOAD_IMG + item.getImg())
													.placeholder(R.drawable.name)
													.crossFade()
													.transform(new GlideCircleTransform(context))
													.into(imageview);
											// Binding a row also refreshes that contact's chat
											// cache entry, keyed by appnum as a string.
											RongIM.getInstance().refreshUserInfoCache(new UserInfo(item.getAppnum()+"",item.getName(), Uri.parse(UrlConstants.DOWNLOAD_IMG + item.getImg())));
										}
									}
					);

				} else if (msg.what == 2) {
					CommonTools.showShortToast(getActivity(), (String) msg.obj);
				}
			}
		};

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes datas directly, matching the adapter built over that same list.
				RongIM.getInstance().startPrivateChat(getActivity(),datas.get(position).getAppnum()+"" , datas.get(position).getName());
			}
		});
	}

	private Handler handler;

	/**
	 * 获取联系人列表
	 */
	public void getTeacherList(final String s_id, String gcid, String ouid) {

		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("gcid", gcid);
		params.add("ouid",ouid);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message m = new Message();
				m.what = 1;
				// Only the raw data content string is forwarded; parsing happens in the handler.
				m.obj = data.getDataContent();
				handler.sendMessage(m);
			}

			@Override
			public void onFailure(String error, String message) {
				Message m = new Message();
				m.what = 2;
				m.obj = message;
				handler.sendMessage(m);
			}
		},true);
		HttpClientUtil.asyncPost("http://api.kindergarten.example:8091/rest/rongcloud/query/empdtl", params,
				responseHandler);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the provider so the chat library stops calling into this fragment once its
		// view is gone.
		RongIM.setUserInfoProvider(null, true);
	}

	@Override
	public UserInfo getUserInfo(String s) {
		// Scans by appnum as text, so appnum 1024 matches id "1024". Returns null when the list is
		// not loaded, is empty or has no match.
		if (datas != null && datas.size() > 0) {
			for (HomeSchoolLinkManInfo bean : datas) {
				if ((bean.getAppnum()+"").equals(s)) {

					return new UserInfo(bean.getAppnum()+"", bean.getName(), Uri.parse(UrlConstants.DOWNLOAD_IMG + bean.getImg()));
				}
			}
		}
		return null;
	}
}
