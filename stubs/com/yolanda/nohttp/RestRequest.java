// Stand-in for the NoHttp SDK (com.yolanda.nohttp): the base of requests; a subclass parses the answer.
package com.yolanda.nohttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RestRequest<T> implements Request<T> {
    private final String url;
    private final RequestMethod requestMethod;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private volatile boolean isCanceled;

    public RestRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    @Override
    public String url() {
        String query = buildParams();
        if (requestMethod.allowRequestBody() || query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public void add(String key, String value) {
        // A null value is left out.
        if (value != null) {
            params.put(key, value);
        }
    }

    @Override
    public void add(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String buildParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    @Override
    public void cancel(boolean cancel) {
        isCanceled = cancel;
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }
}
