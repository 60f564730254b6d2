/*
 * Shows one class passed in the launching intent: its size, a readable label for its status, and
 * actions that open the student list, the message history or the message composer. Tapping the
 * status label opens a dialog whose radio list, built by ClassAdapter, picks one of four statuses.
 * On confirm the choice is sent through MainService, and the label and entity change only after
 * success. The selection lives in the activity fields num, states and classStatus, which the
 * adapter and the confirm handler share and which persist between dialog openings.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.MyDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.HashMap;

public class ClassManagerActivity extends BaseTitleBarActivity {

    private TextViewCustom studentNum;
    private TextViewCustom statusLabel;
    private TextView historyMessage;
    /**
     * Scratch value that getView reuses to hold whether the row being bound is checked.
     */
    private boolean res;
    /**
     * Index into itemList of the chosen row. It defaults to 0, so confirming when no row was
     * preselected or tapped sends the first status.
     */
    private int num;
    private String status;
    private ClassAdapter classAdapter;
    private String[] itemList;
    private ClassInfoEntity classInfoEntity;
    private SharedPreferences parent;
    private TextViewCustom sendNewMessage;
    /**
     * A status label from the intent, used to preselect a dialog row. It is compared with the
     * display labels in itemList, and it is cleared to null once a radio is tapped so the original
     * row is not rechecked on redraw.
     */
    private String classStatus;
    /**
     * Checked state per dialog row, keyed by the row position as a string, e.g. "2" -> true.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_class_manager);
        parent = getSharedPreferences("parent",Context.MODE_PRIVATE);
        initUI();
    }

    private void initUI() {
        studentNum = $.findViewById(R.id.studentNum);
        studentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassManagerActivity.this,StudentItemActivity.class);
                intent.putExtra(Global.entity,classInfoEntity);
                startActivity(intent);
            }
        });

        // Drops the last two characters of the size text before adding the unit, e.g. a
        // six-character value keeps its first four. The value must have at least two characters.
        int i = classInfoEntity.getClass_size().length();
        studentNum.setText(classInfoEntity.getClass_size().substring(0,i-2)+"人");

        statusLabel = $.findViewById(R.id.classStatus);
        // Maps the four server status codes to display labels; any other value leaves the label as
        // the layout set it.
        if (classInfoEntity.getClass_status().equals("prepare")){
            statusLabel.setText("预开班");
        }else if (classInfoEntity.getClass_status().equals("active")){
            statusLabel.setText("开课中");
        }else if (classInfoEntity.getClass_status().equals("stop")){
            statusLabel.setText("停班中");
        }else if (classInfoEntity.getClass_status().equals("finish")){
            statusLabel.setText("已毕业");
        }
        statusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        historyMessage = $.findViewById(R.id.historyMessage);
        historyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassManagerActivity.this, TEDetailActivity.class);
                intent.putExtra(Global.entity, classInfoEntity);
                startActivity(intent);
            }
        });

        sendNewMessage = $.findViewById(R.id.sendNewMessage);
        sendNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished classes cannot receive new messages. Any other status opens the
                // composer, with the class id both in the intent and committed to the parent
                // preferences.
                if (classInfoEntity.getClass_status().equals("finish")){
                    ToastMessage.getInstance().showToast(ClassManagerActivity.this,"已毕业班不能发布消息");
                    }else {
                    Intent intent = new Intent(ClassManagerActivity.this, SendMessageActivity.class);
                    intent.putExtra("class_id",classInfoEntity.getClass_id());
                    parent.edit().putString("class_id",classInfoEntity.getClass_id()).commit();
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);

        // initUI reads classInfoEntity and classStatus, which are set here. This method must
        // therefore run before initUI.
        classInfoEntity = (ClassInfoEntity) getIntent().getSerializableExtra(Global.entity);
        classStatus = getIntent().getStringExtra("classStatus");
        titleBar.setTitleText(classInfoEntity.getClass_name());
    }

    private void showAlertDialog() {

        // The labels follow the same order as the status codes in the confirm handler, so each row
        // index maps to exactly one code.
        itemList = new String[]{"预开班", "开课中","停班中","已毕业"};

        View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog, null);
        TextViewCustom dOK = (TextViewCustom) layout.findViewById(R.id.dOK);
        TextViewCustom dCancel = (TextViewCustom) layout.findViewById(R.id.dCancel);
        final MyDialog myDialog = new MyDialog(this, 0, 0, layout, R.style.customNoTitleDialog);
        // The dialog is not cancelable, so only the two buttons close it.
        myDialog.setCancelable(false);
        myDialog.show();
        dOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // The label and the class's status change once the server has taken it. num is the
                // tapped row, or the preselected one if no radio was tapped in this dialog.
                if (itemList[num].equals("预开班")){
                    status = "prepare";
                }else if (itemList[num].equals("开课中")){
                    status = "active";
                }else if (itemList[num].equals("停班中")){
                    status = "stop";
                }else if (itemList[num].equals("已毕业")){
                    status = "finish";
                }
                MainService service = new MainService(fetchApplication());
                service.onClassStatus(classInfoEntity.getClass_id(),status ,new APIResponse(ClassManagerActivity.this){
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        // num is read when the response arrives, not when OK was pressed.
                        statusLabel.setText(itemList[num]);
                        classInfoEntity.setClass_status(status);
                        ToastMessage.getInstance().showToast(ClassManagerActivity.this,"修改成功");
                    }
                });

            }
        });
        dCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        // The list is bound after the buttons and reuses the itemList and states fields, so marks
        // from an earlier opening still apply.
        ListView listview = (ListView) layout.findViewById(android.R.id.list);
        classAdapter = new ClassAdapter();
        listview.setAdapter(classAdapter);
    }

    /**
     * Renders each itemList entry as a label with a radio button, records each row's checked state
     * in states, and moves num to the tapped row.
     */
    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return itemList.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows are addressed by position only.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_item, null);
                holder = new ViewHolder();
                holder.userName = (TextViewCustom) convertView.findViewById(R.id.message_typeT);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The radio is looked up on every bind, even for a recycled view, and then stored in
            // the holder.
            final RadioButton radio = (RadioButton) convertView.findViewById(R.id.message_typeS);
            holder.rdBtn = radio;
            holder.userName.setText(itemList[position]);

            // Preselects the row whose label equals classStatus and makes it the current choice.
            if (itemList[position].equals(classStatus)) {
                states.put(position + "", true);
                num = position;
            }

            holder.rdBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // All rows are reset to false and only the tapped one takes the radio's state.
                    // The list then redraws so the other rows show unchecked.
                    classStatus = null;
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), radio.isChecked());
                    classAdapter.notifyDataSetChanged();
                    num = position;
                }
            });
            res = false;
            // A row with no entry yet is recorded as false, so after binding every row has a key
            // in states.
            if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
                res = false;
                states.put(String.valueOf(position), false);

            } else {
                res = true;
            }
            holder.rdBtn.setChecked(res);
            return convertView;
        }
    }

    /**
     * Holds a row's label view and radio so a recycled row skips the label lookup.
     */
    static class ViewHolder {
        TextViewCustom userName;
        RadioButton rdBtn;
    }
}
