package com.belroto.xxcBox.PrivateLatter;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Between start() and stop(), hands a message (what 0) to the callback at once and then every
 * interval ms. Holds the callback weakly, so a finished screen is not kept alive.
 */
public class WeakRefHander extends Handler {

    private final WeakReference<Handler.Callback> callback;
    private final int interval;
    private boolean running;

    public WeakRefHander(Handler.Callback callback, int interval) {
        this.callback = new WeakReference<>(callback);
        this.interval = interval;
    }

    public void start() {
        running = true;
        removeMessages(0);
        sendEmptyMessage(0);
    }

    public void stop() {
        running = false;
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback target = callback.get();
        if (target == null || !running) {
            return;
        }
        target.handleMessage(msg);
        if (running) {
            sendEmptyMessageDelayed(0, interval);
        }
    }
}
