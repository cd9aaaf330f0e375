// Stand-in for the NoHttp SDK (com.yolanda.nohttp): the callbacks of a request, on the main thread.
package com.yolanda.nohttp;

public interface OnResponseListener<T> {

    /** The request is about to be sent. */
    void onStart(int what);

    /** The server answered with a status below 400 and the body was parsed. */
    void onSucceed(int what, Response<T> response);

    /** No answer, an answer of 400 or more (responseCode, else 0), or a body that did not parse. */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    /** After onSucceed or onFailed, also for a cancelled request that was started. */
    void onFinish(int what);
}
