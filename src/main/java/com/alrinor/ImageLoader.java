package com.alrinor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the network in image views: from the memory cache when it holds the url, else
 * downloaded and decoded off the UI thread.
 */
public class ImageLoader
{
	final BitmapMemoryCache cache=new BitmapMemoryCache();
	// The url each view was last asked to show
	private final Map<ImageView, String> views=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once. Further requests wait in the executor's queue.
	 */
	private final ExecutorService executor=Executors.newFixedThreadPool(3);

	public void displayImage(String url, ImageView view)
	{
		// The url is recorded before the cache check. An older pending download for this view then
		// counts as cancelled.
		views.put(view, url);
		Bitmap b=cache.get(url);
		if(b!=null)
			view.setImageBitmap(b);
		else
			executor.submit(new ImageLoadTask(this, new ImageRequest(url, view)));
	}

	boolean isCancelled(ImageRequest request)
	{
		String url=views.get(request.target);
		// A view with no recorded url, or with a different url, counts as cancelled.
		return url==null || !url.equals(request.url);
	}

	Bitmap loadBitmap(String url)
	{
		try
		{
			HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
			try
			{
				InputStream is=conn.getInputStream();
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch(Throwable ex)
		{
			// Any Throwable, including OutOfMemoryError, gives null instead of propagating.
			ex.printStackTrace();
			return null;
		}
	}
}
