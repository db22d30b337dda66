/*
 * Shows one article in a WebView, taking its address from the intent's "url" extra. A toolbar with
 * a back arrow serves as the action bar, and its home item finishes the activity. The chrome
 * client drives a progress bar during page loads. The bar is hidden once progress reaches 100 or
 * the WebView client reports a load error.
 */
package com.zenrinor.launcher.news.newspage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenrinor.launcher.R;

public class NewsDetailActivity extends AppCompatActivity {
    private final String tag = getClass().getSimpleName();
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setTitle(getResources().getString(R.string.news_detail_title));
        progressBar = (ProgressBar) findViewById(R.id.progress);
        Intent intent = getIntent();
        // The caller must supply the page address under the "url" key; no other extra is read.
        String url = intent.getStringExtra("url");
        Log.d(tag, "onCreate: url --->" + url);
        WebView mWebView = (WebView) findViewById(R.id.web_view);
        // Zoom is disabled twice: the built-in controls are turned off and zoom support is turned
        // off as well.
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setSupportZoom(false);
        // SINGLE_COLUMN asks the WebView to fit the page content into the screen width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(tag, "onProgressChanged: " + newProgress);
                progressBar.setProgress(newProgress);
                // Hidden at 100, shown again while a later page is loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(tag, "onReceivedError: ");
                // On an error the bar is forced to 100 and hidden, so a failed load does not leave
                // it stuck part-way.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's navigation arrow. After finishing, the call still
        // falls through to super, and super's result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
