// Stand-in for the NoHttp SDK (com.yolanda.nohttp): a server's answer to a request.
package com.yolanda.nohttp;

public class Response<T> {
    private final T result;
    private final String body;

    Response(T result, String body) {
        this.result = result;
        this.body = body;
    }

    /** The result the request parsed from the body. */
    public T get() {
        return result;
    }

    /** The body as the server sent it. */
    @Override
    public String toString() {
        return body;
    }
}
