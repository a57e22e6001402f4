/*
 * Looks up display names by a uid string. Results are kept in an in-memory LruCache, and misses
 * are fetched over HTTP from a worker in a static pool of five threads. loadName returns a cached
 * name at once; on a miss it returns null and later hands the fetched name to a
 * NameDownloadCallBack through a Handler.
 */
package com.drarilia.lingtong.downloadimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.TextView;

import com.drarilia.lingtong.http.AbbcRequestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncNameLoader {
	private LruCache<String, String> mMemoryCache;
	private static volatile ExecutorService threadPools = null;

	public AsyncNameLoader(Context context) {
		// 获取系统分配给应用程序的最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Budget units are characters, because sizeOf below returns each name's length.
		int mCacheSize = maxMemory / 8;
		// 给LruCache分配最大内存的1/8
		mMemoryCache = new LruCache<String, String>(mCacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return value.length();
			}
		};
	}

	public ExecutorService getThreadPool() {
		ExecutorService pools = threadPools;
		if (pools == null) {
			synchronized (ExecutorService.class) {
				if (threadPools == null) {
					// 采用线程池的方式管理线程，这里线程池线程数5
					threadPools = Executors.newFixedThreadPool(5);
				}
				pools = threadPools;
			}
		}
		return pools;
	}

	public String loadName(final TextView textView, final String nameUrl, final NameDownloadCallBack nameDownloadCallBack) {
		if (nameUrl == null || "" == nameUrl) {
			return null;
		}
		if(getNameFromMemCache(nameUrl) != null){
			return getNameFromMemCache(nameUrl);
		}
		if (nameUrl == null || nameUrl.equals("")) {
			return null;
		}
		// A no-argument Handler binds to the calling thread's Looper, so loadName must be called
		// on a thread that has one; the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (nameDownloadCallBack != null) {
						String strName = (String) msg.obj;
						nameDownloadCallBack.onNameDownloaded(textView, strName);
					}
				}
			}
		};

		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.add("uid", nameUrl);
				// Only a non-null success reaches the callback; failures are ignored, so the
				// callback is never called for a failed fetch.
				AbbcRequestClient.get("http://names.example:81/api/menjin/nicheng.php", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {}

					@Override
					public void onSuccess(String data) {
						if (data != null) {
							if (getNameFromMemCache(nameUrl) == null) {
								addNameToMemoryCache(nameUrl, data);
							}
							Message msg = new Message();
							msg.what = 1;
							msg.obj = data;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Throwable throwable, String result) {}

					@Override
					public void onFinish() {}
				});
			}
		});
		return null;
	}

	public void addNameToMemoryCache(String key, String name) {
		if (getNameFromMemCache(key) == null && name != null) {
			mMemoryCache.put(key, name);
		}
	}

	public String getNameFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Shuts down the static pool, so queued tasks still finish but new ones are refused; the next
	 * getThreadPool call creates a fresh pool.
	 */
	public synchronized void shutDownThreadPool() {
		synchronized (ExecutorService.class) {
			if (threadPools != null) {
				threadPools.shutdown();
				threadPools = null;
			}
		}
	}

	public interface NameDownloadCallBack {
		public void onNameDownloaded(TextView textView, String name);
	}
}
