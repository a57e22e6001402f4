package com.drarilia.lingtong.http;

import android.content.Context;

import com.drarilia.lingtong.util.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;
import java.util.Random;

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
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	private static final int TIME_OUT = 10 * 1000; 
	// 库只以弱引用把回复交给 responseHandler，回调处理前若被回收，回复就丢了：留住最近的这些
	private static final LinkedList<AsyncHttpResponseHandler> recentHandlers = new LinkedList<AsyncHttpResponseHandler>();

	private static void keep(AsyncHttpResponseHandler responseHandler) {
		synchronized (recentHandlers) {
			recentHandlers.add(responseHandler);
			if (recentHandlers.size() > 64) {
				recentHandlers.removeFirst();
			}
		}
	}

	/*
	 * 描述：get请求
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
		client.setTimeout(TIME_OUT); 
		keep(responseHandler);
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
		keep(responseHandler);
		client.post(getAbsoluteUrl(url), params, responseHandler);

	}
	
	// 带签名请求头的post请求
	public static void postRongYun(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		HttpProtocolParams.setUseExpectContinue(client.getHttpClient()
				.getParams(), false);
	    client.setTimeout(TIME_OUT); 
	    Random r = new Random();
		String Nonce= "" +(r.nextInt(10000) + 10000);
		String Timestamp = "" + System.currentTimeMillis()/1000;
		// 签名头只给这一个请求，不加到共用的 client 上
		Header[] headers = { new BasicHeader("App-Key", "YOUR_APP_KEY"),
				new BasicHeader("Nonce", Nonce),
				new BasicHeader("Timestamp",Timestamp ),
				new BasicHeader("Signature", MD5.encryptToSHA("YOUR_APP_SECRET"+Nonce+Timestamp) ) };
		keep(responseHandler);
		client.post(null, getAbsoluteUrl(url), headers, params, "application/x-www-form-urlencoded", responseHandler);
	}	
	

	/*
	 * 描述：构造请求地址
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

}
