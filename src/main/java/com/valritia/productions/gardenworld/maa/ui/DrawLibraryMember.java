/*
 * Lets the user pick a membership fee for the child given by the "childid" extra, then runs a
 * three-step server flow: load the fee list, create an order for the chosen fee, and save the
 * membership after payment. getMemberFeeList fills fees and the parallel feeNames list, so list
 * rows map to fee objects by position. The open button copies the checked fee into fee, which
 * presaveMember and later saveMember both read. presaveMember stores the returned order number in
 * tradeno and starts payment with mHandler as the callback, and only a "9000" status there leads
 * to saveMember.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.valritia.productions.gardenworld.maa.pay.PayResult;
import com.valritia.productions.gardenworld.maa.pay.SignupPayUtil;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通绘本馆会员
 * 参数 "childid"：为哪个孩子开通。选择会员费后生成订单，支付成功后保存会员。
 */
public class DrawLibraryMember extends BaseActivity {

	/**
	 * Base address shared by the three requests below; each request appends its own path.
	 */
	private static final String HOST = "http://www.library-host.example:8091";

	private TextView tvTitle;
	private ListView lvFee;
	private Button btnOpen;

	private String childid;
	/**
	 * Fee objects in server order; row i of the list is item i here, because feeNames is built
	 * from this array in the same loop.
	 */
	private JSONArray fees = new JSONArray();
	/**
	 * Display strings backing the adapter; the adapter holds this same list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<String> feeNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * The fee picked at the click. saveMember reads it again after payment, so it must still hold
	 * the fee that was ordered.
	 */
	private JSONObject fee;
	/**
	 * Order number returned by the presave request and sent back with saveMember.
	 */
	private String tradeno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawlibrarymember);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvFee = (ListView) findViewById(R.id.lvFee);
		btnOpen = (Button) findViewById(R.id.btnOpen);
	}

	@Override
	protected void initView() {
		tvTitle.setText("开通会员");
		// Read once here and sent unchanged with both the order request and the save request.
		childid = getIntent().getStringExtra("childid");
		// Single-choice rows show a check mark per item, and CHOICE_MODE_SINGLE lets
		// getCheckedItemPosition report the picked row.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, feeNames);
		lvFee.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvFee.setAdapter(adapter);
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVALID_POSITION is returned when nothing is checked, which includes the time
				// before the fee list has loaded.
				int position = lvFee.getCheckedItemPosition();
				if (position == ListView.INVALID_POSITION) {
					CommonTools.showShortToast(DrawLibraryMember.this, "请选择会员类型");
				} else {
					// The checked position indexes fees directly because feeNames mirrors it one
					// to one.
					fee = fees.getJSONObject(position);
					presaveMember();
				}
			}
		});
		// Started after the adapter is attached, so the response's notifyDataSetChanged updates a
		// list that is already bound.
		getMemberFeeList();
	}

	/**
	 * 会员费列表
	 */
	private void getMemberFeeList() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// A null parse result becomes an empty array, so the loop and the size check below
				// need no null test.
				fees = array == null ? new JSONArray() : array;
				feeNames.clear();
				for (int i = 0; i < fees.size(); i++) {
					JSONObject item = fees.getJSONObject(i);
					// Each row reads name, two spaces, fee, then the yuan sign; name "Year" with
					// fee "120" shows as "Year  120元".
					feeNames.add(item.getString("name") + "  " + item.getString("fee") + "元");
				}
				adapter.notifyDataSetChanged();
				// The hint comes after the refresh, so an empty server list leaves a blank list
				// plus a toast.
				if (fees.size() == 0) {
					CommonTools.showShortToast(DrawLibraryMember.this, "暂无会员类型");
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(DrawLibraryMember.this, message);
			}
		});
		HttpClientUtil.asyncPost(HOST + "/rest/book/query/memberfeelist", params, responseHandler);
	}

	/**
	 * 预存会员（生成订单），得到订单号后支付
	 */
	private void presaveMember() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("childid", childid);
		params.add("feeid", fee.getString("id"));
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// An empty body means there is no order number, so payment is not started.
				if (StringUtils.isEmpty(data.getDataContent())) {
					CommonTools.showShortToast(DrawLibraryMember.this, "订单生成错误，请重新提交");
					return;
				}
				tradeno = data.getDataContent();
				// Payment reports back through mHandler. The item name and amount shown for
				// payment come from the chosen fee object.
				new SignupPayUtil(DrawLibraryMember.this, tradeno, fee.getString("name"), fee.getString("fee"),
						mHandler, baseApplication, "1", 1).pay();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(DrawLibraryMember.this, message);
			}
		});
		HttpClientUtil.asyncPost(HOST + "/rest/book/presave/member", params, responseHandler);
	}

	/**
	 * 支付成功后保存会员
	 */
	private void saveMember() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("childid", childid);
		params.add("feeid", fee.getString("id"));
		// The order number from presaveMember ties this save to the payment just made.
		params.add("tradeno", tradeno);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				CommonTools.showShortToast(DrawLibraryMember.this, "开通会员成功");
				// The page closes only after the server accepted the save.
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(DrawLibraryMember.this, message);
			}
		});
		HttpClientUtil.asyncPost(HOST + "/rest/book/save/member", params, responseHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with arg1 equal to 2 are handled, and all others are ignored. The
			// message object is the raw result string that PayResult parses.
			if (msg.arg1 == 2) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Status "9000" saves the membership. "8000" only tells the user the result is
				// still being confirmed and saves nothing. Every other status is reported as a
				// failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					saveMember();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					CommonTools.showShortToast(DrawLibraryMember.this, "支付结果确认中");
				} else {
					CommonTools.showShortToast(DrawLibraryMember.this, "支付失败");
				}
			}
		}
	};

	public void onBackBtn(View v) {
		finish();
	}
}
