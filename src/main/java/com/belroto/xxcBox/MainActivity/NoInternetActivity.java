/*
 * Shown when a message is opened without a network connection. The retry button checks
 * connectivity again and, when a network is available, forwards each extra it was started with to
 * WebViewActivityThis and closes itself. The second button opens the system wireless settings.
 * Without a network, retry only shows a toast and the screen stays.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;

public class NoInternetActivity extends BaseTitleBarActivity implements View.OnClickListener
{
    private TextView reView;
    private TextView setNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_no_internet);
        initUI();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar)
    {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("网络不可用");
    }

    private void initUI()
    {
        reView = $.findViewById(R.id.reView);
        setNetwork = $.findViewById(R.id.setNetwork);
        reView.setOnClickListener(this);
        setNetwork.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.reView:
                // Uses the same check as MainDetailActivity, which returns false when no network
                // is active.
                boolean networkflag =isNetworkConnected(this);
                if(networkflag)
                {
                    Intent intent = new Intent(NoInternetActivity.this,WebViewActivityThis.class);
                    // Extras are copied one by one, so an extra is forwarded only if it is listed
                    // here.
                    intent.putExtra("TITLE",getIntent().getStringExtra("TITLE"));
                    intent.putExtra("URL",getIntent().getStringExtra("URL"));
                    intent.putExtra("message_id",getIntent().getStringExtra("message_id"));
                    intent.putExtra("context", getIntent().getStringExtra("context"));
                    intent.putExtra("TAG",getIntent().getStringExtra("TAG"));
                    intent.putExtra("TAGNAME",getIntent().getStringExtra("TAGNAME"));
                    intent.putExtra("STITLE", getIntent().getStringExtra("STITLE"));
                    intent.putExtra("STEXT", getIntent().getStringExtra("STEXT"));
                    intent.putExtra("IMAGEURL", getIntent().getStringExtra("IMAGEURL"));
                    intent.putExtra("SURL", getIntent().getStringExtra("SURL"));
                    // STATUS falls back to false when the caller did not set it, which is the case
                    // for rows whose tag is not "message".
                    intent.putExtra("STATUS",getIntent().getBooleanExtra("STATUS",false));
                    startActivity(intent);
                    // Finishing removes this screen, so the web view is shown in its place.
                    finish();
                }else
                {
                    ToastMessage.getInstance().showToast(NoInternetActivity.this,"网络连接异常，请检查网络");
                }
                break;
            case R.id.setNetwork:
                // Opens the system wireless settings; coming back does not check again, so the
                // user must press retry.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                break;
        }
    }
    //判断网络是否可用
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise it returns the
        // active network's availability.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
