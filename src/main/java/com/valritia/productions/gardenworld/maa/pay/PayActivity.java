/*
 * Lets the user pick a subscription length and shows the running total. Pressing pay makes
 * newOrder request an order number, which is stored in tradeno and handed to SignupPayUtil.
 * SignupPayUtil pays on a worker thread and posts the raw result to mHandler, which parses it with
 * PayResult and, on success, calls payOver. payOver reports the paid order and finishes with
 * RESULT_OK.
 */
package com.valritia.productions.gardenworld.maa.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * 开通功能（如班级在线视频）：选择月数，生成订单后用支付宝支付
 * 参数 "goods" 商品名，"unitprice" 每月单价；支付成功后返回 RESULT_OK。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvGoods, tvPrice, tvTotal;
	private RadioGroup rgMonth;
	private Button btnPay;

	private String goods;
	/**
	 * Parsed from a string extra; a missing or empty extra gives 0, so every total then shows
	 * 0.00.
	 */
	private float unitprice;
	/**
	 * Starts at 1 to match the button checked in initView; only the four month radio ids change
	 * it.
	 */
	private int months = 1;
	private String tradeno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_month);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvGoods = (TextView) findViewById(R.id.tvGoods);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		rgMonth = (RadioGroup) findViewById(R.id.rgMonth);
		btnPay = (Button) findViewById(R.id.btnPay);
	}

	@Override
	protected void initView() {
		tvTitle.setText("开通服务");
		goods = getIntent().getStringExtra("goods");
		String price = getIntent().getStringExtra("unitprice");
		// Float.parseFloat throws NumberFormatException on non-numeric text, so the extra must
		// hold a number or be empty.
		unitprice = StringUtils.isEmpty(price) ? 0 : Float.parseFloat(price);
		tvGoods.setText(goods);
		tvPrice.setText("单价：" + formatAmount(unitprice) + "元/月");
		rgMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbMonth1) {
					months = 1;
				} else if (checkedId == R.id.rbMonth3) {
					months = 3;
				} else if (checkedId == R.id.rbMonth6) {
					months = 6;
				} else if (checkedId == R.id.rbMonth12) {
					months = 12;
				}
				showTotal();
			}
		});
		// check() notifies the listener only when the selection changes, so showTotal is also
		// called directly to show a total even if rbMonth1 was already checked.
		rgMonth.check(R.id.rbMonth1);
		showTotal();
		btnPay.setOnClickListener(this);
	}

	private void showTotal() {
		tvTotal.setText("合计：" + getTotal() + "元");
	}

	private String getTotal() {
		// Recomputed on each call from unitprice and months, so the amt sent with the order and
		// the amount given to SignupPayUtil match what is shown; e.g. 15.5 per month for 3 months
		// gives 46.50.
		return formatAmount(unitprice * months);
	}

	private static String formatAmount(float amount) {
		// Locale.US keeps the decimal separator a dot whatever the device locale, including in the
		// amount text sent as amt and total_fee.
		return String.format(Locale.US, "%.2f", amount);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPay) {
			newOrder();
		}
	}

	/**
	 * 生成订单，得到订单号后支付
	 */
	private void newOrder() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ou_id", BaseApplication.currentChild.getNurseryId());
		params.add("goods", goods);
		params.add("months", months + "");
		params.add("amt", getTotal());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// An empty data content means no order number came back, so payment is not
				// started.
				if (StringUtils.isEmpty(data.getDataContent())) {
					CommonTools.showShortToast(PayActivity.this, "订单生成错误，请重新提交");
					return;
				}
				tradeno = data.getDataContent();
				new SignupPayUtil(PayActivity.this, tradeno, goods, getTotal(), mHandler,
						baseApplication, months + "", 1).pay();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(PayActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/funcpay/new/orderno2", params, responseHandler);
	}

	/**
	 * 支付成功后修改订单
	 */
	private void payOver() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("tradeno", tradeno);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				CommonTools.showShortToast(PayActivity.this, "支付成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(PayActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/funcpay/payover", params, responseHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 2 marks a result posted by SignupPayUtil, and obj then holds the raw result
			// string.
			if (msg.arg1 == 2) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Only status 9000 leads to payOver. 8000 only shows a pending toast, and any
				// other status, including null from an empty result, is treated as failed.
				if (TextUtils.equals(resultStatus, "9000")) {
					payOver();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					CommonTools.showShortToast(PayActivity.this, "支付结果确认中");
				} else {
					CommonTools.showShortToast(PayActivity.this, "支付失败");
				}
			}
		}
	};

	public void onBackBtn(View v) {
		finish();
	}
}
