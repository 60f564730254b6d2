/*
 * Lets the user pick message recipients from the students of the class whose id is stored in
 * preferences, then hands the chosen ids back to the caller through setResult. The chosen
 * studentClass_uuid values live in one list, studentuuid, which the select-all toggle, every row
 * checkbox and the submit label all read and change. The adapter rebuilds its row ticks from that
 * list on every getCount. The student list comes from a service callback, which also creates the
 * adapter. Binding a row also sets the toggle, so a flag in a private preferences file tells the
 * toggle listener whether a change came from getView or from the user.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.ClassStudentInfoEntity;
import com.belroto.xxcBox.Module.Entity.MessageType;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageReceiverActivity extends BaseTitleBarActivity{

    private ToggleButton togglebutton;
    private TextView tv_show;
    /**
     * Students in display order; a row's position indexes this list.
     */
    private List<ClassStudentInfoEntity> studentList = new ArrayList<>();
    /**
     * Selected studentClass_uuid values; its size drives the submit label and the all-selected
     * check in getView.
     */
    private List<String> studentuuid = new ArrayList<>();
    private MyREAdapter adapter;
    private Intent intent;
    private TextViewCustom submit_type;
    private String class_id;
    private SharedPreferences parent;
    private MessageType messageType;
    private ProgressBar progressBar;
    private List<String> studentuuid1;
    /**
     * Preferences file used only to pass a flag from getView to the toggle listener; it is cleared
     * after each use.
     */
    private SharedPreferences togglebutton1;
    private int checkNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_message_receiver);



        // A missing class_id gives an empty string, which is still sent to the service.
        parent = getSharedPreferences("parent", MODE_PRIVATE);//接收当前班级id

        togglebutton1 = getSharedPreferences("togglebutton", MODE_PRIVATE);
        // Clearing on start stops a leftover flag from making the first user toggle look like a
        // sync from getView.
        togglebutton1.edit().clear().commit();



        class_id = parent.getString("class_id", "");
        Log.d("CClass_id", "接受人");
        // Null when the caller sent no list; an empty list is also ignored, so the fresh empty
        // list stays in use.
        studentuuid1 = (List<String>)getIntent().getSerializableExtra("list");//获取发送人界面的list
        if(studentuuid1!=null&&studentuuid1.size()>0){
            studentuuid = studentuuid1;//判断是否已经有收件人，重新赋予studentuuid
        }



        initData();
        initUI();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("消息接收人");

    }

    private void initUI() {


        togglebutton = $.findViewById(R.id.togglebutton);
        submit_type= $.findViewById(R.id.submit_type);
        progressBar= $.findViewById(R.id.webViewPB);
        submit_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageReceiverActivity.this,SendMessageActivity.class);
                // The key is the same one onCreate reads, so passing this result back in restores
                // the ticks.
                intent.putExtra("list", (Serializable) studentuuid);
                Log.d("CClass_id", studentuuid.toString()+"接受人");

                setResult(RESULT_OK, intent);
                MessageReceiverActivity.this.finish();
            }
        });


        togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the state the button already has does not fire this listener again.
                togglebutton.setChecked(isChecked);//isCheked---得到button状态            给checkBox状态赋值



                if(isChecked){//选中
                    // Only getView writes this flag, just before it turns the toggle on because
                    // all rows are ticked. The selection already holds everyone, so the flag is
                    // dropped and the method returns, which skips the label update and the refresh
                    // below.
                    if(togglebutton1.getString("togglebuttoned","").equals("checkBoxSelckted")){

                        togglebutton1.edit().clear().commit();
                        return;
                    }else {
                        // The user turned select-all on, so the selection is rebuilt from scratch
                        // and no id appears twice; for example, 30 students give 30 ids.
                        studentuuid.clear();//清空集合
                        for(int i=0;i<studentList.size();i++){
                            studentuuid.add(studentList.get(i).getStudentClass_uuid());//获取所有的studentClass_uuid
                            Log.d(".getStudentClass_uuid()", studentList.get(i).getStudentClass_uuid());
                        }
                        Log.d(".getStudentClass_uuid()", studentList.size()+"");

                    }


                }
                else {//未选中
                    // getView writes this flag before it turns the toggle off because not every
                    // row is ticked; the selection is kept and only the flag is dropped.
                    if(togglebutton1.getString("togglebutton","").equals("checkBoxSelckt")){
                        adapter.notifyDataSetChanged();//刷新adapter
                        togglebutton1.edit().clear().commit();
                    }
                    else {
                        // The user turned select-all off, so every row is deselected.
                        studentuuid.clear();
                        togglebutton1.edit().clear().commit();
                        adapter.notifyDataSetChanged();//刷新adapter

                    }

                }
                // For example, 3 selected gives (3人)确定, and zero gives plain 确定.
                if (studentuuid.size() > 0) {
                    submit_type.setText("(" + studentuuid.size()+ "人)确定");
                } else if (studentuuid.size() == 0) {
                    submit_type.setText("确定");
                }


                // The rebind calls setChecked. If that flips the toggle, the listener takes a flag
                // branch, which returns or refreshes once more, and on that pass the toggle
                // already matches.
                adapter.notifyDataSetChanged();//刷新adapter
            }
        });
    }

    private void initData() {
        MainService service = new MainService(fetchApplication());
        service.getClassStudentInfo(class_id, new APIResponse<List<ClassStudentInfoEntity>>(this) {
            @Override
            public void onSuccess(List<ClassStudentInfoEntity> object) {
                super.onSuccess(object);
                Log.d("MessageTag_id", "可以1");
                if (object != null && object.size() > 0) {
                    for (int i = 0; i < object.size(); i++) {
                        Log.d("MessageTag_id", object.get(i).getStudent_name());
                    }

                    studentList.addAll(object);

                }

                final ListView list_receiver = $.findViewById(R.id.list_receiver);
                // The adapter is handed studentList itself, so list and studentList are the same
                // object inside it; it is built even when no students came back.
                adapter = new MyREAdapter(studentList,getApplicationContext());
                list_receiver.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                }
        });
    }

    /**
     * Binds one checkbox row per student. Row ticks come from studentuuid, not from the checkbox
     * views, so recycled rows show the right state.
     */
    class MyREAdapter extends BaseAdapter{
        private Context context;
        private List<ClassStudentInfoEntity> list;
        private LayoutInflater inflater = null;
        private HashMap<Integer, Boolean> isSelected;

        public MyREAdapter(List<ClassStudentInfoEntity> list, Context context) {
            this.context = context;
            this.list =list;
            inflater=LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();

        }
        /**
         * Recomputes every position's tick from the shared selection; for example, if studentuuid
         * holds the ids of rows 0 and 2 of 4, the map becomes 0 true, 1 false, 2 true, 3 false.
         */
        public void init() {
            if(list.size()>0){
                for(int j = 0;j<studentList.size();j++){

                    if(studentuuid.contains(list.get(j).getStudentClass_uuid())){//判断对应的列表项是否被选中
                            isSelected.put(j,true);

                        }else{
                            isSelected.put(j,false);
                    }
                }
            }
        }
        @Override
        public int getCount() {
            // Running init here refreshes the tick map whenever the list asks for the count, which
            // notifyDataSetChanged causes before rows are rebound.
            init();
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final ViewHolder finalHolder;
            if(convertView==null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.person_receiver, null);
                holder.userName = (TextViewCustom) convertView.findViewById(R.id.message_receiverT);
                holder.rdBtn = (CheckBox) convertView.findViewById(R.id.message_receiver);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            finalHolder = holder;
             /* 监听CheckBox */
            holder.rdBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // The checkbox has already flipped when onClick runs, so isChecked is the new
                    // state: ticked adds the id, unticked removes its first occurrence.
                    if (finalHolder.rdBtn.isChecked()) {
                        Log.d("Position", position+"");
                        Log.d("Adapter.getIsSelected()", studentList.get(position).getStudentClass_uuid()+"选中");
                        studentuuid.add(studentList.get(position).getStudentClass_uuid());
                        Log.d("Adapter.getIsSelected()","选中");


                    } else {
                        Log.d("Adapter.getIsSelected()", "不选中");
                        studentuuid.remove(studentList.get(position).getStudentClass_uuid());
                    }
                    if (studentuuid.size() > 0) {
                        submit_type.setText("(" + studentuuid.size() + "人)确定");
                    } else if (studentuuid.size() == 0) {
                        submit_type.setText("确定");
                    }
                    // The refresh rebinds rows, and getView then turns the toggle on or off to
                    // match the new count.
                    adapter.notifyDataSetChanged();//刷新adapter
                }
            });
            // Every bind syncs the toggle with the selection: all ticked turns it on, otherwise
            // off. Each time it writes the flag the toggle listener checks to tell this apart from
            // a user change; a flag the listener did not take (no change) is dropped after.
            if(studentList.size()==studentuuid.size() ){

                // Committed before setChecked, because setChecked calls the toggle listener at
                // once when the state flips.
                togglebutton1.edit().putString("togglebuttoned","checkBoxSelckted").commit();

                togglebutton.setChecked(true);
            }else {
                Log.d("Adapter.getIsSelected()", studentuuid.size() + "不选中");
                togglebutton1.edit().putString("togglebutton","checkBoxSelckt").commit();

                togglebutton.setChecked(false);
            }
            togglebutton1.edit().clear().commit();
            holder.userName.setText(list.get(position).getStudent_name());//设置名字
            Log.d(".getStudentClass_uuid()", " holder.userName以");
            if(studentList.size()>0){
                // Reads the tick from the map that init filled on the last getCount, so a recycled
                // checkbox does not keep the previous row's tick.
                holder.rdBtn.setChecked(getIsSelected().get(position)) ;
            }
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            // Replaces the map held by the adapter field; init overwrites its entries on the next
            // getCount.
            adapter.isSelected = isSelected;
        }

        class ViewHolder{
            TextViewCustom userName;
            CheckBox rdBtn;
        }
    }

}
