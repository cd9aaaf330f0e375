/*
 * Callbacks a top-up window invokes: onConfirm with the payment fields as strings, or onCancel.
 */
package com.valritia.productions.gardenworld.maa.pay;

public interface IPayWindow {

	/**
	 * 充值框确认按钮事件
	 */
	public abstract void onConfirm(String paymentMethod, String accountCode, String sumPayValue,
			String hiddenPaymentMethodPartner);

	/**
	 * 充值框取消事件
	 */
	public abstract void onCancel();

}
