/*
 * Loads bitmaps by URL through three layers: an in-memory LruCache keyed by the URL, files in
 * FileUtil's head storage named by changeUrlToName, and a download on a shared pool of five
 * threads. loadImage returns a cached bitmap at once when it can. Otherwise it returns null and
 * later delivers the download to an ImageDownloadCallBack through a Handler. The pool is static
 * and created lazily under a lock on ExecutorService.class; shutDownThreadPool drops it, so the
 * next call builds a new one.
 */
package com.drarilia.lingtong.downloadimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.drarilia.lingtong.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private LruCache<String, Bitmap> mMemoryCache;
	private FileUtil fileUtil;
	private static volatile ExecutorService threadPools = null;

	public AsyncImageLoader(Context context) {
		// 获取系统分配给应用程序的最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is in bytes, since sizeOf below counts each bitmap's row bytes times its
		// height.
		int mCacheSize = maxMemory / 8;
		// 给LruCache分配最大内存的1/8
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return value.getRowBytes() * value.getHeight();
			}

		};
		fileUtil = new FileUtil(context);
	}

	public static String changeUrlToName(String url){
		return url.replaceAll(":","_").replaceAll("//","_").replaceAll("/","_").replaceAll("=","_")
				.replaceAll(",","_").replaceAll("&","_").replace("?","_");
	}

	/**
	 * Reads only the disk copy, and on success overwrites any memory-cache entry for the URL.
	 */
	public Bitmap getBitmap(String imageUrl) {
		Bitmap bitmap = null;
		String fileName = changeUrlToName(imageUrl);
		String filePath = fileUtil.getHeadStorage()+"/"+fileName;
		if (fileUtil.isHeadFileExists(fileName)) {
			bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap != null) {
				mMemoryCache.put(imageUrl, bitmap);
			}
		}
		return bitmap;
	}

	public ExecutorService getThreadPool() {
		ExecutorService pools = threadPools;
		if (pools == null) {
			synchronized (ExecutorService.class) {
				if (threadPools == null) {
					// 为了下载图片更加流畅，采用线程池的方式管理线程，这里线程池线程数5
					threadPools = Executors.newFixedThreadPool(5);
				}
				pools = threadPools;
			}
		}
		return pools;
	}

    public Bitmap loadImage(final int flag, final ImageView imageView, final String imageUrl, final ImageDownloadCallBack imageDownloadCallBack) {
		if (imageUrl == null || "" == imageUrl) {
			return null;
		}
		final String fileName = changeUrlToName(imageUrl);
		String filePath = fileUtil.getHeadStorage()+"/"+fileName;
		// A flag of 0 or below checks memory, then disk, and returns at the first hit; if the file
		// exists but decodes to null, null is returned and nothing is downloaded. A flag of 1 or
		// above always downloads.
		if (1 > flag){
			if(getBitmapFromMemCache(imageUrl) != null){
				return getBitmapFromMemCache(imageUrl);
			}
			if (fileUtil.isHeadFileExists(fileName)){
				Bitmap ret = BitmapFactory.decodeFile(filePath);
				addBitmapToMemoryCache(imageUrl,ret);
				return ret;
			}
		}
		if (imageUrl == null || imageUrl.equals("")) {
			return null;
		}
		// A Handler built with no arguments binds to the calling thread's Looper, so loadImage
		// must run on a thread that has one, and the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (imageDownloadCallBack != null) {
						Bitmap imgBm = (Bitmap) msg.obj;
						imageDownloadCallBack.onImageDownloaded(imageView, imgBm);
					}
				}
			}
		};

		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String fileName = changeUrlToName(imageUrl);
				InputStream inputStream = HTTPService.getInstance().getStream(imageUrl);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				closeStream(inputStream);
				if (bitmap != null) {
					// After a download, a flag above 1 deletes the disk copy when the URL is also
					// in memory, a flag of 0 or below saves the new bitmap to disk, and a flag of
					// exactly 1 does neither.
					if(1 < flag){
						if (getBitmapFromMemCache(imageUrl) != null && fileUtil.isHeadFileExists(fileName)) {
							fileUtil.deleteHeadImg(fileName);
						}
					}
					if(0 >= flag) {
						try {
							fileUtil.saveBitmap(fileName, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bitmap;
					handler.sendMessage(msg);
					addBitmapToMemoryCache(imageUrl,bitmap);
				}
			}
		});
		return null;
	}

	/**
	 * Downloads again in the background and replaces the disk file; the memory cache keeps any
	 * existing entry, since addBitmapToMemoryCache never overwrites one.
	 */
	public Bitmap reloadImage(final String imageUrl) {
		if (imageUrl == null || "" == imageUrl) {
			return null;
		}
		final String fileName = changeUrlToName(imageUrl);
		if (imageUrl == null || imageUrl.equals("")) {
			return null;
		}
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = HTTPService.getInstance().getStream(imageUrl);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				closeStream(inputStream);
				if (bitmap != null) {
					if (fileUtil.isHeadFileExists(fileName)) {
						fileUtil.deleteHeadImg(fileName);
					}
					try {
						fileUtil.saveBitmap(fileName, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					addBitmapToMemoryCache(imageUrl,bitmap);
				}
			}
		});
		return null;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	private static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void shutDownThreadPool() {
		synchronized (ExecutorService.class) {
			if (threadPools != null) {
				threadPools.shutdown();
				threadPools = null;
			}
		}
	}

	public interface ImageDownloadCallBack {
		public void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}
}
