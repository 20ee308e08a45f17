package com.syvovio.tv;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片（影片海报），加载过的图片按url缓存。
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Returns the cached drawable at once. Otherwise returns null, loads the url on a new thread
	 * and hands the drawable to the callback on the caller's thread, which must have a looper
	 * (the main thread). A failed load never calls back, so the caller's placeholder stays.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// Cached here, on the caller's thread, so the map is only used from that thread.
				imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		return null;
	}

	//从url读取图片
	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream i = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(i, "src");
			i.close();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
