package com.valritia.productions.gardenworld.maa.common.io.output;

import java.util.ArrayList;

/**
 * JSON 数组的结果列表
 */
@SuppressWarnings("serial")
public class BindList extends ArrayList<Object> {
}
