// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** The URL is malformed. */
public class URLError extends Exception {
    public URLError(String message) {
        super(message);
    }
}
