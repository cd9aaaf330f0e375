/*
 * Sends HTTP requests for the app: a blocking form POST on a fresh client per call, and
 * asynchronous GET and POST calls through one shared AsyncHttpClient with a 30-second timeout. The
 * shared client gives each request its own context and wraps every response handler in a proxy
 * that keeps it reachable until its replies are handled. It also tags requests sent without a
 * context with the application instance. All helpers here send without a context, so
 * cancelAsyncRequests, which cancels by that same application context, reaches all of them.
 * asyncGet and asyncPost first check connectivity; the get overloads do not.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	
	private static final String Tag = "HttpClientUtil";
	
    private static AsyncHttpClient client = new AsyncHttpClient() {
        // 每个请求用自己的上下文：并发请求共用一个上下文时会读到别的请求已释放的连接
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext(parent) stores new attributes in the child and falls back to the
            // parent for reads, so shared defaults stay visible while per-request state stays
            // separate.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, kept(responseHandler),
                    context != null ? context : BaseApplication.getInstance());
        }
    };

    // 回调 Handler 只弱引用响应处理器：处理器在应答消息处理前被回收，应答就丢了。
    // 请求结束时再向主线程投一条消息，处理器活到它的应答都处理完。
    private static ResponseHandlerInterface kept(final ResponseHandlerInterface handler) {
        return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
                new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    // Reflection wraps the handler's own exception; rethrowing the cause lets the
                    // library see the original exception type.
                    throw e.getCause();
                } finally {
                    // Runs in finally, so the keep-alive post is queued even if sendFinishMessage
                    // throws.
                    if (method.getName().equals("sendFinishMessage")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The result is unused; the call exists only so the runnable
                                // captures handler.
                                handler.hashCode();
                            }
                        });
                    }
                }
            }
        });
    }
    
    static {
    	// Milliseconds: 30000 is 30 seconds, applied to the shared client only; syncPost builds
    	// its own client and does not get this timeout.
    	client.setTimeout(30000);
	}
    
    /**
     * 同步post
     *
     * @param url
     * @param params
     * @return
     */
    public static String syncPost(String url, List<NameValuePair> params) {
        // Stays empty on a non-200 status or any caught exception, so callers cannot tell a
        // failure from an empty body.
        String data = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost req = new HttpPost(url);
        try {
            req.setEntity(new UrlEncodedFormEntity(params));
            // Blocks the calling thread until the reply arrives; Android refuses network I/O on
            // the main thread.
            HttpResponse res = client.execute(req);
            if (res.getStatusLine().getStatusCode() == 200) {
                data = EntityUtils.toString(res.getEntity(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        	Log.e(Tag, e.getMessage());
        } catch (ClientProtocolException e) {
        	Log.e(Tag, e.getMessage());
        } catch (IOException e) {
        	Log.e(Tag, e.getMessage());
        } finally {
            // Shutting down releases the per-call client's connections whether or not execute
            // succeeded.
            client.getConnectionManager().shutdown();
        }
        return data;
    }
    
    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
    	
    	Log.i(Tag, uString);
        client.get(uString, bHandler);
    }
    
    public static void get(String urlString, AsyncHttpResponseHandler res) {
    	
		Log.i(Tag, urlString);
		client.get(urlString, res);
	}
	
	public static void get(String urlString, JsonHttpResponseHandler res) {
    	
		Log.i(Tag, urlString);
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		// 参数可能含有会话ID，不写入日志
		Log.i(Tag, String.valueOf(urlString));
		client.get(urlString, params, res);
	}
	
	/**
	 * 异步请求
	 * @param url
	 * @param params
	 * @param handler
	 */
	public static void asyncGet(String url ,RequestParams params ,AsyncHttpResponseHandler handler){
		
		// When offline, a toast is shown and the handler is never called, not even onStart or
		// onFinish.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
			return;
		}
		
		Log.i(Tag, String.valueOf(url));
		client.get(url, params, handler);
	}
	
	public static void asyncPost(String url, RequestParams params,AsyncHttpResponseHandler handler){
		
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
			return;
		}
		
		Log.i(Tag, String.valueOf(url));
		client.post(url, params, handler);
	}
	
	/**
	 * 取消异步请求
	 */
	public static void cancelAsyncRequests (Boolean mayInterruptIfRunning) {
		client.cancelRequests(BaseApplication.getInstance(), mayInterruptIfRunning);
	}
	
	/**
	 * Changes made through the returned client, such as headers or timeouts, affect every request
	 * sent by this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
	
}
