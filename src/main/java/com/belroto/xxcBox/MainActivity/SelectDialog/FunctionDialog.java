/*
 * Shows a pop-up with two ways to add a class, scan or text; each opens InfoOKActivity with a
 * "status" extra of "scan" or "text" and then closes the dialog. The layout comes from
 * ActionActivity, and onCreate sizes the window from the host screen width.
 */
package com.belroto.xxcBox.MainActivity.SelectDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belroto.xxcBox.AddClassActivity.InfoOKActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * 添加班级
 */

public class FunctionDialog extends Dialog implements View.OnClickListener {
 /**
  * Used for the width lookup and to start the activity; onCreate casts it to ApplicationActivity,
  * so the dialog must be built with such an activity.
  */
 private Context context;

 private TextViewCustom mScanTV;
 private TextViewCustom mTextTV;

 public FunctionDialog(Context context) {
  super(context);
  this.context = context;
 }

 public FunctionDialog(Context context, int themeResId) {
  super(context, themeResId);
  this.context = context;
 }

 protected FunctionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
  super(context, cancelable, cancelListener);
  this.context= context;
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  @SuppressWarnings("resource")
  ActionActivity action = new ActionActivity(getContext(), R.layout.dialog_view);
  setContentView(action.getView());

  // Width is the screen width less 200 pixels, e.g. a 1080-pixel screen gives 880, while the
  // height wraps the content.
  int width = ((ApplicationActivity)context).getScreenWidth() - 200;
  this.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

  mScanTV = action.findViewById(R.id.scanTV);
  mScanTV.setOnClickListener(this);

  mTextTV = action.findViewById(R.id.textTV);
  mTextTV.setOnClickListener(this);
 }

 @Override
 public void onAttachedToWindow() {
  super.onAttachedToWindow();

  mScanTV.getLayoutParams();
  mScanTV.getWidth();
 }

 @Override
 public void onClick(View v) {
  // Only the two option views carry this listener, so one of the two status values is always set
  // before the launch.
  Intent intent = new Intent(context, InfoOKActivity.class);
  switch (v.getId()) {
   case R.id.scanTV:
    intent.putExtra("status", "scan");
    break;
   case R.id.textTV:
    intent.putExtra("status", "text");
    break;

   default:
    break;
  }
  context.startActivity(intent);
  dismiss();
 }
}
