/*
 * Shows the followers of one uuid, passed in the "uuid" extra, as a list with the manager marked,
 * and opens the editing screen from the title bar. initTitleBar shows a loading dialog and
 * requests followers from MainService page by page. Each successful page is appended to data,
 * which the title count, the adapter and the edit click all read. The adapter records the
 * manager's name in focusName as rows are drawn, and the edit click sends data, its size,
 * focusName and the uuid to TeacherSelectFocusActivity, then finishes. A SharedPreferences marker
 * is written in onCreate and cleared when row 0 is drawn, which keeps the row background visible
 * on the first row only.
 */
package com.belroto.xxcBox.CourseFocus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.UuidSubscriberInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherCourseFocusActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private ListView courceFocusListView;
    private List<UuidSubscriberInfoEntity> data = new ArrayList<>();
    /**
     * Read from the intent in initTitleBar and reused for every page request and for the extras
     * sent to the edit screen.
     */
    private String uuid;
    private UuidSubscriberInfoEntity uuidSubscriberInfoEntity;
    /**
     * Name of the manager row, set by the adapter only while rows are drawn. It stays null if no
     * manager row has been drawn before the edit click.
     */
    private String focusName;
    private String select_name;
    private CourseFocusAdapter adapter;
    /**
     * page and count go into the first loadSubscriberListData call; each full page asks for the
     * next one, so the list, and the count in the title, hold every follower.
     */
    private int page = 0;
    private int count = 15;
    private MessageDialog mDialog;
    private SharedPreferences topTextView;
    private TextView setEmptyContent;
    private String data1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_teacher_course_focus);
        setEmptyContent = $.findViewById(R.id.setEmptyContent);
        // Marker read by getView. commit() writes synchronously, so the value is stored before the
        // call returns.
        topTextView = getSharedPreferences("topTextView", MODE_PRIVATE);
        topTextView.edit().putString("topTextView", "topTextViewed").commit();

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
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        // Shown before the first request and dismissed in the callback's onFinish or onFailure.
        mDialog = new MessageDialog(this, "正在加载，请稍后", true, false);
        mDialog.show();
        try {
            // Blocks the calling thread for 100 ms after the dialog is shown; an interrupt is only
            // logged.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // TeacherSelectFocusActivity forwards this same extra whenever it reopens this screen, so
        // a reload asks for the same uuid.
        uuid = getIntent().getStringExtra("uuid");
        // ring_tv_text is a static field of CustomTitleBarBackControl, so the title's right-hand
        // text view is reached without the titleBar instance. It carries the edit click set below.
        CustomTitleBarBackControl.ring_tv_text.setVisibility(View.VISIBLE);
        titleBar.setRightText("编辑");

        MainService service = new MainService(fetchApplication());
        // Worked example with count 15: the first call sends page 0. A 15-item reply leads to a
        // call with 15 as the page argument, and a 7-item reply then ends the chain, leaving 22
        // rows in data.
        service.loadSubscriberListData(uuid, page, count, new APIResponse<List<UuidSubscriberInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UuidSubscriberInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    // addAll appends and data is never cleared, so the list holds every page
                    // returned so far.
                    data.addAll(object);
                    // A full page may have more followers after it: the next page comes to this callback.
                    if (object.size() == count) service.loadSubscriberListData(uuid, data.size(), count, this);
                    // Set again on every page. The listener reads data at click time, so it sends
                    // whatever pages have arrived by then.
                    CustomTitleBarBackControl.ring_tv_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击确认，进入下一界面，同时传数据过去
                            Intent intent = new Intent(TeacherCourseFocusActivity.this, TeacherSelectFocusActivity.class);
                            intent.putExtra("personSize", data.size());
                            intent.putExtra("focusName", focusName);
                            intent.putExtra("uuid", uuid);
                            // data is the ArrayList created with the field and is never replaced,
                            // so the cast holds. The receiver reads the list back from the
                            // "UuidSubscriberInfoEntity" extra.
                            intent.putExtra("UuidSubscriberInfoEntity", (Serializable) data);
                            startActivity(intent);
                            // This screen closes. The edit screen starts a fresh one with the uuid
                            // when it is cancelled, when the back key is pressed there, or after a
                            // successful change.
                            finish();
                        }
                    });
                    //所有信息加载完了，重新设置titlebar的标题，显示关注的人数
                    titleBar.setTitleText("课程关注者 (共" + data.size() + "人)");
                    //动态加载listview
                    Log.d("MYOPP", "快点1");
                    // The title, a new adapter and the list binding are rebuilt on every page. The
                    // count in the title therefore grows with each page, and the last page leaves
                    // the full total.
                    courceFocusListView = $.findViewById(R.id.courceFocusListView);
                    adapter = new CourseFocusAdapter();
                    courceFocusListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // True only when no page brought any follower. The empty view is then shown
                    // and the edit text stops taking clicks.
                    if (data.size() == 0) {
                        setEmptyContent.setVisibility(View.VISIBLE);
                        CustomTitleBarBackControl.ring_tv_text.setClickable(false);
                    }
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
                Log.d("MYOPP", "猪八戒nnn");
                // On failure, the pages already added stay in data and on screen, and no new
                // request is made.
                ToastMessage.getInstance().showToast(TeacherCourseFocusActivity.this, "加载失败");
                mDialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Row views kept in each row's tag, so a recycled row skips the findViewById lookups.
     */
    private final class HolderItemView {
        private TextView focusName;
        private TextViewCustom focusmanager;
        private TextView setBackGround;
    }

    /**
     * Shared field that every getView call overwrites, so after a pass it holds the views of the
     * last row drawn.
     */
    HolderItemView holderItem;


    /**
     * Reads data directly, so notifyDataSetChanged after an append shows the new rows. An item's
     * id is its position.
     */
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

            if (convertView == null) {
                // ActionActivity builds the row from R.layout.focus_item. Its views are looked up
                // once here, and its root becomes convertView.
                ActionActivity actionActivity = new ActionActivity(TeacherCourseFocusActivity.this, R.layout.focus_item, null);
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
                Log.d("MYOPP", data.get(position).getName() + "");
                // Trace: for row 0, the marker is read before the file is cleared, and the
                // background is shown. Every later row then reads "" and hides its background, so
                // only row 0 shows it.
                String topTextViewing = topTextView.getString("topTextView", "");
                Log.d("Teacher", topTextViewing + "老师2" + position);
                if (position == 0) {
                    topTextView.edit().clear().commit();
                    holderItem.setBackGround.setVisibility(View.VISIBLE);
                }
                // A row other than 0 drawn while the marker is still set keeps whatever background
                // visibility its recycled view already had.
                if (topTextViewing.equals("") && position != 0) {
                    holderItem.setBackGround.setVisibility(View.GONE);
                }
                // Holds the entity of the row drawn last.
                uuidSubscriberInfoEntity = data.get(position);
                holderItem.focusName.setText(data.get(position).getName());
                Log.d("MYOPPtt", data.get(position).getName() + "333");
                // A manager row shows the badge and records its name in focusName for the edit
                // click. On other rows, INVISIBLE keeps the badge's space and resets a recycled
                // row that showed it.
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

    }

}
