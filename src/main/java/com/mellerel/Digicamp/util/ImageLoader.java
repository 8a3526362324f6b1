/*
 * displayImage checks the url, then the in-memory cache, and only on a cache miss starts a new
 * thread that downloads the image, stores it in the cache and posts it to the UI thread through
 * the given activity. The cache map is shared by those threads and the UI thread, so every access
 * holds its lock. Entries stay in the cache for the loader's whole life.
 */
package com.mellerel.Digicamp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Shows images from URLs. The placeholder is shown at once; the image is downloaded on a
 * background thread and kept in memory. Callers tag the ImageView with the url first: a loaded
 * image is applied only while the tag still equals its url, because list rows are recycled.
 */
public class ImageLoader {

	/**
	 * A drawable resource id, 0 until setPlaceHolder is called.
	 */
	private int placeHolder;
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
		// Images are kept in memory only, so the context is not needed.
	}

	public void setPlaceHolder(int drawableRes) {
		this.placeHolder = drawableRes;
	}

	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		// People without an avatar are stored with the text "null".
		if (url == null || url.equals("") || url.equals("null")) {
			imageView.setImageResource(placeHolder);
			return;
		}

		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		imageView.setImageResource(placeHolder);
		// Each cache miss starts its own thread, so two calls for the same url before the first
		// finishes both download it, and the later put replaces the earlier entry.
		new Thread() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// On failure the placeholder stays.
				if (loaded == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, loaded);
				}
				// Views may be changed only on the UI thread, so the bitmap is handed over through
				// the activity.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Returns the decoded image, or null when it can't be read.
	 */
	private Bitmap download(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// decodeStream returns null for data it can't decode, which displayImage handles like
			// a failed download.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
