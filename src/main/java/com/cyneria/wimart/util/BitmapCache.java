/*
 * Keeps one shared map from file name to a soft reference to its bitmap. getBitmap returns the
 * cached bitmap if it is still alive; otherwise it downloads imgUrl, decodes it and caches the
 * result.
 */
package com.cyneria.wimart.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * One shared bitmap cache. A bitmap is kept by file name under a soft reference; on a miss it is
 * downloaded from imgUrl and decoded.
 */
public class BitmapCache {

	private static BitmapCache instance;
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot create two instances.
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** 先从内存取图片，没有则下载 */
	public Bitmap getBitmap(String filename, String imgUrl) throws IOException {
		// The lock covers only map access, not the download. Two threads missing the same name
		// therefore both download it, and the later put wins.
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(filename);
			// The system may clear a soft reference under memory pressure, so a present key with a
			// null referent counts as a miss and leads to a new download.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		InputStream in = new URL(imgUrl).openStream();
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// decodeStream returns null for data it cannot decode. That null is returned without being
		// cached, so the next call tries again.
		if (bmp != null) {
			synchronized (cache) {
				cache.put(filename, new SoftReference<Bitmap>(bmp));
			}
		}
		return bmp;
	}

}
