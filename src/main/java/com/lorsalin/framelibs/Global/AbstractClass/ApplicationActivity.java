package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * Activity base: the view finder $, the application's list of open activities and the app-internal
 * "refresh view" broadcast between screens.
 */
public abstract class ApplicationActivity extends FragmentActivity {

    static final String ACTION_REFRESH_VIEW = "com.lorsalin.framelibs.REFRESH_VIEW";

    /** Finds views in the content set by setContentView, also views added to it later. */
    protected ActionActivity $;
    private BroadcastReceiver viewReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchApplication().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        $ = new ActionActivity(findViewById(android.R.id.content));
    }

    public BaseApplication fetchApplication() {
        return (BaseApplication) getApplication();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void hideSoftKeyBoard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** From now until this screen is destroyed, sendBroadReceiver calls reach onRefreshView. */
    protected void onRegisterViewReceiver() {
        viewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefreshView(intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(viewReceiver, new IntentFilter(ACTION_REFRESH_VIEW));
    }

    /** Receives the extras that a screen passed to sendBroadReceiver. */
    public void onRefreshView(Intent intent) {
    }

    /** Sends the extras of intent (none when null) to every registered screen and fragment. */
    public void sendBroadReceiver(Intent intent) {
        Intent broadcast = new Intent(ACTION_REFRESH_VIEW);
        if (intent != null) {
            broadcast.putExtras(intent);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    protected void onDestroy() {
        if (viewReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(viewReceiver);
        }
        fetchApplication().removeActivity(this);
        super.onDestroy();
    }
}
