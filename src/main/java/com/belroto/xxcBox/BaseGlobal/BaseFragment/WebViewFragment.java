package com.belroto.xxcBox.BaseGlobal.BaseFragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belroto.xxcBox.R;

/**
 * Detail page of a message, article or notice: the TITLE argument in the title bar and the URL
 * argument in a WebView, with a loading bar.
 */
public class WebViewFragment extends ApplicationTitleBarFragment {
    private WebView webView;
    private ProgressBar webViewPB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class builds the title bar and the content group here.
        super.onCreate(savedInstanceState);
        titleBar.setTitleText(getArguments().getString("TITLE"));
        setContentViewFun(R.layout.w_web_view_fragment);
        webView = $.findViewById(R.id.webViewFragment);
        webViewPB = $.findViewById(R.id.webViewFragmentPB);
        // Links and redirects stay in this page instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewPB.setProgress(newProgress);
                if (newProgress == 100) {
                    webViewPB.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(getArguments().getString("URL"));
    }
}
