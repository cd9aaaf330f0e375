// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** The host name did not resolve. */
public class UnKnownHostError extends Exception {
    public UnKnownHostError(String message) {
        super(message);
    }
}
