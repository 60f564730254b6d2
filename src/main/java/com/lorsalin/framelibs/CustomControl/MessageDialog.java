/*
 * Shows a message, with or without a spinning progress bar, in a dialog styled customDialog. The
 * constructors only store the text and the two flags; onCreate inflates message_dialog_layout and
 * applies them, so they take effect when the dialog is first shown. The two shorter constructors
 * make the dialog cancelable.
 */
package com.lorsalin.framelibs.CustomControl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalin.framelibs.R;

public class MessageDialog extends Dialog {

    private String txt;
    private TextView tv;
    private boolean canCancel=true,showProcess;

    public MessageDialog(Context context,int message,boolean showProcess,boolean canCancel) {
        super(context, R.style.customDialog);
        // message is a string resource id, resolved to text here with the given context.
        this.txt=context.getString(message);
        this.canCancel=canCancel;
        this.showProcess=showProcess;
    }

    public MessageDialog(Context context,String message,boolean showProcess,boolean canCancel ) {
        super(context, R.style.customDialog);
        this.txt=message;
        this.canCancel=canCancel;
        this.showProcess=showProcess;
    }

    public MessageDialog(Context context,String message,boolean showProcess ) {
       this(context,message,showProcess,true);
    }


    public MessageDialog(Context context,int message,boolean showProcess ) {
        this(context,message,showProcess,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog_layout);
        ProgressBar progressBar=(ProgressBar) findViewById(R.id.messagePB);
        progressBar.setVisibility(showProcess ? View.VISIBLE: View.GONE);
        tv=(TextView)findViewById(R.id.tv);
        tv.setText(txt);
        // Touches outside never dismiss the dialog; canCancel only decides whether the back key
        // may cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(canCancel);
    }


}
