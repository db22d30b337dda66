/*
 * In-place web viewer made of a WebView, a progress bar and a back button, all set up in
 * onFinishInflate. loadPage clears the view and then loads an address, so it may only be called
 * after inflation. A back button click or a back key release rewinds the WebView's whole history
 * and then calls the BackKeyListener, which lets the host close the viewer. Caching is disabled,
 * so every load goes to the network.
 */
package com.zenrinor.launcher.news.newspage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.BackKeyListener;

public class NewsWabViewPage extends LinearLayout{
    private WebView webView;
    private ProgressBar progressBar;
    private String tag = "WebViewContainer";
    /**
     * Null until setOnBackKeyListener is called. The back paths call onBackKey without a check, so
     * it must be set before the user can press back.
     */
    BackKeyListener backKeyListener  = null;
    public NewsWabViewPage(Context context) {
        super(context);
    }

    public NewsWabViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void loadPage(String url) {
        webView.clearView();
        webView.loadUrl(url);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(tag, "dispatchKeyEvent " + event.getKeyCode());
        // Only the key release is handled and consumed. The key-down and all other keys go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.d(tag, "dispatchKeyEvent: getAction" + event.getAction() );
            // Each goBack steps one entry, so the loop ends at the first page in history.
            while (webView.canGoBack()) {
                webView.goBack();
            }
            webView.goBack();
            backKeyListener.onBackKey();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        (findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                while (webView.canGoBack()) {
                    webView.goBack();
                }
                backKeyListener.onBackKey();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(tag, "onProgressChanged: " + newProgress);
                // The bar is shown for any progress below 100 and hidden at exactly 100. A new
                // load therefore makes it visible again.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(tag, "onReceivedError: ");
                // On an error the bar is filled and hidden, so it does not stay on screen after a
                // failed load.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // The container uses the primary color behind the WebView and the toolbar.
        this.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setOnBackKeyListener(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }
}
