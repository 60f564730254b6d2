/*
 * Shows a fixed web page in a WebView and hides a progress bar once the page reports full
 * progress.
 */
package com.belroto.xxcBox.SettingActivity.Adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;

public class UserXYActivity extends BaseTitleBarActivity{
    private WebView webViewUser;
    private ProgressBar webViewPBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_user_xy);
        webViewUser = $.findViewById(R.id.webViewUser);
        webViewPBind =$.findViewById(R.id.webViewPBind);

        // Set before loadUrl so progress callbacks for the first load reach this client.
        webViewUser.setWebChromeClient(new chromeClient());

        webViewUser.loadUrl("http://app.company.example/user/agreement");

    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("用户协议");
        Log.d("MyTile","绑定2");

    }

    // 页面加载完成后隐藏进度条
    class chromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Only the exact value 100 hides the bar; nothing in this class makes it visible
            // again, so later loads in the same view show no progress.
            if (newProgress == 100) {
                webViewPBind.setVisibility(View.GONE);
            }

            // The base call still runs for every progress value, including values below 100.
            super.onProgressChanged(view, newProgress);
        }

    }

}
