/*
 * Confirms adding a class code: on creation it launches either the scanner or the manual-entry
 * page, chosen by the "status" extra, and then waits for that page to report a code back through
 * onRefreshView. A null code closes this page; otherwise getUUIDInfo fetches the matching student
 * record and either fills the info group or shows the error text. The add button sends the same
 * code to addUUID, and on success broadcasts a "mainRefresh" status and closes. The uuid field is
 * shared between the lookup and the add call, so onConfirm relies on onRefreshView having set it
 * first.
 */
package com.belroto.xxcBox.AddClassActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.MipcaActivityCapture;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.List;

/**
 * 信息确认
 */
public class InfoOKActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private LinearLayout mGroup;
    private TextViewCustom mName;
    private TextViewCustom mAge;
    private TextViewCustom mSchoolName;
    private TextViewCustom mSchoolClass;
    private TextViewCustom mEnterTime;
    private TextViewCustom mInfoAdd;
    private TextView mInfoError;

    /**
     * Selects which page init launches: "scan" opens the scanner, "text" opens the manual entry
     * page.
     */
    private String status;
    /**
     * Code reported back by the launched page; set in onRefreshView and reused by both the lookup
     * and the add request.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init launches the child page, so the code that page broadcasts when it
        // closes can reach onRefreshView.
        onRegisterViewReceiver();
        setContentViewFun(R.layout.info_ok_layout);

        status = getIntent().getStringExtra("status");
        init();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("信息确认");
    }

    private void init() {
        mGroup = $.findViewById(R.id.infoGroup);

        mName = $.findViewById(R.id.name);
        mAge = $.findViewById(R.id.age);
        mSchoolName = $.findViewById(R.id.schoolName);
        mSchoolClass = $.findViewById(R.id.schoolClass);
        mEnterTime = $.findViewById(R.id.enterTime);

        mInfoAdd = $.findViewById(R.id.infoAdd);
        mInfoAdd.setOnClickListener(this);

        mInfoError = $.findViewById(R.id.infoError);
        // open the scanner or the manual input page to obtain the class code
        Intent intent = new Intent();
        if (status.equals("scan")) {
            intent.setClass(this, MipcaActivityCapture.class);
        }
        if (status.equals("text")) {
            intent.setClass(this, InputClassActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        uuid = intent.getStringExtra("json");
        // Without a code there is nothing to look up or confirm, so this page closes instead of
        // querying.
        if (uuid == null) {
            finish();
        } else {
            getUUIDInfo();
        }
    }

    private void getUUIDInfo() {
        MainService service = new MainService(fetchApplication());
        // Dismissed in onFinish below rather than separately in the success and failure branches.
        final MessageDialog mDialog = new MessageDialog(this, "正在获取数据，请稍后。", true);
        mDialog.show();
        service.getUUIDInfo(uuid, new APIResponse<List<UUIDInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UUIDInfoEntity> object) {
                super.onSuccess(object);
                // The group is shown even for an empty list; the fields then keep their layout
                // text, because only the first entry is ever bound.
                onVisible(true);
                if (object != null && object.size() > 0) {
                    bindData(object.get(0));
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // A failed lookup swaps the record group for the error text.
                onVisible(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });
    }

    private void bindData(UUIDInfoEntity entity) {
        mName.setText(entity.getStudent_name());
        // Values are joined as text, so an age of 8 gives "8岁"; the class and admission-time
        // labels below are built the same way.
        mAge.setText(entity.getStudent_age() + "岁");
        mSchoolName.setText(entity.getOrganization_name());
        mSchoolClass.setText("班级：" + entity.getClass_name());
        mEnterTime.setText("入学时间：" + entity.getAdmission_time());
    }

    /**
     * true shows the record group and hides the error text, false does the reverse, so exactly one
     * of the two is visible after each call.
     */
    private void onVisible(boolean showInfo) {
        if (showInfo) {
            mGroup.setVisibility(View.VISIBLE);
            mInfoError.setVisibility(View.GONE);
        } else {
            mGroup.setVisibility(View.GONE);
            mInfoError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the same uuid that was looked up, which is only set once onRefreshView has received a
     * code.
     */
    private void onConfirm() {
        MainService service = new MainService(fetchApplication());
        final MessageDialog mDialog = new MessageDialog(this, "添加中，请稍后。", true);
        mDialog.show();
        service.addUUID(uuid, new APIResponse<String>(this) {
            @Override
            public void onSuccess(String object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(InfoOKActivity.this, "添加成功");
                Intent intent = new Intent();
                // Broadcasts the "mainRefresh" status before closing, so a page listening on the
                // same broadcast channel can refresh after the addition.
                intent.putExtra("STATUS", "mainRefresh");
                InfoOKActivity.this.sendBroadReceiver(intent);
                InfoOKActivity.this.finish();
            }

            @Override
            public void onFailure(String message) {
                ToastMessage.getInstance().showToast(InfoOKActivity.this, "添加失败");
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener.
        switch (v.getId()) {
            case R.id.infoAdd:
                onConfirm();
                break;
        }
    }
}
