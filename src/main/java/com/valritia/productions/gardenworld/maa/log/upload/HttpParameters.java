/*
 * Holds upload parameters as key/value pairs and keeps the keys in the order in which each was
 * first added.
 */
package com.valritia.productions.gardenworld.maa.log.upload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传日志的请求参数, 按加入顺序保存
 */
public class HttpParameters {
    private final List<String> keys = new ArrayList<String>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void add(String key, String value) {
        // Adding an existing key replaces its value but keeps its first position, so size() counts
        // distinct keys.
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        values.put(key, value);
    }

    public int size() {
        return keys.size();
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
