/*
 * Shows the user's sign-up orders with their payment state, and starts payment or deletion from
 * buttons in each row. getView picks the layout from paystatenote. Rows awaiting payment get a
 * ListViewButtonOnClickListener bound to that row's position on both buttons. The pay button
 * records paySignupId and hands the order to SignupPayUtil together with the shared Handler. The
 * delete button asks for confirmation, posts a delete request, and on success sends the Handler a
 * message carrying the row position. Removing the row is left to whoever owns the Handler, and
 * setDatas appends, so data accumulates across calls.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.pay.SignupPayUtil;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MySignupAdapter extends BaseAdapter {

	private JSONArray datas = new JSONArray();
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * The caller's Handler, passed into SignupPayUtil and also sent the delete-success message.
	 */
	private Handler mHandler;
	/** 正在支付的报名订单id，支付结果由 mHandler 处理时用 */
	public String paySignupId;
	private BaseApplication baseApplication;

	public MySignupAdapter(Activity activity, ImageLoader imageLoader, DisplayImageOptions options, Handler mHandler, BaseApplication baseApplication) {
		super();
		this.imageLoader = imageLoader;
		this.options = options;
		this.activity = activity;
		this.mHandler = mHandler;
		this.baseApplication = baseApplication;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views. The view is stored as its tag and recovered on reuse.
	 */
	class ViewHolder {
		ImageView ivActimg;
		LinearLayout layChoice, layPay, layUnPay;
		TextView tvPayState, tvActTitle, tvDetail, tvTradeno, tvPersoncount, tvPayprice, tvIdcode, tvAdress;
		Button btnPay, btnDel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_mysignup, null);
			holder.layPay = (LinearLayout) convertView.findViewById(R.id.layPay);
			holder.layUnPay = (LinearLayout) convertView.findViewById(R.id.layUnPay);
			holder.layChoice = (LinearLayout) convertView.findViewById(R.id.layChoice);
			holder.tvActTitle = (TextView) convertView.findViewById(R.id.tvActTitle);
			holder.tvPayState = (TextView) convertView.findViewById(R.id.tvPayState);
			holder.tvTradeno = (TextView) convertView.findViewById(R.id.tvTradeno);
			holder.tvPersoncount = (TextView) convertView.findViewById(R.id.tvPersoncount);
			holder.tvPayprice = (TextView) convertView.findViewById(R.id.tvPayprice);
			holder.tvIdcode = (TextView) convertView.findViewById(R.id.tvIdcode);
			holder.tvAdress = (TextView) convertView.findViewById(R.id.tvAdress);
			holder.ivActimg = (ImageView) convertView.findViewById(R.id.ivActimg);
			holder.btnPay = (Button) convertView.findViewById(R.id.btnPay);
			holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = datas.getJSONObject(position);
		// Missing title or image keys become empty strings. An empty mainimg makes the URL just
		// the DOWNLOAD_IMG prefix.
		String title = jsonObject.containsKey("maintitle") ? jsonObject.getString("maintitle") : "";
		holder.tvActTitle.setText(title);
		String mainimg = jsonObject.containsKey("mainimg") ? jsonObject.getString("mainimg") : "";
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + mainimg, holder.ivActimg, options);
		// 支付状态：1未支付 2已支付
		String type = jsonObject.getString("paystatenote");
		// "0" shows only layUnPay. The pay button is hidden explicitly because a recycled view may
		// still show it from an earlier row.
		if (type.equals("0")) {
			holder.layUnPay.setVisibility(View.VISIBLE);
			holder.layPay.setVisibility(View.GONE);
			holder.btnPay.setVisibility(View.GONE);
		} else if (type.equals("1") || type.equals("2")) {
			holder.layUnPay.setVisibility(View.GONE);
			holder.layPay.setVisibility(View.VISIBLE);
			// maintype "3" adds a shipping-address line. Other types hide it so a reused view does
			// not keep a previous address.
			if (jsonObject.getString("maintype").equals("3")) {
				holder.tvAdress.setVisibility(View.VISIBLE);
				String adress = jsonObject.containsKey("addr") ? jsonObject.getString("addr") : "";
				holder.tvAdress.setText("收货地址：" + adress);
			} else {
				holder.tvAdress.setVisibility(View.GONE);
			}
			// "1" marks the order unpaid, clears the voucher code, and shows the choice area and
			// pay button. Both listeners are rebuilt on every bind so they capture this position,
			// not the one the recycled view was built for.
			if (type.equals("1")) {
				holder.tvPayState.setText("未支付");
				holder.tvIdcode.setText("");
				holder.layChoice.setVisibility(View.VISIBLE);
				holder.btnPay.setVisibility(View.VISIBLE);
				holder.btnPay.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
				holder.btnDel.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
			} else {
				// "2" is paid: the pay/delete choice is hidden and the voucher code is shown,
				// empty if idcode is missing.
				holder.tvPayState.setText("已支付成功");
				holder.layChoice.setVisibility(View.GONE);
				String idCode = jsonObject.containsKey("idcode") ? jsonObject.getString("idcode") : "";
				holder.tvIdcode.setText("券码：" + idCode);
			}
			// Order number, quantity and amount are filled for both "1" and "2". Missing keys
			// leave only the label prefix.
			String tradeNo = jsonObject.containsKey("tradeno") ? jsonObject.getString("tradeno") : "";
			holder.tvTradeno.setText("订单号:" + tradeNo);
			String parentNum = jsonObject.containsKey("parentnum") ? jsonObject.getString("parentnum") : "";
			holder.tvPersoncount.setText("数　　量:" + parentNum);
			String payAmt = jsonObject.containsKey("payamt") ? jsonObject.getString("payamt") : "";
			holder.tvPayprice.setText("金　　额:" + payAmt);

		}
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Appends all elements of the given array to the held one. A null argument is ignored.
	 */
	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	/**
	 * One instance serves both the pay and delete buttons of a row and dispatches on the clicked
	 * view's id. It reads the item once, when constructed, so it acts on the data as it stood at
	 * bind time.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private final int position;
		private JSONObject itemdata;

		/**
		 * Instantiates a new List view button on click listener.
		 * 
		 * @param position
		 *            the position
		 * @param currentView
		 *            当前项的View
		 */

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			// 取得position所对应的项
			itemdata = datas.getJSONObject(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Payment goes ahead only when tradeno is present and non-empty. Otherwise a toast
			// asks the user to re-create the order.
			case R.id.btnPay:
				// 如果订单不为空 执行支付
				String orderNo = "";
				if (itemdata.containsKey("tradeno")) {
					orderNo = itemdata.getString("tradeno");
				}
				if (StringUtils.isEmpty(orderNo)) {
					CommonTools.showShortToast(activity, "订单生成错误，请重新添加订单");
				} else {
					// Title, amount and quantity default to empty strings when their keys are
					// absent.
					String subject = "";
					String payment = "";
					String number = "";
					if (itemdata.containsKey("maintitle")) {
						subject = itemdata.getString("maintitle");
					}
					if (itemdata.containsKey("payamt")) {
						payment = itemdata.getString("payamt");
					}
					if (itemdata.containsKey("parentnum")) {
						number = itemdata.getString("parentnum");
					}
					// Set before pay() is called.
					paySignupId = itemdata.getString("id");
					SignupPayUtil signupPayUtil = new SignupPayUtil(activity, orderNo, subject, payment, mHandler, baseApplication, number, 2);
					signupPayUtil.pay();
				}
				break;
			case R.id.btnDel:
				// The confirm callback sends the request only when the item has a non-empty id.
				// The dialog is then dismissed through MessageDialog.dialogDel in either case.
				MessageDialog.confirmDialog(activity, "删除订单", "确定要删除该订单吗?", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemdata.containsKey("id") && !StringUtils.isEmpty(itemdata.getString("id"))) {
							requestDelMyActivity(itemdata.getString("id"), position);
						} else {
							CommonTools.showShortToast(activity, "数据错误请刷新！");
						}
						MessageDialog.dialogDel.dismiss();
					}
				});
				break;

			}
		}

	}

	/**
	 * 删除订单
	 * 
	 * @param signupid
	 *            报名订单id
	 */

	public void requestDelMyActivity(String signupid, final int position) {
		// Sends the session id and the signup id as form parameters in an asynchronous POST. The
		// adapter itself does not drop the row; success is reported through mHandler and failure
		// through a toast.
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("signupid", signupid);
		GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// arg1 is 3 and arg2 is the position captured when the row was bound, which the
				// Handler's owner receives.
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = position;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorType, String error) {
				CommonTools.showShortToast(activity, "删除失败E1001");
			}

		}, false);
		HttpClientUtil.asyncPost("http://www.api.example:8091/rest/pubactivity/delete/order", params, responseHandler);
	}

}
