// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** Connecting or reading timed out. */
public class TimeoutError extends Exception {
    public TimeoutError(String message) {
        super(message);
    }
}
