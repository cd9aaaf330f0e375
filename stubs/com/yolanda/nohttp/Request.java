// Stand-in for the NoHttp SDK (com.yolanda.nohttp): a request, as the queue and the app use it.
package com.yolanda.nohttp;

import java.util.Map;

public interface Request<T> {

    /** The URL to connect to; without a request body it carries the params as its query. */
    String url();

    RequestMethod getRequestMethod();

    /** Adds a param, sent form-encoded. */
    void add(String key, String value);

    /** Adds every param of the map. */
    void add(Map<String, String> params);

    /** The params, form-encoded (key=value&key=value). */
    String buildParams();

    /** Turns the body the server answered into the result. Runs on a background thread. */
    T parseResponse(String url, byte[] responseBody);

    /** true cancels: a request not yet sent is dropped, an answer not yet delivered is not delivered. */
    void cancel(boolean cancel);

    boolean isCanceled();
}
