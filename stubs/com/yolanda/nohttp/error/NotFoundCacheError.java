// Stand-in for the NoHttp SDK (com.yolanda.nohttp.error): a failure handed to onFailed.
package com.yolanda.nohttp.error;

/** No cached answer was found; this stand-in caches nothing, so it never raises it. */
public class NotFoundCacheError extends Exception {
}
