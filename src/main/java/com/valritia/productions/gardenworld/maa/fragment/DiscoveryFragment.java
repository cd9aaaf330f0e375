/*
 * Builds a discovery menu of tappable rows: some rows open other screens with a tag extra, and
 * others only show a not-yet-available toast. onCreateView hands the layout id to the BaseFragment
 * parent and returns its view, findViewById binds the rows and labels, and initView, run on each
 * onStart, sets the title and points every row at onClick. On resume the user level cached in the
 * application object is shown, or fetched from the server when it is missing and a session id
 * exists. The fetch result is stored in the application and handed to mHandler as a Message, which
 * updates the level label.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.SchoolVideoActivity;
import com.valritia.productions.gardenworld.maa.ui.StoreActivity;
import com.valritia.productions.gardenworld.maa.ui.StoryCateActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout relWwx;
	private RelativeLayout relCzda;
	private RelativeLayout relTjdjf;
	private RelativeLayout relJdgs;
	private RelativeLayout relJdeg;
	private RelativeLayout relYezs;
	private RelativeLayout relBbsw;
	private RelativeLayout relXyxc;
	private RelativeLayout relWw;
	private RelativeLayout relFjyh;
	private RelativeLayout relBbms;
	private TextView userleavel;
	private TextView tvTitle;
	private RelativeLayout relStore;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is set before delegating to the parent's onCreateView, whose view is
		// returned.
		setContentViewId(R.layout.fragment_discovery);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Runs on every start, so the title and listeners are reapplied each time; it relies on
		// the fields bound in findViewById.
		initView();

	}

	@Override
	public void onResume() {

		super.onResume();

		// Three cases: a cached level is shown directly; no cached level but a session id triggers
		// getLeavel; no cached level and no session leaves the label unchanged.
		if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
			if(!StringUtils.isEmpty(baseApplication.getSessionId())){
				getLeavel();
			}
			
		} else {
			userleavel.setText(baseApplication.getUserLeavel());
		}

	}
	


	@Override
	protected void findViewById(View view) {
		
		relJdgs = (RelativeLayout) view.findViewById(R.id.relJdgs);
		relYezs = (RelativeLayout) view.findViewById(R.id.relYezs);
		relWwx = (RelativeLayout) view.findViewById(R.id.relWwx);
		relCzda = (RelativeLayout) view.findViewById(R.id.relCzda);
		relTjdjf = (RelativeLayout) view.findViewById(R.id.relTjdjf);
		relJdeg = (RelativeLayout) view.findViewById(R.id.relJdeg);
		relBbsw = (RelativeLayout) view.findViewById(R.id.relBbsw);
		relXyxc = (RelativeLayout) view.findViewById(R.id.relXyxc);
		relWw = (RelativeLayout) view.findViewById(R.id.relWw);
		relFjyh = (RelativeLayout) view.findViewById(R.id.relFjyh);
		relBbms = (RelativeLayout) view.findViewById(R.id.relBbms);
		relStore = (RelativeLayout) view.findViewById(R.id.relstore);
		userleavel = (TextView) view.findViewById(R.id.userleavel);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	
	}

	@Override
	protected void initView() {
		
		tvTitle.setText("发现");
		relJdgs.setOnClickListener(this);
		relYezs.setOnClickListener(this);
		relWwx.setOnClickListener(this);
		relCzda.setOnClickListener(this);
		relTjdjf.setOnClickListener(this);
		relJdeg.setOnClickListener(this);
		relBbsw.setOnClickListener(this);
		relXyxc.setOnClickListener(this);
		relWw.setOnClickListener(this);
		relFjyh.setOnClickListener(this);
		relBbms.setOnClickListener(this);
		relStore.setOnClickListener(this);
		
		
	}

	
	@Override
	public void onClick(View v) {

		// Rows are told apart by view id; ids with no branch do nothing.
		int id = v.getId();
		if (id == R.id.relWwx) {
			Intent intent = new Intent(getActivity(), BabyShowActivity.class);
			// Passes the inherited width value on as the width extra.
			intent.putExtra("width", width);
			startActivity(intent);
		} else if (id == R.id.relCzda) {
			// Several rows, here and below, only show a not-yet-available toast.
			CommonTools.showShortToast(getActivity(), "暂未开放");
		} else if (id == R.id.relTjdjf) {
			CommonTools.showShortToast(getActivity(), "暂未开放");
		} else if (id == R.id.relJdgs) {
			Intent intent = new Intent(getActivity(), StoryCateActivity.class);
			// The two story rows open the same StoryCateActivity and differ only in this tag
			// extra.
			intent.putExtra("tag", "jdgs");
			startActivity(intent);
		} else if (id == R.id.relJdeg) {
			Intent intent = new Intent(getActivity(), StoryCateActivity.class);
			intent.putExtra("tag", "jdeg");
			startActivity(intent);
		} else if (id == R.id.relYezs) {
			Intent intent = new Intent(getActivity(), HealthInformationFragment.class);
			intent.putExtra("tag", "yezs");
			startActivity(intent);
		} else if (id == R.id.relBbsw) {
			Intent intent = new Intent(getActivity(), HealthInformationFragment.class);
			intent.putExtra("tag", "bbsw");
			startActivity(intent);
		} else if (id == R.id.relXyxc) {
			Intent intent = new Intent(getActivity(), SchoolVideoActivity.class);
			intent.putExtra("tag", "yqfc");
			startActivity(intent);
		} else if (id == R.id.relWw) {
			CommonTools.showShortToast(getActivity(), "暂未开放");
		} else if (id == R.id.relFjyh) {
			CommonTools.showShortToast(getActivity(), "暂未开放");
		} else if (id == R.id.relBbms) {
			CommonTools.showShortToast(getActivity(), "暂未开放");
		} else if (id == R.id.relstore) {
			Intent intent = new Intent(getActivity(), StoreActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 获取等级
	 * 
	 */
	private void getLeavel() {

		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			// One Message field is shared by both callbacks; each callback creates a new Message
			// before sending.
			Message message;
			@Override
			public void onSuccess(PssGenericResponse data) {

				String leavel = data.getDataContent();
				
				// Caching the level in the application lets later onResume calls show it without
				// another request.
				baseApplication.setUserLeavel(leavel);
				
				message = new Message();
				// arg1 of 1 marks success and carries the level text in obj; arg1 of 2 marks
				// failure.
				message.arg1 = 1;
				message.obj = leavel;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(String error, String messageStr) {
				message = new Message();
				message.arg1 = 2;
				mHandler.sendMessage(message);
			}
		};

		RequestParams params = new RequestParams();

		params.add("s_id", baseApplication.getSessionId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);

		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/intergral/query/userleavel", params, responseHandler);

	}

	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Example: a success message with obj set shows the level, a failure clears the label,
			// and any other arg1 is ignored.
			switch (msg.arg1) {
			case 1:
				// A null obj leaves the label as it was.
				if (msg.obj != null) {
					userleavel.setText(msg.obj.toString());
				}
				break;

			case 2:
				userleavel.setText("");
				break;
			
			}
		}
	};
	

}
