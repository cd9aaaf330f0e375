/*
 * A NoHttp request whose response body is decoded as text and parsed by fastjson into a
 * PssGenericResponse.
 */
package com.valritia.productions.gardenworld.maa.nohttp;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RestRequest;

import java.nio.charset.StandardCharsets;

/**
 * 用fastjson解析返回结果的请求.
 */
public class FastJsonRequest extends RestRequest<PssGenericResponse> {

	public FastJsonRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	/**
	 * 解析服务器返回的数据, 同GenericResponseHandler.
	 */
	@Override
	public PssGenericResponse parseResponse(String url, byte[] responseBody) {
		// Decodes the bytes with an explicit UTF-8 charset before fastjson maps the JSON fields
		// onto the response type.
		return JSON.parseObject(new String(responseBody, StandardCharsets.UTF_8), PssGenericResponse.class);
	}

}
