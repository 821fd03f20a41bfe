/*
 * Full-screen activity that loads the wall URL from the curl extra into an OfferWebView and shows
 * a horizontal progress dialog until the page reaches 100 percent. A back press while the page
 * reports its detail view as shown runs page script to hide that view; otherwise back behaves as
 * usual. The dialog and web view are released in onDestroy.
 */
package ecom.fennelin.mads.offerwall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 建议使用 OfferWalls.showOfferWallActivity()
 */
public class OfferWallActivity extends Activity {
    private OfferWebView webView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // Set by OfferWalls.showOfferWallActivity; getStringExtra gives null when the extra is
        // absent.
        String url = intent.getStringExtra("curl");

        progressDialog = new ProgressDialog(OfferWallActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        webView = new OfferWebView(this);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates happen only while the dialog is up, so progress callbacks after
                // dismissal do nothing.
                if (newProgress < 100 && progressDialog.isShowing())
                    progressDialog.setProgress(newProgress);
                
                if (newProgress == 100 && progressDialog.isShowing())
                    progressDialog.dismiss();

            }
        });
        webView.loadUrl(url);
        progressDialog.show();

        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        // Only the key-down half of back is consumed; the page's detail flag comes from calls to
        // setDetaiShown.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && webView.isDetailShown()) {
            webView.executeScript("Fennelin.util.hideDetail()");
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }
}
