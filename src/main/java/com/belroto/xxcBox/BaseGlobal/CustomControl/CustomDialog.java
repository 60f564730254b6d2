package com.belroto.xxcBox.BaseGlobal.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;

/**
 * Confirmation dialog with a message, an OK button and a cancel button. The views are built in
 * the constructor, because callers set the texts after show().
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private final TextView dialogMessage;
    private final TextView dialogOK;
    private MyDialogInterface myDialogInterface;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.w_custom_dialog);
        dialogMessage = (TextView) findViewById(R.id.dialogMessage);
        dialogOK = (TextView) findViewById(R.id.dialogOK);
        dialogOK.setOnClickListener(this);
        findViewById(R.id.dialogCancel).setOnClickListener(this);
    }

    public void setMyDialogInterface(MyDialogInterface myDialogInterface) {
        this.myDialogInterface = myDialogInterface;
    }

    public void setMessage(String message) {
        dialogMessage.setText(message);
    }

    public void setOKText(String text) {
        dialogOK.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Closed first, so that an answer that finishes the screen leaves no open window.
        dismiss();
        if (v.getId() == R.id.dialogOK) {
            myDialogInterface.onClickYes();
        } else {
            myDialogInterface.onClickCancel();
        }
    }
}
