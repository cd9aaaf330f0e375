// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** The server answered 4xx: the request is wrong. */
public class ClientError extends Exception {
    public ClientError(String message) {
        super(message);
    }
}
