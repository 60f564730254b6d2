/*
 * Lets the user choose one message type from the list the service returns, and hands the chosen
 * name and tag id back to the caller. The type name and tag id pass through a private preferences
 * file. The stored TYPE pre-checks its row, a radio click clears the file and writes the new id,
 * and submit writes TYPE. Row checks live in a map keyed by the position as text, and each click
 * resets all entries before setting its own.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.Message_tagEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTypeActivity extends BaseTitleBarActivity {
    private MyTpAdapter adapter;
    private TextViewCustom submit_type;
    private String messageTag_id;
    private String typeName;
    private SharedPreferences MessageTyPe;
    /**
     * Name of the row last tapped; it stays null until a tap, and then submit falls back to the
     * stored TYPE.
     */
    private String meType;
    private ListView list_type;
    private ProgressBar progressBar;
    private boolean res;
    private String typeTag_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_message_type);

        MessageTyPe = getSharedPreferences("MessageTyPe", MODE_PRIVATE);


        typeName=getIntent().getStringExtra("typeName");//获取intent传递过来的发送页面的消息类型
        Log.d("PATH", typeName + "走了ddd321");
        // With no incoming type, the stored TYPE and id are wiped, so no row starts checked.
        if(typeName==null){
            MessageTyPe.edit().clear().commit();
        }
        // the stored id of the incoming type, put back with its name on back
        typeTag_id = MessageTyPe.getString("getMessageTag_id", "");



        initData();
    }


    private void initData() {

        submit_type= $.findViewById(R.id.submit_type);
        progressBar= $.findViewById(R.id.webViewPB);
        MainService service = new MainService(fetchApplication());
        // The adapter is attached only for a non-empty result, so an empty or null result leaves
        // the progress bar showing.
        service.getMessageTag("", new APIResponse<List<Message_tagEntity>>(this) {
            @Override
            public void onSuccess(List<Message_tagEntity> object) {
                super.onSuccess(object);
                Log.d("MessageTag_id", "可以1");
                if (object != null && object.size() > 0) {
                    for (int i = 0; i < object.size(); i++) {
                        Log.d("MessageTag_id", object.get(i).getMessageTag_id());
                    }
                    listTag.addAll(object);

                    Log.d("MessageTag_id", listTag.size()+"");
                    Log.d("MessageTag_id", "可以2");
                    list_type = $.findViewById(R.id.list_type);
                    adapter = new MyTpAdapter();
                    list_type.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    Log.d("MyTypeAdapter", "可以1MyTypeAdapter");

                }
                }
        });


        submit_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A radio click clears TYPE, so this value matters only when no row was tapped.
                String typeName=MessageTyPe.getString("TYPE", "");
                String messageTag_id=MessageTyPe.getString("getMessageTag_id", "");

                Intent intent = new Intent(MessageTypeActivity.this,SendMessageActivity.class);


                // Example: the screen opens with TYPE A and the user taps B. The click cleared the
                // file and set meType to B, so B is returned, B is stored as TYPE, and B's id goes
                // with it.
                if(meType==null){
                    intent.putExtra("TypeName", typeName);
                    MessageTyPe.edit().putString("TYPE", typeName).commit();
                }else {
                    intent.putExtra("TypeName", meType);
                    MessageTyPe.edit().putString("TYPE", meType).commit();
                }

                // The id is the one the last click stored, or the one kept from before when no row
                // was tapped.
                intent.putExtra("getMessageTag_id", messageTag_id);

                setResult(RESULT_OK,intent);
                MessageTypeActivity.this.finish();
            }
        });

    }
    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("消息类型");
    }


    // 用来存储每一项的选中状态
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * Message tags in display order; positions in states refer to this list.
     */
    List<Message_tagEntity> listTag = new ArrayList<>();



    class MyTpAdapter extends BaseAdapter{
        private View view;

        @Override
        public int getCount() {
            return listTag.size();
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
            ViewHolder holder;
            if(convertView==null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.type_my, null);
                holder = new ViewHolder();
                holder.userName = (TextViewCustom) convertView.findViewById(R.id.message_typeT);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
          // Looked up on every bind instead of cached in the holder, so the radio reference always
          // belongs to this view.
          final RadioButton radio = (RadioButton) convertView.findViewById(R.id.message_typeS);
            holder.rdBtn=radio;
            Log.d("RadioButton", "可以2RadioButton");
            // The stored TYPE marks its row checked; for example, a TYPE equal to row 2's name
            // puts "2" true. After a click it is empty, because the click cleared the file.
            String mytype=MessageTyPe.getString("TYPE", "");
            Log.d("Mygggggg", mytype);
            if(mytype.equals(listTag.get(position).getName())){
                states.put(position+"", true);
                Log.d("AAAA", mytype);
            }
            holder.userName.setText(listTag.get(position).getName());
            Log.d("RadioButton", listTag.get(position).getName());
             /* 监听RadioButton */
            holder.rdBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Drops TYPE and the old id; the tapped row's id is written back below.
                    MessageTyPe.edit().clear().commit();

                    // Unchecks every row with an entry, then marks the tapped one; rows never
                    // bound have no entry and show unchecked.
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    // A radio button stays checked after a click, so this marks the tapped row.
                    states.put(String.valueOf(position), radio.isChecked());
                    adapter.notifyDataSetChanged();

                    meType=listTag.get(position).getName();
                    messageTag_id = listTag.get(position).getMessageTag_id();
                    MessageTyPe.edit().putString("getMessageTag_id", messageTag_id).commit();
                    Log.d("MMMMeType",meType);
                    Log.d("MMMMeType",listTag.get(position).getMessageTag_id());
                }
            });

            res = false;
            // A missing or false entry is stored as false and unchecks the row; only a true entry
            // checks it, which also overrides a check a recycled view carried.
            if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
                res =false;
                states.put(String.valueOf(position), false);
            }else if (states.get(String.valueOf(position))) {
                res = true;
            }
            holder.rdBtn.setChecked(res);//把状态设置成按钮的状态
            return convertView;
        }

    }

    static class ViewHolder {
        TextViewCustom userName;
        RadioButton rdBtn;
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen without setResult, so no extras go back; the preferences write
        // below still runs after it.
        super.onBackPressed();
        MessageTyPe.getString("getMessageTag_id", "");
        // Going back restores TYPE to the incoming name and its id, undoing the clear and the id
        // written by a radio click; a null name removes the key.
        MessageTyPe.edit().putString("TYPE", typeName).putString("getMessageTag_id", typeTag_id).commit();

    }
}
