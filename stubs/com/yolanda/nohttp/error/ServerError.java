// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** The server answered 5xx. */
public class ServerError extends Exception {
    public ServerError(String message) {
        super(message);
    }
}
