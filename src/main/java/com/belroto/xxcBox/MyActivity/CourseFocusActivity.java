/*
 * Shows the followers of the course named by the "uuid" extra and lets a manager open the
 * selection screen or delete. initTitleBar drives loading: it asks LoginService.isUuidManager
 * about this uuid to decide whether to show the "编辑" title text, then pages follower data from
 * MainService into data, rebuilding the adapter, title count and list height on each page. The
 * inner adapter binds rows from data and, as a side effect, records the last manager's name in
 * focusName and the last bound row in holderItem and uuidSubscriberInfoEntity. The "topTextView"
 * preferences flag, shared with CourseAdapter, decides which row shows its setBackGround view. The
 * logout view opens a confirm dialog whose yes button calls deleteUUID and returns to
 * MainActivity.
 */
package com.belroto.xxcBox.MyActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.Module.Entity.UuidSubscriberInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseFocusActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private static final int COURSE_FOCUS = 101;
    private CourseFocusAdapter adapter;
    private MessageDialog mDialog;
    private String uuid;
    private String managerReply;
    private String focusName;
    /**
     * Grows across pages and is never cleared, so its size is both the follower count in the title
     * and the offset for the next page request.
     */
    private List<UuidSubscriberInfoEntity> data = new ArrayList<>();
    private ListView courceFocusListView;
    private FrameLayout logout;
    /**
     * Refers to the holder of whichever row CourseFocusAdapter.getView bound most recently, not to
     * a fixed row.
     */
    HolderItemView holderItem;
    private UuidSubscriberInfoEntity uuidSubscriberInfoEntity;
    /**
     * page supplies only the first request's offset, 0; count is the page size, 15, and a page of
     * exactly 15 rows triggers another request.
     */
    private int page = 0;
    private int count = 15;
    private String select_name;
    private SharedPreferences topTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_course_focus);
        topTextView = getSharedPreferences("topTextView", MODE_PRIVATE);
        // Sets the shared flag before any row binds; the adapter's row 0 clears it, after which
        // other rows hide setBackGround.
        topTextView.edit().putString("topTextView", "topTextViewed").commit();
        logout = $.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        if (select_name != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getName().equals(select_name)) {
                    holderItem.focusmanager.setVisibility(View.VISIBLE);
                    Log.d("MYOPPtt", select_name);
                }
            }
        }
    }

    @Override
    protected void initTitleBar(final CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        // This dialog is dismissed by the follower request's onFinish or onFailure, not by the
        // manager check.
        mDialog = new MessageDialog(this, "正在加载，请稍后", true, false);
        mDialog.show();
        try {
            // Sleeps 100 ms on the thread calling initTitleBar, before the uuid extra is read and
            // both requests start.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        uuid = getIntent().getStringExtra("uuid");
        String user_id = null;
        LoginService loginService = new LoginService(fetchApplication());
        loginService.isUuidManager(user_id, uuid, new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                managerReply = (String) object;
                // Drops the first and last character, e.g. a five-character reply "yes" wrapped in
                // quote marks becomes yes; a reply shorter than two characters makes substring
                // throw.
                managerReply = managerReply.substring(1, managerReply.length() - 1);
                Log.d("HUSIM", managerReply);
                // Only an exact "yes" shows the right-hand text as "编辑"; any other reply hides it
                // with INVISIBLE, which keeps its space.
                if (managerReply.equals("yes")) {
                    titleBar.ring_tv_text.setVisibility(View.VISIBLE);
                    titleBar.setRightText("编辑");
                    Log.d("HUSIM33", managerReply);
                } else {
                    titleBar.ring_tv_text.setVisibility(View.INVISIBLE);
                }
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

        MainService service = new MainService(fetchApplication());
        service.loadSubscriberListData(uuid, page, count, new APIResponse<List<UuidSubscriberInfoEntity>>(this) {

            @Override
            public void onSuccess(List<UuidSubscriberInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    // With 32 followers the requests return 15, 15 and 2 rows at offsets 0, 15 and
                    // 30; the short last page ends the chain and the title finally reads 32.
                    data.addAll(object);
                    // A full page may have more followers after it: the next page comes to this callback.
                    if (object.size() == count) service.loadSubscriberListData(uuid, data.size(), count, this);
                    // Re-attached on every page, so a click sends whatever data holds at that
                    // moment, along with its size, uuid and focusName, and then finishes this
                    // activity.
                    titleBar.ring_tv_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CourseFocusActivity.this, SelectFocusActivity.class);
                            intent.putExtra("personSize", data.size());
                            intent.putExtra("focusName", focusName);
                            intent.putExtra("uuid", uuid);
                            // The cast holds because data is an ArrayList, which implements
                            // Serializable.
                            intent.putExtra("UuidSubscriberInfoEntity", (Serializable) data);
                            startActivity(intent);
                            finish();
                        }
                    });
                    titleBar.setTitleText("课程关注者" + " (共" + data.size() + "人)");
                    Log.d("MYOPP", "快点1");
                    courceFocusListView = $.findViewById(R.id.courceFocusListView);
                    // A fresh adapter is set on each page instead of updating the old one.
                    adapter = new CourseFocusAdapter();
                    courceFocusListView.setAdapter(adapter);
                    // setPullLvHeight calls getView for every row, so it also leaves focusName set
                    // to the last manager in data and clears the shared flag at row 0.
                    setPullLvHeight(courceFocusListView);
                    // An empty result leaves the list and logout view at their layout's
                    // visibility.
                    if (data.size() > 0) {
                        courceFocusListView.setVisibility(View.VISIBLE);
                        logout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // A failure keeps the followers already loaded and requests no further page.
                ToastMessage.getInstance().showToast(CourseFocusActivity.this, "加载失败");
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                logoutDialog();
                break;
        }
    }

    private void logoutDialog() {
        final CustomDialog dialog =
                new CustomDialog(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Yes runs onDelete; the cancel handler does nothing here.
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                onDelete();
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        dialog.setMessage("删除后该关注者将不再能看到课程动态，是否确定删除该关注着？");
        dialog.setOKText("确定");

    }

    private void onDelete() {
        MainService service = new MainService(fetchApplication());
        // Deletes by this activity's uuid; on success the same MainActivity intent with STATUS
        // "mainRefresh" is both broadcast and started, then this activity finishes, while a
        // failure gets only APIResponse's default handling.
        service.deleteUUID(uuid, new APIResponse(this) {


            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(CourseFocusActivity.this, "删除成功");
                Intent intent = new Intent(CourseFocusActivity.this, MainActivity.class);
                intent.putExtra("STATUS", "mainRefresh");
                sendBroadReceiver(intent);
                startActivity(intent);
                finish();
            }
        });
    }

    // Sizes the list to the summed height of all its rows plus dividers
    private void setPullLvHeight(ListView pull) {
        // Example: three rows of 48 px with a 1 px divider give 1 × 2 + 144 = 146 px; with no rows
        // the height comes out as minus one divider height.
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = pull.getDividerHeight() * (pull.getCount() - 1) + totalHeight;
        pull.setLayoutParams(params);
    }

    private final class HolderItemView {

        private TextView focusName;
        private TextViewCustom focusmanager;
        private TextView setBackGround;
    }

    private class CourseFocusAdapter extends BaseAdapter {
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
            // Reuses the HolderItemView tag as CourseAdapter does, but each call also overwrites
            // the activity's holderItem field.
            if (null == convertView) {
                ActionActivity actionActivity = new ActionActivity(CourseFocusActivity.this, R.layout.focus_item, null);
                holderItem = new HolderItemView();
                holderItem.focusName = actionActivity.findViewById(R.id.focusName);
                holderItem.focusmanager = actionActivity.findViewById(R.id.focusmanager);
                holderItem.setBackGround = actionActivity.findViewById(R.id.setBackGround);
                convertView = actionActivity.getView();
                convertView.setTag(holderItem);
            } else {
                holderItem = (HolderItemView) convertView.getTag();
            }
            try {
                Log.d("MYOPP", String.valueOf(data.get(position).getName()));
                // Same flag logic as CourseAdapter: row 0 shows setBackGround and clears the flag,
                // and later rows that read the cleared flag hide it.
                String topTextViewing = topTextView.getString("topTextView", "");
                Log.d("Teacher", topTextViewing + "老师2" + position);
                if (position == 0) {
                    topTextView.edit().clear().commit();
                    holderItem.setBackGround.setVisibility(View.VISIBLE);
                }
                if (topTextViewing.equals("") && position != 0) {
                    holderItem.setBackGround.setVisibility(View.GONE);
                }
                uuidSubscriberInfoEntity = data.get(position);
                holderItem.focusName.setText(data.get(position).getName());
                Log.d("MYOPPtt", data.get(position).getName() + "333");
                // Manager rows show focusmanager and overwrite focusName, so after a full pass it
                // holds the last manager's name; other rows use INVISIBLE, keeping the badge's
                // space.
                if (data.get(position).is_manager()) {
                    holderItem.focusmanager.setVisibility(View.VISIBLE);
                    focusName = data.get(position).getName();
                    Log.d("MYOPPtt", data.get(position).is_manager() + "");
                } else {
                    holderItem.focusmanager.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {

            }
            return convertView;

        }
    }
}
