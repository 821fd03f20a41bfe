package com.alrinor;

import android.graphics.Bitmap;

/**
 * Runs on the UI thread and sets the bitmap on the target view, unless the view has since been
 * given another url.
 */
class BitmapDisplayTask implements Runnable
{
	/**
	 * The target view's url is read from the loader on the UI thread, just before the bitmap is
	 * set.
	 */
	final ImageLoader loader;
	final Bitmap bitmap;
	final ImageRequest request;

	BitmapDisplayTask(ImageLoader _loader, Bitmap _bitmap, ImageRequest _request)
	{
		loader=_loader;
		bitmap=_bitmap;
		request=_request;
	}

	@Override
	public void run()
	{
		// Skips the bitmap when the view now has no url in the loader, or a different one.
		if(loader.isCancelled(request))return;
		request.target.setImageBitmap(bitmap);
	}
}
