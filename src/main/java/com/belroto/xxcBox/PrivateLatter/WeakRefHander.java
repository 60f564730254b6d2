package com.belroto.xxcBox.PrivateLatter;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * From start() until stop(), hands a message (what 0) to the callback at once and then every
 * interval ms. Holds the callback weakly, so a finished screen is not kept alive.
 */
public class WeakRefHander extends Handler {

    private final WeakReference<Handler.Callback> callback;
    private final int interval;

    public WeakRefHander(Handler.Callback callback, int interval) {
        this.callback = new WeakReference<>(callback);
        this.interval = interval;
    }

    public void start() {
        removeMessages(0);
        sendEmptyMessage(0);
    }

    public void stop() {
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
            sendEmptyMessageDelayed(0, interval);
        }
    }
}
