package com.alrinor;

import android.widget.ImageView;

/**
 * Pairs a url with its view, so the view's latest url can be checked before display.
 */
class ImageRequest
{
	final String url;
	final ImageView target;

	ImageRequest(String _url, ImageView _target)
	{
		url=_url;
		target=_target;
	}
}
