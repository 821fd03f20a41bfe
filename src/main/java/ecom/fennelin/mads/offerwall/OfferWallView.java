/*
 * Embeddable layout that hosts the no-toolbar wall page in an OfferWebView inside a full-size
 * vertical LinearLayout, with a progress dialog shown until loading finishes. The publisher id is
 * validated before anything is built, and detaching from the window stops loading and closes the
 * dialog.
 */
package ecom.fennelin.mads.offerwall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OfferWallView extends RelativeLayout {

    private OfferWebView webView;

    ProgressDialog progressDialog;
    
    /**
     * XML attributes and style are ignored; every constructor goes through the one-argument form.
     */
    public OfferWallView(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public OfferWallView(Context context, AttributeSet attrs) {
        this(context);
    }

    public OfferWallView(Context context) {
        super(context);
        
        // 检测开发者ID
        OfferWalls.checkPublisherId();

        // By this point checkPublisherId has thrown if no valid id was set, so this view cannot be
        // created before setPublisherId.
        String url = AdServerSettings.getWallUrlNoToolbar();

        // 主体LinearLayout
        LinearLayout mainLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mainLayout.setLayoutParams(relativeParam);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        // 初始化加载进度框
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        
        // webView
        webView = new OfferWebView((Activity) context);
        // The context was cast to Activity just above, so this view must be created with an
        // Activity context or construction throws ClassCastException.
        webView.loadUrl(url);
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100 && progressDialog.isShowing())
                    progressDialog.setProgress(newProgress);
                
                if (newProgress == 100 && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        mainLayout.addView(webView);
        
        addView(mainLayout);
        
        progressDialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        webView.stopLoading();
        progressDialog.dismiss();
    }

}
