package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * Fragment base: setContentView inflates the layout at once (usable from onAttach on) and
 * onCreateView shows it; the fragment can receive the app-internal "refresh view" broadcast.
 */
public abstract class ApplicationFragment extends Fragment {

    protected ActionActivity $;
    private BroadcastReceiver viewReceiver;

    public void setContentView(int layoutResID) {
        $ = new ActionActivity(getContext(), layoutResID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return $.getView();
    }

    public BaseApplication fetchApplication() {
        return (BaseApplication) getContext().getApplicationContext();
    }

    /** From now until this fragment is destroyed, sendBroadReceiver calls reach onRefreshView. */
    protected void onRegisterViewReceiver() {
        viewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefreshView(intent);
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(viewReceiver,
                new IntentFilter(ApplicationActivity.ACTION_REFRESH_VIEW));
    }

    /** Receives the extras that a screen passed to sendBroadReceiver. */
    public void onRefreshView(Intent intent) {
    }

    @Override
    public void onDestroy() {
        if (viewReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(viewReceiver);
        }
        super.onDestroy();
    }
}
