// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** The connection failed or broke off. */
public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
