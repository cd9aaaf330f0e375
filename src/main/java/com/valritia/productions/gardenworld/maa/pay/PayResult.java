/*
 * Extracts the resultStatus value from a raw payment result string whose segments are separated by
 * semicolons.
 */
package com.valritia.productions.gardenworld.maa.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * 原始结果形如 resultStatus={9000};memo={...};result={...}
 * resultStatus："9000" 支付成功，"8000" 等待确认，其他为失败。
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				// Takes the text between the opening brace and the last closing brace of that
				// segment; e.g. resultStatus={9000} gives 9000.
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
