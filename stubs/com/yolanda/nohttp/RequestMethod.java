// Stand-in for the NoHttp SDK (com.yolanda.nohttp): the HTTP methods a request can use.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST, PUT, HEAD, DELETE, OPTIONS, TRACE, PATCH;

    /**
     * POST, PUT and PATCH send their params as a form body; the others in the URL's query.
     */
    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == PATCH;
    }
}
