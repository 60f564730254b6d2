package com.belroto.xxcBox.BaseGlobal.Global;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.bean.DialogListViewItem;
import com.belroto.xxcBox.R;

/**
 * Action sheet at the bottom of the screen: the added items in order, then a cancel row. Tapping an
 * item closes the sheet and reports the item with its position (order of addItem).
 */
public class BottomDialog extends Dialog {
    private final LinearLayout bottomItems;
    private OnBottomDialogItemOnClickListener onBottomDialogItemOnClickListener;

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.w_bottom_dialog);
        // After setContentView, which resets a floating window to wrap_content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomItems = (LinearLayout) findViewById(R.id.bottomItems);
        findViewById(R.id.bottomCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnBottomDialogItemOnClickListener(OnBottomDialogItemOnClickListener onBottomDialogItemOnClickListener) {
        this.onBottomDialogItemOnClickListener = onBottomDialogItemOnClickListener;
    }

    public void addItem(final DialogListViewItem item) {
        final int position = bottomItems.getChildCount();
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.w_bottom_dialog_item, bottomItems, false);
        row.setText(item.getText());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onBottomDialogItemOnClickListener.onItemClick(item, position);
            }
        });
        bottomItems.addView(row);
    }

    public interface OnBottomDialogItemOnClickListener {
        void onItemClick(DialogListViewItem item, int position);
    }
}
