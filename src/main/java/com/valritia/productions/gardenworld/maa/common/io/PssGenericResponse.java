/*
 * Serializable holder for a reply's raw JSON text and its declared data type.
 * getConcreteDataObject parses dataContent with fastjson on every call and stores the result in
 * concreteDataObject. A value passed to setConcreteDataObject therefore lasts only until the next
 * get.
 */
package com.valritia.productions.gardenworld.maa.common.io;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.io.Serializable;

public class PssGenericResponse implements Serializable {

	
	/**
	 * 序列化版本信息.
	 */
	private static final long serialVersionUID = -3021968665619391877L;

	
	/**
	 * 泛型变量的实际对象.
	 */
	private Object concreteDataObject;
	
	/**
	 * 返回的数据内容.
	 */
	private String dataContent;

	/**
     * 数据类型.
     */
    protected GenericIoDataType dataType;

	/**
     * 功能描述: 设置数据类型.
     *
     * @param responseType 参数
     */
    public void setDataType(final GenericIoDataType responseType) {
        this.dataType = responseType;
    }
    
	public GenericIoDataType getDataType() {
		return dataType;
	}	
	
	/**
	 * 解析返回的数据内容.
	 * 
	 * @return 泛型变量的实际对象.
	 */
	public Object getConcreteDataObject() {
		Object obj = null;
		// Null or empty content returns null and also clears any stored object.
		if(StringUtils.isEmpty(dataContent))
			concreteDataObject = null;
		else{
			// Gives a JSONObject, a JSONArray or a plain value depending on the text; malformed
			// text throws to the caller.
			obj = JSON.parse(dataContent);
		concreteDataObject = obj;}
		return obj;
	
	}
	
	public void setConcreteDataObject(Object concreteDataObject) {
		this.concreteDataObject = concreteDataObject;
	}


	/**
	 * 返回的数据内容.
	 * @return
	 */
	public String getDataContent() {
		return dataContent;
	}

	/**
	 * 返回的数据内容.
	 * @param dataContent
	 */
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
	
}
