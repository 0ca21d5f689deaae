/*
 * Loads one image in the background and shows it in an ImageView. doInBackground takes the first
 * TaskParam and looks up the static imagesCache by its filename. On a miss it asks BitmapCache and
 * caches the result. onPostExecute sets the bitmap only if the task was not cancelled and the view
 * is still reachable.
 */
package com.cyneria.wimart.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoaderTask extends AsyncTask<TaskParam, Void, Bitmap> {
	private static final String TAG = "ImageLoaderTask";

	/**
	 * Weak, so a pending task does not keep a discarded view alive.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private TaskParam param;

	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	public ImageLoaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(TaskParam... params) {
		param = params[0];
		return loadImageFile(param.getFilename(), param.getImgUrl());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 从缓存或BitmapCache中取得图片 filename：图片缓存的键
	 * **/
	private Bitmap loadImageFile(String filename, String imgUrl) {
		boolean incache = false;
		InputStream in = null;
		Bitmap bmp;
		try {
			if(imagesCache.get(filename) != null){
				bmp = imagesCache.get(filename);
			}else {
				bmp = BitmapCache.getInstance().getBitmap(filename, param.getImgUrl());
				// A null result is stored too, but a null lookup falls back to BitmapCache again
				// on the next call.
				imagesCache.put(filename, bmp);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed>>>>>>>>", e);
			Log.i("======ImageLoader=======", "fetchDrawable failed>>>>>>>>");
			return null;
		} finally {
			if (incache) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
}
