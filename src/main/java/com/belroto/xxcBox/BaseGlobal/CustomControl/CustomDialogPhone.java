package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belroto.xxcBox.R;

/**
 * Call confirmation: the confirmation dialog plus the phone number under the message.
 */
public class CustomDialogPhone extends CustomDialog {

    public CustomDialogPhone(Context context, int theme) {
        super(context, theme);
    }

    public void setMessagePhone(String phone) {
        TextView dialogPhone = (TextView) findViewById(R.id.dialogPhone);
        dialogPhone.setText(phone);
        dialogPhone.setVisibility(View.VISIBLE);
    }
}
