/*
 * Lists the followers of one course and lets the user hand the manager role to a follower or
 * remove one. The follower list arrives as a serializable intent extra and the adapter reads it
 * directly by position; each row shows a manager tag for a manager entry, or admin and delete
 * buttons for the others. Handing over the role goes through a confirmation dialog and then
 * setUuidManager, while delete calls deleteUUid at once with a progress dialog. After either
 * succeeds, on the bottom button and on back, a new CourseFocusActivity is started with the same
 * "uuid" extra this screen received.
 */
package com.belroto.xxcBox.MyActivity;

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

public class SelectFocusActivity extends BaseActivity implements View.OnClickListener {

    private ListView selectFocusListView;
    private RadioButton radio;
    private TextViewCustom title_mesaage, send, cancelMessage;
    private List<UuidSubscriberInfoEntity> data;
    private SelectFocusAdapter adapter;
    private List<String> rblist = new ArrayList<>();
    HashMap<String, Boolean> states = new HashMap<>();
    private String name, user_id, uuid;
    /**
     * Starts from the "focusName" extra and is overwritten in getView with the name of any row
     * flagged as manager.
     */
    private String focusName;
    private boolean res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_focus);
        // The extra must be present, because initUI and the adapter call data.size() without a
        // null check.
        data = (List<UuidSubscriberInfoEntity>) getIntent().getSerializableExtra("UuidSubscriberInfoEntity");
        focusName = getIntent().getStringExtra("focusName");
        initUI();
    }

    private void initUI() {
        title_mesaage = (TextViewCustom) findViewById(R.id.title_mesaage);
        selectFocusListView = (ListView) findViewById(R.id.selectFocusListView);
        cancelMessage = (TextViewCustom) findViewById(R.id.cancelMessage);
        // The second button is hidden; the send button is relabeled as cancel and acts as the way
        // back.
        cancelMessage.setVisibility(View.GONE);
        adapter = new SelectFocusAdapter();
        selectFocusListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        send = (TextViewCustom) findViewById(R.id.send);
        send.setOnClickListener(this);
        // The count is the full list size, so the manager entry is included in the total.
        title_mesaage.setText("课程关注者 (共" + data.size() + "人)");
        send.setText("取消");
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, but only the send button uses it.
        Intent intent = new Intent(this, CourseFocusActivity.class);
        // Passes on the uuid extra this screen received, so the focus screen opens for the same
        // course.
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        switch (v.getId()) {
            case R.id.send:
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Parameters are final so the dialog callback can use them; confirming calls setUuidManager,
     * cancelling does nothing.
     */
    private void setManagerDialog(final String user_id, final String uuid) {
        CustomDialog mCustomDialog = new CustomDialog(this, R.style.customNoTitleDialog);
        mCustomDialog.setCanceledOnTouchOutside(true);
        mCustomDialog.setCancelable(true);
        mCustomDialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                setUuidManager(user_id, uuid);
            }

            @Override
            public void onClickCancel() {
            }
        });
        mCustomDialog.show();
        mCustomDialog.setMessage("是否确定将管理员权限转移给他人？");
        mCustomDialog.setOKText("确定");
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, and a fresh focus screen for the same
        // course is started in its place.
        super.onBackPressed();
        Intent intent = new Intent(this, CourseFocusActivity.class);
        intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
        startActivity(intent);
    }

    /**
     * Caches the row's child views; stored as the row tag so recycled rows skip the findViewById
     * lookups.
     */
    private final class HolderItemView {
        private RadioButton selectRadioB;
        private TextViewCustom selectName, focusmanager, setAdminister, delete;
        private ImageView selectDel;

    }

    private class SelectFocusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read the entity from data by position, so no item object is exposed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderItemView holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_item, null);
                holder = new HolderItemView();

                holder.selectName = (TextViewCustom) convertView.findViewById(R.id.selectName);
                holder.focusmanager = (TextViewCustom) convertView.findViewById(R.id.focusmanager);
                holder.setAdminister = (TextViewCustom) convertView.findViewById(R.id.setAdminister);
                holder.delete = (TextViewCustom) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (HolderItemView) convertView.getTag();
            }
            try {
                holder.selectName.setText(data.get(position).getName());

                // Both branches set all three views, so a recycled row never keeps visibility from
                // its previous entry; INVISIBLE keeps the hidden views' space in the layout.
                if (data.get(position).is_manager()) {
                    holder.focusmanager.setVisibility(View.VISIBLE);
                    holder.setAdminister.setVisibility(View.INVISIBLE);
                    holder.delete.setVisibility(View.INVISIBLE);
                    focusName = data.get(position).getName();
                    Log.d("MYOPPtt", data.get(position).is_manager() + "");
                } else {
                    holder.focusmanager.setVisibility(View.INVISIBLE);
                    holder.setAdminister.setVisibility(View.VISIBLE);
                    holder.delete.setVisibility(View.VISIBLE);
                }
                // Listeners are set on every bind so they capture the current position, replacing
                // those from the row's earlier use.
                holder.setAdminister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setManagerDialog(data.get(position).getUser_id(), data.get(position).getUuid());

                    }
                });
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete calls deleteUUid straight away, with no confirmation step unlike
                        // the manager handover.
                        deleteUUid(data.get(position).getUser_id(), data.get(position).getUuid());
                    }
                });
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    private void deleteUUid(final String user_id, final String uuid) {
        LoginService loginService = new LoginService(fetchApplication());
        // Final local so the anonymous response can dismiss it; shown before the request is sent.
        final MessageDialog mDialog = new MessageDialog(SelectFocusActivity.this, "正在移除...", true, false);
        mDialog.show();
        loginService.ondeleteUuid(user_id, uuid, new APIResponse(SelectFocusActivity.this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(SelectFocusActivity.this, "移除成功");
                Intent intent = new Intent(SelectFocusActivity.this, CourseFocusActivity.class);
                intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
                startActivity(intent);
                // On success the focus screen for the same course is started and this screen
                // closes.
                finish();
            }

            @Override
            public void onFailure(String message) {
                // Failure only goes to the base handler; the user stays on this list.
                super.onFailure(message);
            }

            public void onFinish() {
                super.onFinish();
                // The progress dialog is dismissed here, in onFinish.
                mDialog.dismiss();

            }
        });
    }

    /**
     * Unlike delete, no progress dialog is shown; on success a toast is shown and the focus screen
     * replaces this one.
     */
    private void setUuidManager(final String user_id, String uuid) {
        LoginService loginService = new LoginService(fetchApplication());
        loginService.setUuidManager(user_id, uuid, new APIResponse(SelectFocusActivity.this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(SelectFocusActivity.this, "设置成功");
                Intent intent = new Intent(SelectFocusActivity.this, CourseFocusActivity.class);
                intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open and only the base handler runs.
                super.onFailure(message);
            }

            public void onFinish() {
                super.onFinish();

            }
        });
    }

}
