/*
 * Builds a quoted key=value order string from the trade number, subject, month count and amount.
 * It then runs the payment call on a new thread and posts the returned result string to the
 * caller's handler, with arg1 set to 2. payTask returns the sdkResult field as the result.
 */
package com.valritia.productions.gardenworld.maa.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.config.AliPayConfig;

/**
 * 支付宝支付
 * 生成订单信息后在子线程中支付，原始结果以 arg1 = 2、obj = 结果串 发给 handler（由 PayResult 解析）。
 */
public class SignupPayUtil {

	/**
	 * 本工程没有支付宝 SDK，支付由 payTask 代替，答复“用户中途取消”（未支付）。
	 * 只有同包的测试代码可以换成别的结果串。
	 */
	static String sdkResult = "resultStatus={6001};memo={用户中途取消};result={}";

	private Activity activity;
	private String tradeNo;
	private String subject;
	private String totalAmount;
	private Handler handler;
	/**
	 * Sent as the order body; PayActivity passes the month count here.
	 */
	private String number;

	public SignupPayUtil(Activity activity, String tradeNo, String subject, String totalAmount,
			Handler handler, BaseApplication baseApplication, String number, int type) {
		this.activity = activity;
		this.tradeNo = tradeNo;
		this.subject = subject;
		this.totalAmount = totalAmount;
		this.handler = handler;
		this.number = number;
	}

	public void pay() {
		final String orderInfo = getOrderInfo();
		// The payment runs off the calling thread, and the handler delivers the message on its own
		// looper; for PayActivity's handler that is the thread that created it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = payTask(activity, orderInfo);
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息（支付宝移动支付参数）
	 */
	private String getOrderInfo() {
		// Each value is wrapped in double quotes and the pairs are joined with &, in a fixed
		// order.
		String orderInfo = "partner=" + "\"" + AliPayConfig.PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + AliPayConfig.SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + number + "\"";
		orderInfo += "&total_fee=" + "\"" + totalAmount + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 代替支付宝 PayTask.pay(orderInfo)
	 */
	private static String payTask(Activity activity, String orderInfo) {
		return sdkResult;
	}
}
