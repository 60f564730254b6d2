/*
 * Runs one private-message conversation: it shows the messages, sends new ones, and polls the
 * server for updates while the screen is resumed. initTitleBar reads one of two intent extras:
 * "siXinInfo" for a dialog being started, or "SiXinDialogInfo" for an existing one. It then shows
 * a loading dialog. dialog_index identifies the conversation. It comes from the existing dialog,
 * or from the first sendSiXin response of a new one. mWeakRefHandler runs between onResume and
 * onPause and calls back into handleMessage. handleMessage calls onLoading once dialog_index is
 * known. onLoading fetches the messages into SiXinList, and initData turns them into the
 * ChatMsgEntity rows in mDataArrays that ChatMsgViewAdapter shows.
 */
package com.belroto.xxcBox.PrivateLatter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.Module.Entity.SiXinAccountEntity;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.Module.Entity.SiXinInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeixinChatDemoActivity extends BaseTitleBarActivity implements View.OnClickListener,Handler.Callback {
    /**
     * The rows on screen, oldest first. Each adapter built in this class receives this list.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private ChatMsgViewAdapter mAdapter;
    private ListView mListView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    private MessageDialog mDialog ;
    private SiXinDialogInfoEntity siXinDialogInfoEntity;
    /**
     * siXinDialogInfoEntity is set for a dialog being started and siXinDialogInfo for an existing
     * one. initData, send and the title prefer siXinDialogInfoEntity whenever it is non-null.
     */
    private SiXinDialogInfoEntity siXinDialogInfo;
    private String selfContent;
    private String selfTime;
    private String friendContent;
    private String friendTime;
    private int pages=0;
    private int pageCount = 15;
    /**
     * null until it is taken from siXinDialogInfo or from a first successful send; while it is
     * null, handleMessage does not load.
     */
    private String dialog_index;
    /**
     * The latest server page. initData reads it from its last element to its first, so element 0
     * becomes the bottom row.
     */
    private List<SiXinInfoEntity> SiXinList = new ArrayList<SiXinInfoEntity>();
    /**
     * Collects every sendSiXin response of the new-dialog branch across sends, so element 0, which
     * supplies dialog_index, always comes from the first successful response.
     */
    private List<SiXinAccountEntity> SiXin = new ArrayList<SiXinAccountEntity>();
    WeakRefHander mWeakRefHandler ;
    /**
     * Handed to WeakRefHander together with this activity as its Handler.Callback.
     */
    private final int REFRESH_TIME = 3000;
    private String[] msgArray;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeakRefHandler=new WeakRefHander(this,REFRESH_TIME);
        setContentViewFun(R.layout.main);
        initView();
        // siXinDialogInfo is assigned only in initTitleBar, so dialog_index is set here only if
        // the base class has already called initTitleBar by this point.
        if (siXinDialogInfo!=null){
            dialog_index=siXinDialogInfo.getDialog_index();
        }
    }

    private void initData() {
        // Walks SiXinList backwards. For example, a response of [m3, m2, m1] becomes the rows m1,
        // m2, m3.
        for (int i=SiXinList.size()-1;i>=0;i--){
            ChatMsgEntity entity = new ChatMsgEntity();
            if (siXinDialogInfoEntity!=null){
                // A message counts as the user's own when its sender id equals self_userId. Own
                // messages get msgType false and the self name and avatar; all others get msgType
                // true and the friend's details.
                if (siXinDialogInfoEntity.getSelf_userId().equals(SiXinList.get(i).getSender_userId())){
                    selfContent = SiXinList.get(i).getContent();
                    selfTime = SiXinList.get(i).getSent_time();
                    entity.setUserAvatar(siXinDialogInfoEntity.getSelf_userAvatar());
                    entity.setName(siXinDialogInfoEntity.getSelf_userName());
                    entity.setDate(selfTime);
                    entity.setMessage(selfContent);
                    entity.setMsgType(false);
                    Log.d("MessageTag_id", SiXinList.get(i).getContent() + "可以zz");

                }else {
                    friendContent = SiXinList.get(i).getContent();
                    friendTime = SiXinList.get(i).getSent_time();
                    entity.setUserAvatar(siXinDialogInfoEntity.getFriend_userAvatar());
                    entity.setName(siXinDialogInfoEntity.getFriend_userName());
                    entity.setDate(friendTime);
                    entity.setMessage(friendContent);
                    entity.setMsgType(true);
                }

            }else {
                if (siXinDialogInfo.getSelf_userId().equals(SiXinList.get(i).getSender_userId())){
                    selfContent = SiXinList.get(i).getContent();
                    selfTime = SiXinList.get(i).getSent_time();

                    entity.setUserAvatar(siXinDialogInfo.getSelf_userAvatar());
                    entity.setName(siXinDialogInfo.getSelf_userName());
                    entity.setDate(selfTime);
                    entity.setMessage(selfContent);
                    entity.setMsgType(false);
                    Log.d("MessageTag_id", SiXinList.get(i).getContent() + "可以zz");

                }else {
                    friendContent = SiXinList.get(i).getContent();
                    friendTime = SiXinList.get(i).getSent_time();

                    entity.setUserAvatar(siXinDialogInfo.getFriend_userAvatar());
                    entity.setName(siXinDialogInfo.getFriend_userName());
                    entity.setDate(friendTime);
                    entity.setMessage(friendContent);
                    entity.setMsgType(true);
                }
            }
            mDataArrays.add(entity);

        }

        // A new mAdapter is set here, as in initView and the new-dialog send branch. The list is
        // then scrolled to the last row.
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
        // Selecting the last index keeps the newest message in view after a rebuild.
        mListView.setSelection(mAdapter.getCount() -1);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * 初始化标题
     */
    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        siXinDialogInfoEntity= (SiXinDialogInfoEntity) getIntent().getSerializableExtra("siXinInfo");//第一次新建私信接收
        siXinDialogInfo = (SiXinDialogInfoEntity) getIntent().getSerializableExtra("SiXinDialogInfo");
        if (siXinDialogInfoEntity!=null){
            titleBar.setTitleText(siXinDialogInfoEntity.getFriend_userName());}
        else{
            titleBar.setTitleText(siXinDialogInfo.getFriend_userName());
        }
        // The loading dialog shown here is dismissed by the first non-null onLoading result or
        // failure, or by handleMessage while dialog_index is still null.
        mDialog = new MessageDialog(WeixinChatDemoActivity.this,"正在加载，请稍后",true,false);
        mDialog.show();
        try {
            // Pauses the calling thread for 100 ms right after the dialog is shown.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        titleBar.setTitleBackTextViewLeftVisible(true);
    }

    public void initView() {
        mListView = (ListView)findViewById(R.id.listview);
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
        mBtnSend = (Button)findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // mDataArrays is still empty at this point, so this selects index -1 and has no visible
        // effect until rows arrive.
        mListView.setSelection(mListView.getCount()-1);
        mEditTextContent = (EditText)findViewById(R.id.et_sendmessage);
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // last starts at 0, so the first layout never scrolls; afterwards, any drop in list
            // height, such as the soft keyboard opening, jumps to the end.
            int last ;

            @Override
            public void onGlobalLayout() {
                int current = mListView.getHeight();
                if (last > current) {
                    mListView.setSelection(mDataArrays.size());
                }
                last = current;
            }
        });
    }
    private void onLoading( ) {
        MainService service = new MainService(fetchApplication());
        // pages is never changed in this class, so every poll asks for the first 15 messages of
        // the dialog.
        service.getSiXinList(dialog_index,pages,pageCount,new APIResponse<List<SiXinInfoEntity>>(this) {
            @Override
            public void onSuccess(List<SiXinInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    // The dialog is closed only on a non-null result; a null result leaves it
                    // showing until failure or a later poll.
                    mDialog.dismiss();
                    Log.d("MessageTag_id", (object.size() > 0 ? object.get(0).getContent() : "") + "可以哈哈哈123");
                    SiXinList.clear();
                    SiXinList.addAll(object);
                    // The rows are rebuilt when the server returns more messages than are shown,
                    // or when its newest message was sent at another time than the last row shown
                    // (a full page that has moved on); otherwise the list is left untouched.
                    if (SiXinList.size() > mDataArrays.size() || SiXinList.size() > 0
                            && !SiXinList.get(0).getSent_time().equals(mDataArrays.get(mDataArrays.size() - 1).getDate())) {
                        mDataArrays.clear();
                        initData();
                        Log.d("MessageTag_id", "可以哈哈哈123");
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                mDialog.dismiss();
            }
        });
        LoginService loginService = new LoginService(fetchApplication());
        // readSiXin is sent for the same dialog_index on every load; its success only logs.
        loginService.readSiXin(dialog_index, new APIResponse(this) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                Log.d("MessageTag_id", "可以zz123");
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_send:
                send();
                break;

            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The handler runs only while the screen is resumed and is stopped again in onPause.
        mWeakRefHandler.start();
    }
    @Override
    public void onPause(){
        mWeakRefHandler.stop();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if (mWeakRefHandler != null) {
            // Pending messages of what 0 are dropped and the field is cleared so nothing is
            // handled after destroy.
            mWeakRefHandler.removeMessages(0);
            mWeakRefHandler = null;
        }
        super.onDestroy();
    }
    private void send() {
        String contString = mEditTextContent.getText().toString();
        // Empty input is ignored; nothing is sent or added.
        if (contString.length() > 0) {
            final ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(getDate());
            entity.setMessage(contString);
            entity.setMsgType(false);
            final String sent_time = getDate();
            final LoginService service =new LoginService(fetchApplication());
            if (siXinDialogInfoEntity!=null) {
                    Log.d("MessageTag_id", "可以zz67890ww");
                    entity.setUserAvatar(siXinDialogInfoEntity.getSelf_userAvatar());
                    // The new-dialog branch shows the message only after the server returns at
                    // least one account entity. That entity provides dialog_index, and only then
                    // can polling and onLoading fetch this conversation.
                    service.sendSiXin(siXinDialogInfoEntity.getFriend_userId(), contString, sent_time,new APIResponse<List<SiXinAccountEntity>>(this){
                        @Override
                        public void onSuccess(List<SiXinAccountEntity> object) {
                            super.onSuccess(object);
                            Log.d("MessageTag_id", (object != null ? object.size() : 0) + "可以zz6789011");
                            if (object != null && object.size()>0){
                                SiXin.addAll(object);
                                mWeakRefHandler.start();
                                dialog_index = SiXin.get(0).getDialog_index();
                                onLoading();
                                Log.d("MessageTag_id", "可以zz67890");
                                // The local entity is appended after onLoading is started; a later
                                // rebuild in onLoading clears mDataArrays and replaces it with
                                // server rows.
                                mDataArrays.add(entity);
                                // A new adapter is set here, as initData does when it rebuilds
                                // the rows.
                                mAdapter=new ChatMsgViewAdapter(WeixinChatDemoActivity.this,mDataArrays);
                                mListView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                mEditTextContent.setText("");
                                mListView.setSelection(mListView.getCount() -1);
                            }

                        }
                        @Override
                        public void onFailure(String errorMsg) {
                            super.onFailure(errorMsg);
                            if(errorMsg.equals("1")){
                                Log.d("MessageTag_id", "可以asd");
                            }
                        }
                    });
            }else{
                entity.setUserAvatar(siXinDialogInfo.getSelf_userAvatar());
                String receiver_userId = siXinDialogInfo.getFriend_userId();
                service.sendSiXin(receiver_userId, contString, sent_time, new APIResponse<List<SiXinAccountEntity>>(this) {
                    @Override
                    public void onSuccess(List<SiXinAccountEntity> object) {
                        super.onSuccess(object);
                        // The existing-dialog branch appends the message on any success callback
                        // and reuses the current adapter.
                        mDataArrays.add(entity);
                        mAdapter.notifyDataSetChanged();
                        mEditTextContent.setText("");
                        mListView.setSelection(mListView.getCount() -1);
                    }
                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // Only the not-logged-in message restarts the application and opens
                        // WelcomeActivity; other failures leave the unsent text in the input
                        // field.
                        if (!errorMsg.equals("1") && errorMsg.equals("您还未登录，请登录")) {
                            BaseGlobal.restartApplication(WeixinChatDemoActivity.this);
                            startActivity(new Intent(WeixinChatDemoActivity.this, WelcomeActivity.class));
                        }
                    }
                });
            }
        }
    }
    private String getDate() {
        // Produces a local time string in the form yyyy-MM-dd HH:mm:ss. That string becomes the
        // date of locally added rows, which onLoading compares with server sent_time values.
        SimpleDateFormat someTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return someTime.format(curDate);
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Until a dialog exists there is nothing to poll, so each tick only dismisses the loading
        // dialog; returning true marks the message as handled.
        if (dialog_index==null){
            mDialog.dismiss();
        }else {
            onLoading();
        }
        return true;
    }
}
