// Stand-in for the NoHttp SDK (com.yolanda.nohttp): sends requests on background threads over
// HttpURLConnection and delivers each OnResponseListener callback on the main thread.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.error.ClientError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Sends the request; what comes back unchanged in every callback of the listener.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A request cancelled while it waited is dropped without a callback.
                if (request.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                perform(what, request, listener);
            }
        });
    }

    private <T> void perform(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final String url = request.url();
        long startMillis = System.currentTimeMillis();
        int code = 0;
        Response<T> response = null;
        Exception failure = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getRequestMethod().name());
            if (request.getRequestMethod().allowRequestBody()) {
                byte[] form = request.buildParams().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            code = connection.getResponseCode();
            if (code >= 500) {
                failure = new ServerError(code + " " + connection.getResponseMessage());
            } else if (code >= 400) {
                failure = new ClientError(code + " " + connection.getResponseMessage());
            } else {
                byte[] body = read(connection.getInputStream());
                response = new Response<T>(request.parseResponse(url, body), new String(body, StandardCharsets.UTF_8));
            }
        } catch (MalformedURLException e) {
            failure = new URLError(e.getMessage());
        } catch (UnknownHostException e) {
            failure = new UnKnownHostError(e.getMessage());
        } catch (SocketTimeoutException e) {
            failure = new TimeoutError(e.getMessage());
        } catch (IOException e) {
            failure = new NetworkError(e.getMessage());
        } catch (Exception e) {
            // The body did not parse.
            failure = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final long networkMillis = System.currentTimeMillis() - startMillis;
        final int responseCode = code;
        final Response<T> succeeded = response;
        final Exception exception = failure;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A request cancelled in flight gets only onFinish, so whatever onStart showed can close.
                if (!request.isCanceled()) {
                    if (exception == null) {
                        listener.onSucceed(what, succeeded);
                    } else {
                        // The tag argument is always null in this stub, unlike NoHttp, which
                        // passes the tag set on the request.
                        listener.onFailed(what, url, null, exception, responseCode, networkMillis);
                    }
                }
                listener.onFinish(what);
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
