/*
 * Shows an offer wall page nearly full screen in a dialog: an OfferWebView sits in a rounded,
 * translucent gray frame, and a close button overhangs the frame's top-left corner. The context
 * must be an Activity, because it is cast when the web view is created. Back presses go to the
 * page first: while the web view's detail flag is set, back runs a page script to hide the detail
 * instead of closing the dialog.
 */
package ecom.fennelin.mads.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import ecom.fennelin.mads.offerwall.util.CloseImageView;
import ecom.fennelin.mads.offerwall.util.DeviceInfo;

public class OfferWallDialog extends Dialog implements OnClickListener {
	
	private CloseImageView closeButton;
	private OfferWebView webView;
	private float density = 1f;
	private Window window;

	public OfferWallDialog(Context context, String url) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = this.getWindow();
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		
		View decorView = window.getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);
		decorView.setPadding(0, 0, 0, 0);
		// A touch outside the dialog window cancels the dialog.
		setCanceledOnTouchOutside(true);
		
		RelativeLayout mainLayout = new RelativeLayout(context);
		RelativeLayout webContentLayout = new RelativeLayout(context);
		
		density = DeviceInfo.getDensity(context);
		// The corner radius and the padding both scale with density; for example, density 2 gives
		// a 16 px radius and 16 px padding on both layouts.
		float roundRadius = 8 * density;
		RoundRectShape roundRectShape = new RoundRectShape(new float[] { roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius }, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		// The colour is ARGB with alpha 0xcc, so the gray frame is about 80% opaque.
		shapeDrawable.getPaint().setColor(Color.parseColor("#cc999999"));
		webContentLayout.setBackgroundDrawable(shapeDrawable);
		
		int pad = Math.round(8 * density);
		webContentLayout.setPadding(pad, pad, pad, pad);
		mainLayout.setPadding(pad, pad, pad, pad);
		
		setContentView(mainLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		webView = new OfferWebView((Activity)context);
		webContentLayout.addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
		closeButton = new CloseImageView(context);
		closeButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams closeViewLyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeViewLyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The negative margins pull the button over the padding. With density 2, its left edge is
		// 16 - 18 = -2 px and its top edge is 16 - 16 = 0. Clipping is turned off below so the
		// overhanging part still draws.
		closeViewLyParams.leftMargin = (int) (-9 * density);
		closeViewLyParams.topMargin = (int) (-8 * density);
		closeButton.bringToFront();
		
		mainLayout.setClipChildren(false);
		mainLayout.setClipToPadding(false);
		mainLayout.addView(webContentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Adding the button after the web content makes it draw on top of that content.
		mainLayout.addView(closeButton, closeViewLyParams);
		
		webView.loadUrl(url);
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show(). Because the current window attributes are copied first,
		// existing flags such as FLAG_DIM_BEHIND are kept while the window is set to fill the
		// screen with a 0.7 dim.
		applyWindowParams();
	}
	
	private void applyWindowParams() {
		WindowManager.LayoutParams lyParams = new WindowManager.LayoutParams();
		lyParams.copyFrom(window.getAttributes());
		
		lyParams.width = LayoutParams.MATCH_PARENT;
		lyParams.height = LayoutParams.MATCH_PARENT;
		lyParams.dimAmount = 0.7f;
		
		window.setAttributes(lyParams);
	}
	
	@Override
	public void onClick(View v) {
		// The close button is the only view that registers this listener, so a click dismisses the
		// dialog.
		dismiss();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean intercept = false;
		
		// Only the key-down of back is consumed, and only while the detail is shown. Every other
		// event, including back with no detail open, takes the normal Dialog path.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
					webView.isDetailShown()) {
				webView.executeScript("Fennelin.util.hideDetail()");
				intercept = true;
			}
		}
		
		return intercept?true:super.dispatchKeyEvent(event);
	}
}
