package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 60-second countdown on the "get SMS code" button: the button shows the seconds left and takes
 * no clicks until the countdown ends.
 */
public class TimeCount extends CountDownTimer {
    private final TextView button;
    private final String originalText;

    public TimeCount(TextView button, String originalText) {
        super(60000, 1000);
        this.button = button;
        this.originalText = originalText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Rounded up, so the first tick shows 60.
        button.setText("重新获取(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    /**
     * Also called by the screens right after cancel() when sending the code failed.
     */
    @Override
    public void onFinish() {
        button.setText(originalText);
        button.setClickable(true);
    }
}
