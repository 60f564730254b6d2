/*
 * Lets the user type a class code, rejects empty input, asks the server through isValidUUID
 * whether the code is valid, and on success stores it as the "json" extra of resultIntent and
 * closes. The overridden finish broadcasts resultIntent on every close, which is how
 * InfoOKActivity, listening through its view receiver, gets the code. Closing without a validated
 * code leaves resultIntent null.
 */
package com.belroto.xxcBox.AddClassActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.EditTextCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

/**
 * 输入课程码
 */
public class InputClassActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private EditTextCustom inputET;
    private TextViewCustom inputOK;
    /**
     * Stays null until validation succeeds; finish sends whatever it holds at that moment.
     */
    private Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.input_class_layout);
        init();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("输入课程码");
    }

    private void init() {
        inputET = $.findViewById(R.id.inputET);
        inputOK = $.findViewById(R.id.inputOK);

        inputOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputOK:
                hideSoftKeyBoard();
                onInput();
                break;
        }
    }

    private void onInput() {
        String classID = inputET.getText().toString();
        // Input that Global.isEmpty judges empty is rejected locally, without a server call.
        if (Global.isEmpty(classID)) {
            ToastMessage.getInstance().showToast(this, "课程码不能为空");
        } else {
            isValidUUID(classID);
        }
    }

    private void isValidUUID(final String uuid) {
        MainService service = new MainService(fetchApplication());
        final MessageDialog mDialog = new MessageDialog(this, "正在验证数据，请稍后。", true);
        mDialog.show();

        // With no onFailure override here, a rejected code is left to the base response, and the
        // page stays open with the input in place.
        service.isValidUUID(uuid, new APIResponse<String>(this) {
            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);
                // Passes the captured input code to the outer onSuccess, not the server's reply
                // string.
                InputClassActivity.this.onSuccess(uuid);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });
    }

    private void onSuccess(String classID) {
        resultIntent = new Intent();
        // The "json" key is the one InfoOKActivity.onRefreshView reads.
        resultIntent.putExtra("json", classID);
        finish();
    }

    // passes the entered class code (or null when cancelled) back to the waiting page
    @Override
    public void finish() {
        // Broadcast after super.finish, so it fires on any close, including one without a
        // validated code.
        super.finish();
        sendBroadReceiver(resultIntent);
    }
}
