/*
 * Loads images by URL off the UI thread. loadDrawable answers from a soft-reference cache when it
 * can. Otherwise it queues a download on a five-thread pool and later hands the result to the
 * callback on the handler's thread.
 */
package com.cyneria.wimart.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that constructs the loader, so construct the loader on the
	 * UI thread for callbacks to arrive there.
	 */
	private final Handler handler = new Handler();
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	public Drawable loadDrawable(final String fileName, final String imageUrl,
			final ImageCallback callback) {		
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		executorService.submit(new Runnable() {
			public void run() {
				try {					
					final Drawable drawable =loadImageFromUrl(fileName, imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Null means the image is pending, including after the cached reference was cleared. On a
		// download failure the exception stays in the discarded Future, so the callback never
		// runs.
		return null;
	}
	
	/** 以文件流的方式得到Drawable */
	protected Drawable loadImageFromUrl(String fileName, String imageUrl) {
		try(InputStream in = new URL(imageUrl).openStream()){
			return Drawable.createFromStream(in, fileName);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	
}
