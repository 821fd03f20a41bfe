package com.alrinor;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Runs off the UI thread and posts the finished bitmap back to the UI thread of the target view's
 * activity.
 */
class ImageLoadTask implements Runnable
{
	final ImageLoader loader;
	ImageRequest request;

	ImageLoadTask(ImageLoader _loader, ImageRequest _request)
	{
		loader=_loader;
		request=_request;
	}

	@Override
	public void run()
	{
		// Checks before the load so a cancelled request does no network or disk work.
		if(loader.isCancelled(request))return;
		String url=request.url;
		Bitmap b=loader.loadBitmap(url);
		if (b!=null){
			loader.cache.put(request.url, b);
			// Checks again after caching, because the request may be cancelled while the bitmap
			// loads; the bitmap still stays cached.
			if(loader.isCancelled(request))return;
			
			BitmapDisplayTask bdt=new BitmapDisplayTask(loader,b,request);
			// Assumes the target view's context is an Activity; any other context throws
			// ClassCastException here.
			Activity a=(Activity)request.target.getContext();
			a.runOnUiThread(bdt);
		}
	}

}
