/*
 * Holds a single shared AsyncHttpClient that every request in the app goes through, using GET,
 * plain POST or POST with signature headers. Each request gets its own HttpContext, whose parent
 * is the shared context. Each response handler is wrapped in a proxy, and a static set holds a
 * strong reference to it until its finish message has reached the main thread. The static methods
 * set the timeout and Expect-Continue on the shared client before each send.
 */
package com.drarilia.lingtong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarilia.lingtong.util.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AbbcRequestClient {
	private static final String BASE_URL = "";
	// 每个请求用自己的 HttpContext（共用的只作上级，如 cookie）：并发的请求共用一个时，会读到别的请求已释放的连接
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// Both wrappers apply to every request sent by get, post and postRongYun, because all
			// of them end in sendRequest.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					keepUntilDelivered(responseHandler), context);
		}
	};
	/**
	 * Timeout in milliseconds, which is 10 seconds.
	 */
	private static final int TIME_OUT = 10 * 1000; 
	// 库只以弱引用把回复交给 responseHandler：回复交到主线程之前都留住它
	private static final Set<ResponseHandlerInterface> pendingHandlers = Collections
			.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	/**
	 * Stores the handler, then returns a proxy that implements only ResponseHandlerInterface and
	 * forwards every call to it. The proxy starts the handler's release once sendFinishMessage has
	 * been forwarded.
	 */
	private static ResponseHandlerInterface keepUntilDelivered(final ResponseHandlerInterface responseHandler) {
		pendingHandlers.add(responseHandler);
		return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result;
						try {
							// The InvocationTargetException is unwrapped, so the library sees the
							// handler's own exception.
							result = method.invoke(responseHandler, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (method.getName().equals("sendFinishMessage")) {
							// 结束消息之后排到主线程：前面的回复都已交到
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									pendingHandlers.remove(responseHandler);
								}
							});
						}
						return result;
					}
				});
	}

	/*
	 * 描述：get请求
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Expect-Continue is turned off and the timeout is set on the shared client at every call,
		// so these settings affect all requests.
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
		client.setTimeout(TIME_OUT); 
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/*
	 * 描述：post请求
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
	    client.setTimeout(TIME_OUT); 	    
		client.post(getAbsoluteUrl(url), params, responseHandler);

	}
	
	// 带签名请求头的post请求
	public static void postRongYun(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
	    client.setTimeout(TIME_OUT); 
	    Random r = new Random();
		// nextInt(10000) gives 0–9999, so the nonce is a number from 10000 to 19999.
		String Nonce= "" +(r.nextInt(10000) + 10000);
		// The timestamp is in whole seconds.
		String Timestamp = "" + System.currentTimeMillis()/1000;
		// 签名头只给这一个请求，不加到共用的 client 上
		Header[] headers = { new BasicHeader("App-Key", "YOUR_APP_KEY"),
				new BasicHeader("Nonce", Nonce),
				new BasicHeader("Timestamp",Timestamp ),
				new BasicHeader("Signature", MD5.encryptToSHA("YOUR_APP_SECRET"+Nonce+Timestamp) ) };
		// The headers are passed with this one call, with no Android context, and the body is sent
		// form-encoded.
		client.post(null, getAbsoluteUrl(url), headers, params, "application/x-www-form-urlencoded", responseHandler);
	}	
	

	/*
	 * 描述：构造请求地址
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		// Every public method sends its URL through this prefix.
		return BASE_URL + relativeUrl;
	}

}
