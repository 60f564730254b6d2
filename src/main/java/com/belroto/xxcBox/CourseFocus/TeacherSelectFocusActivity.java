/*
 * Lets a teacher edit the followers of a uuid. Each non-manager row offers two actions: making
 * that follower the manager after a confirm dialog, and removing them. The manager row shows only
 * a badge. The list arrives whole in the "UuidSubscriberInfoEntity" extra, sent by
 * TeacherCourseFocusActivity, and is never reloaded here. setUuidManager and deleteUUid call
 * LoginService; on success each starts TeacherCourseFocusActivity with this screen's "uuid" extra
 * and finishes, so the list screen reloads from the server. The send button, labelled as cancel,
 * and the back key also return to that list screen.
 */
package com.belroto.xxcBox.CourseFocus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.UuidSubscriberInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherSelectFocusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Follower list from the intent. getCount and the title both read its size, and rows index
     * into it by position.
     */
    private List<UuidSubscriberInfoEntity> data;
    private String name;
    private String focusName;
    private TextViewCustom title_mesaage;
    private TextViewCustom cancelMessage;
    private TextViewCustom send;
    private SelectFocusAdapter adapter;
    private ListView selectFocusListView;
    private RadioButton radio;
    private List<String> rblist = new ArrayList<>();
    private String user_id;
    private String uuid;

    HashMap<String, Boolean> states = new HashMap<>();

    private boolean res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_select_focus);
        // The screen must be started with this extra. If it is missing, data is null and initUI
        // fails at data.size().
        data = (List<UuidSubscriberInfoEntity>) getIntent().getSerializableExtra("UuidSubscriberInfoEntity");
        // Starts as the "focusName" extra and is overwritten with the name of any manager row the
        // adapter draws.
        focusName = getIntent().getStringExtra("focusName");
        initUI();
    }

    private void initUI() {
        title_mesaage = (TextViewCustom) findViewById(R.id.title_mesaage);
        selectFocusListView = (ListView) findViewById(R.id.selectFocusListView);
        cancelMessage = (TextViewCustom) findViewById(R.id.cancelMessage);
        // cancelMessage is hidden. The send view, relabelled "取消" below, works as the cancel
        // button instead.
        cancelMessage.setVisibility(View.GONE);
        adapter = new SelectFocusAdapter();
        selectFocusListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        send = (TextViewCustom) findViewById(R.id.send);
        send.setOnClickListener(this);
        // The count comes from the list that was passed in; this screen makes no request of its
        // own.
        title_mesaage.setText("课程关注者 (共" + data.size() + "人)");
        send.setText("取消");
    }


    @Override
    public void onClick(View v) {
        // Built before the switch and used only for the send button. It forwards the uuid extra
        // this screen received, so the list screen reloads the same uuid.
        Intent intent = new Intent(this, TeacherCourseFocusActivity.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        switch (v.getId()) {
            case R.id.send:
                startActivity(intent);
                // The list screen finished itself when it opened this one, so finishing here
                // leaves only the freshly started list screen open.
                finish();
                break;
            default:
                break;
        }
    }

    private final class HolderItemView {
        private TextViewCustom selectName;
        private TextViewCustom focusmanager;
        private TextViewCustom setAdminister;
        private TextViewCustom delete;
        private RadioButton selectRadioB;
        private ImageView selectDel;
    }

    private class SelectFocusAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Local holder, unlike the shared field on the list screen.
            HolderItemView holderItem;
            if (convertView == null) {
                // Inflated with the application context and no parent.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_item,null);
                holderItem = new HolderItemView();
                holderItem.selectName = (TextViewCustom) convertView.findViewById(R.id.selectName);
                holderItem.focusmanager = (TextViewCustom) convertView.findViewById(R.id.focusmanager);
                holderItem.setAdminister = (TextViewCustom) convertView.findViewById(R.id.setAdminister);
                holderItem.delete = (TextViewCustom) convertView.findViewById(R.id.delete);
                convertView.setTag(holderItem);
            } else {
                holderItem = (HolderItemView) convertView.getTag();
            }
            try {
                holderItem.selectName.setText(data.get(position).getName());
                // A manager row hides both actions, so its own row offers no way to remove the
                // current manager or hand the role to them again.
                if (data.get(position).is_manager()) {
                    holderItem.focusmanager.setVisibility(View.VISIBLE);
                    holderItem.setAdminister.setVisibility(View.INVISIBLE);
                    holderItem.delete.setVisibility(View.INVISIBLE);
                    focusName = data.get(position).getName();
                    Log.d("MYOPPtt", data.get(position).is_manager() + "");
                } else {
                    holderItem.focusmanager.setVisibility(View.INVISIBLE);
                    holderItem.setAdminister.setVisibility(View.VISIBLE);
                    holderItem.delete.setVisibility(View.VISIBLE);
                }
                // Listeners are set on every bind, not only on inflate, so a recycled row acts on
                // its current position. Each listener passes that row's own user_id and uuid.
                holderItem.setAdminister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setManagerDialog(data.get(position).getUser_id(), data.get(position).getUuid());
                    }
                });
                holderItem.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteUUid(data.get(position).getUser_id(), data.get(position).getUuid());
                    }
                });
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * The parameters are final because the dialog callback uses them after this method returns.
     * Only onClickYes acts; onClickCancel does nothing, and a touch outside cancels the dialog.
     */
    private void setManagerDialog(final String user_id, final String uuid) {
        CustomDialog dialog = new CustomDialog(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                setUuidManager(user_id, uuid);
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        dialog.setMessage("是否确定将管理员权限转移给他人？");
        dialog.setOKText("确定");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens the list screen with the same uuid extra, because that screen finished when it
        // opened this one.
        Intent intent = new Intent(this, TeacherCourseFocusActivity.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        startActivity(intent);
    }

    /**
     * Removes the follower's relation to the uuid. A "正在移除..." dialog is shown first and closed in
     * onFinish.
     */
    private void deleteUUid(String user_id, String uuid) {
        LoginService service = new LoginService(fetchApplication());
        final MessageDialog mDialog = new MessageDialog(this, "正在移除...", true, false);
        mDialog.show();
        service.ondeleteUuid(user_id, uuid, new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // On success, the list screen is reopened so it reloads without the removed
                // follower. On failure, only the base handler runs and this screen stays open.
                ToastMessage.getInstance().showToast(TeacherSelectFocusActivity.this, "移除成功");
                Intent intent = new Intent(TeacherSelectFocusActivity.this, TeacherCourseFocusActivity.class);
                intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Hands the manager role to user_id for the uuid once the dialog is confirmed. Unlike
     * deleteUUid, it shows no loading dialog; on success it reopens the list screen in the same
     * way.
     */
    private void setUuidManager(String user_id, String uuid) {
        LoginService service = new LoginService(fetchApplication());
        service.setUuidManager(user_id, uuid, new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(TeacherSelectFocusActivity.this, "设置成功");
                Intent intent = new Intent(TeacherSelectFocusActivity.this, TeacherCourseFocusActivity.class);
                intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
