/*
 * Lets a teacher compose a message for the class named by the class_id extra: a message type and a
 * recipient list are picked on other screens (request codes 102 and 101), an optional time is
 * chosen on date-and-time wheels limited to the coming month, text is typed, and pictures are
 * staged as file paths in Bimp.drr, which the grid's background loader decodes into Bimp.bmp.
 * Pressing send checks the type, recipients and text, uploads each picture in its own request, and
 * collects the returned ids by picture index in map. Once every picture has an id, teacherSendM
 * joins the ids and posts the message through LoginService. Leaving by back or cancel offers to
 * store the form as a SendMessageDraft through AccountInfo, and onCreate restores that draft only
 * when it belongs to the same class. The picture lists and the loader counter Bimp.max live on
 * Bimp, outside this activity, so they outlast it; this activity clears them in onDestroy and in
 * finishWithoutSave.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.lib.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.BottomDialog;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.bean.DialogListViewItem;
import com.belroto.xxcBox.Module.Entity.AccountInfo;
import com.belroto.xxcBox.Module.Entity.uploadMessageImageEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.MyActivity.PhotoOperate;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the send and cancel buttons itself through onClick, and receives the bottom dialog's
 * album-or-camera choice through onItemClick.
 */
public class SendMessageActivity extends BaseActivity implements OnClickListener, BottomDialog.OnBottomDialogItemOnClickListener {
    /**
     * Built once, when the class loads, from the first base URL; every staged picture is posted
     * here in a separate request before the message itself is sent.
     */
    private static String URL = BaseApplication.baseUrlArray[0] + "/file/uploadMessageImage.json";
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private View maskView;
    private WindowManager wm;
    private TextViewCustom message_person;
    private TextViewCustom message_personS;
    private TextViewCustom message_type;
    private TextViewCustom message_typeS;
    private TextViewCustom select_time;
    private Intent intent;
    /**
     * The holder most recently bound by GridAdapter.getView. onActivityResult writes the camera
     * bitmap into it, so it stays null until at least one grid cell has been drawn.
     */
    GridAdapter.ViewHolder holder = null;
    /**
     * Its scal method turns a staged path into the file that is actually uploaded.
     */
    PhotoOperate photoOperate = new PhotoOperate(this);

    /**
     * 消息类型
     */
    private String messageTag_id;
    /**
     * 接收消息人的uuid
     */
    private String uuid_list = "";
    private List<uploadMessageImageEntity> imageList = new ArrayList<uploadMessageImageEntity>();
    /**
     * 上传消息图片服务器返回的标识
     */
    private Map<Integer, uploadMessageImageEntity> map = new Hashtable<Integer, uploadMessageImageEntity>();

    private EditText content_send;
    TimePickerView pvTime;
    private String personNum;
    private String time;
    private String uuidList;
    private String lastReadTime;
    private String typeName;
    /**
     * Handed to teacherSendM, whose parameter of the same name receives the joined ids, so this
     * field keeps its empty start value and every send starts from an empty list.
     */
    String image_list = "";
    private String class_id;
    /**
     * The type id chosen on the type screen, or the one restored from a draft when none was chosen
     * yet.
     */
    private String messageTag_id1;

    private String path_Img = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

// 发送消息
        mDialog = new MessageDialog(this, "正在发布消息，请稍后", true, false);
        // Holds the text shown when an upload fails. It is written when send is pressed and
        // cleared after a successful send.
        upLoadFailure = getSharedPreferences("upLoadFailure", Context.MODE_PRIVATE);
        select_time = $.findViewById(R.id.select_time);
        content_send = $.findViewById(R.id.content_send);
        // Type.ALL gives the year, month, day, hour and minute wheels that Init looks up by id.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        //设置可以选择的时间范围
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendarNow.get(Calendar.YEAR);
        // This year and the next, so that the month after now can be picked in December; the
        // checks below bound the chosen time.
        pvTime.setRange(currentYear, currentYear + 1);
        pvTime.setTime(new Date());
        // Every wheel wraps around; Init turns wrapping off again for the year wheel each time the
        // picker opens.
        pvTime.setCyclic(true);
        pvTime.setOnTimeSelectListener(new OnTimeSelectListener()

        {
            @Override
            public void onTimeSelect(Date date) {
                Log.d("class_id", getTime(date));
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long between = 0;
                try {
                    Date begin = dfs.parse(getTime(date));
                    Date dateTime = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    time = df.format(dateTime);
                    Date end = dfs.parse(time);
                    between = (begin.getTime() - end.getTime());//得到两者的毫秒数

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Integer division: days first, then blocks of 30 days. A choice 29 days and 23
                // hours ahead gives 29 / 30 = 0 and is accepted; exactly 30 days ahead gives 1 and
                // is refused.
                long dayTime = between / (24 * 60 * 60 * 1000) / 30;//计算月
                // A time even one minute in the past gives a negative difference; the label is
                // reset to the current minute held in time.
                if (between < 0) {
                    select_time.setText(time);
                    ToastMessage.getInstance().showToast(SendMessageActivity.this,"设置时间不能小于当前时间");
                    return;
                }
                if (dayTime >= 1) {
                    select_time.setText(time);
                    ToastMessage.getInstance().showToast(SendMessageActivity.this,"设置时间不能超过一个月");

                    return;
                } else {
                    // The label's text, not a separate field, is what send later passes as the
                    // time.
                    select_time.setText(getTime(date));
                }



            }
        });


        // The picker's cancel button is reused as a remove button: it empties the time label, so
        // the message is sent with an empty time.
        Button btnCancel = (Button) pvTime.findViewById(R.id.btnCancel);
        btnCancel.setText("移除");
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_time.setText("");
                lastReadTime = null;
                Log.d("class_id", select_time.getText().toString());
                pvTime.dismiss();


            }
        });
        pvTime.setCancelable(true);


        message_typeS = $.findViewById(R.id.message_typeS);
        send = $.findViewById(R.id.send);
        TextViewCustom cancelMessage = $.findViewById(R.id.cancelMessage);
        cancelMessage.setOnClickListener(this);

        send.setOnClickListener(this);
        // Must run before the draft is restored below, because Init creates the adapter and binds
        // message_personS, and both are used there.
        Init();
        intent = getIntent();
        // Compared with the draft's class id, and stored into any draft saved from this screen.
        class_id = intent.getStringExtra("class_id");
        // the camera's file, when Android ended the process while the camera was open
        if (savedInstanceState != null) {
            // The camera result handler calls file.getPath(), so without this restore a result
            // arriving after the process was recreated would find file still null.
            file = (File) savedInstanceState.getSerializable("file");
        }
        // Only one draft is kept. It is restored only if it was saved for this same class; a draft
        // for another class is left stored while the shared picture state is cleared.
        SendMessageDraft mSendMessageDraft = (SendMessageDraft) AccountInfo.loadMaopaoDraft(SendMessageActivity.this);

        if (mSendMessageDraft != null && mSendMessageDraft.getClassId() != null) {

            if (mSendMessageDraft.getClassId().equals(class_id)) {
                message_typeS.setText(mSendMessageDraft.getMessageType());
                message_personS.setText(mSendMessageDraft.getMessagePerson());
                select_time.setText(mSendMessageDraft.getLastTellTime());
                content_send.setText(mSendMessageDraft.getMessageContent());
                // Replaces the staged paths with the draft's; adapter.update below decodes them
                // into bitmaps, starting at Bimp.max.
                Bimp.drr.clear();
                List<String> cacheImage = mSendMessageDraft.getDrr();

                for(int i=0;i<cacheImage.size();i++){
                    Bimp.drr.add(cacheImage.get(i));
                }

                // Always null on a fresh instance at this point, so the draft's type id is taken
                // unless a type was already picked.
                if (messageTag_id1 == null) {
                    messageTag_id1 = mSendMessageDraft.getMessageTagId();

                }
                // Splits the stored ids back into mylist so the receiver screen can preselect them
                // and onClick can rebuild uuid_list; "a,b" becomes [a, b].
                if (!mSendMessageDraft.getUuidList().equals("")) {
                    uuid_list = mSendMessageDraft.getUuidList();
                    mylist = new ArrayList<String>();
                    String[] split = uuid_list.split(",");
                    for (int i = 0; i < split.length; i++) {
                        mylist.add(split[i]);
                    }
                }


                if (content == null) {
                    content = mSendMessageDraft.getMessageContent();
                }
                if (mSendMessageDraft.getLastTellTime() != null) {
                    lastReadTime = mSendMessageDraft.getLastTellTime();
                }
                if (mSendMessageDraft.getLastTellTime() == null) {
                }


                // Setting typeName makes the type screen receive the current type name when it is
                // next opened.
                typeName = mSendMessageDraft.getMessageType();


                adapter.update();

            } else {
                // The draft belongs to another class, so the staged paths, decoded bitmaps and
                // loader counter are reset, leaving the grid with only its add cell.
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                FileUtils.deleteDir();

                FileUtils.deleteDir();
                adapter.update();

                for (int i = 0; i < Bimp.drr.size(); i++) {
                    FileUtils.delFile(Bimp.drr.get(i));
                }
            }

        }

    }


    private FrameLayout set_time;
    private TextViewCustom send;
    private File file;
    private Uri imageUri;
    private String content;
    private List<String> mylist;
    private MessageDialog mDialog;
    private SharedPreferences upLoadFailure;

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Keeps the camera's target file across a process restart; the counterpart read is in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    /**
     * 初始化界面
     */
    private void Init() {
        message_person = $.findViewById(R.id.message_person);
        message_personS = $.findViewById(R.id.message_personS);
        set_time = $.findViewById(R.id.set_Time);
        set_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is shown first, then set to the time currently in the label. If that
                // text cannot be turned into a date, the exception is caught and the wheels keep
                // the values they already had.
                hideSoftKeyBoard();

                pvTime.show();
                try {
                    pvTime.setTime(Global.StringToDate(select_time.getText().toString()));
                    Log.d("class_id", Global.StringToDate(select_time.getText().toString()) +"走了");


                } catch (Exception e) {

                    e.printStackTrace();

                }

                // Looked up in the picker library's own layout, so the wheels are restyled each
                // time the picker opens.
                WheelView mYear = (WheelView) pvTime.findViewById(com.bigkoo.pickerview.R.id.year);
                WheelView mmonth = (WheelView) pvTime.findViewById(com.bigkoo.pickerview.R.id.month);
                WheelView day = (WheelView) pvTime.findViewById(com.bigkoo.pickerview.R.id.day);
                WheelView mhour = (WheelView) pvTime.findViewById(com.bigkoo.pickerview.R.id.hour);
                WheelView mmin = (WheelView) pvTime.findViewById(com.bigkoo.pickerview.R.id.min);

                // The year wheel has only two values, so cycling is turned off for it alone.
                mYear.setCyclic(false);
                mYear.setTextSize(16);
                mmonth.setTextSize(16);
                day.setTextSize(16);
                mhour.setTextSize(16);
                mmin.setTextSize(16);


            }
        });

        message_person.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 101; the current recipient ids are sent along only when some are
                // already chosen, so the receiver screen opens empty otherwise.
                Intent intent1 = new Intent(SendMessageActivity.this, MessageReceiverActivity.class);
                if (mylist != null && mylist.size() > 0) {
                    intent1.putExtra("list", (Serializable) mylist);
                }


                startActivityForResult(intent1, 101);
            }
        });


        message_type = $.findViewById(R.id.message_type);
        message_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 102; the current type name is passed only once typeName has been
                // set by an earlier pick or a draft.
                Intent intent = new Intent(SendMessageActivity.this, MessageTypeActivity.class);
                if (typeName != null) {
                    typeName = message_typeS.getText().toString();
                    Log.d("PATH", typeName + "走了ddd123");
                    intent.putExtra("typeName", typeName);
                }

                startActivityForResult(intent, 102);
            }
        });
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector, so no highlight is drawn behind a tapped cell.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cell just after the last bitmap is the add cell. With 3 pictures, positions
                // 0 to 2 open the preview screen at that index, and position 3 opens the
                // album-or-camera dialog.
                if (position == Bimp.bmp.size()) {

                    showBottomDialog();
                    Log.d("POPUP", "赶紧10");


                } else {

                    Intent intent = new Intent(SendMessageActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Runs before the switch for both buttons, so a saved draft also gets the current list. [a, b,
     * c] becomes "a,b,c," and then "a,b,c" once the trailing comma is cut. With no list chosen,
     * uuid_list keeps its last value.
     */
    @Override
    public void onClick(View v) {
        if (mylist != null && mylist.size() > 0) {
            uuid_list = "";
            for (int i = 0; i < mylist.size(); i++) {
                uuid_list += mylist.get(i) + ",";
            }
            uuid_list = uuid_list.substring(0, uuid_list.length() - 1);
            uuidList = "";
            uuidList = uuid_list;
        }
        switch (v.getId()) {
            case R.id.cancelMessage:


                saveCaoGao();


                break;

            case R.id.send:
            // Stored before any request starts, so an upload failure that occurs during this send
            // has a message to show; teacherSendM clears it after success.
            upLoadFailure.edit().putString("upLoadFailured","请求超时，请再次点击发布").commit();

                // Checks run in a fixed order (type, then recipients, then text); the first
                // missing one shows a toast and returns before the progress dialog appears.
                messageTag_id = messageTag_id1;
                content = content_send.getText().toString();
                Log.d("uuid_list", uuid_list);
                if (Global.isEmpty(messageTag_id)) {
                    ToastMessage.getInstance().showToast(this,getString(R.string.getMessageTag_id));
                    return;
                }
                if (Global.isEmpty(uuid_list)) {
                    ToastMessage.getInstance().showToast(this,getString(R.string.uuid_list));
                    return;
                }
                if (Global.isEmpty(content)) {
                    ToastMessage.getInstance().showToast(this,getString(R.string.content));

                    return;
                }

                Log.d("MMMMKKKessage_image", "不肯吗");
                mDialog.show();
                    // results of an earlier, failed send are not this send's
                    map.clear();
                    imagePath = null;



                    List<String> paths = new ArrayList<String>();
                    // Each picture is scaled and posted in its own asynchronous request, so the
                    // responses can arrive in any order; finalI records which picture a response
                    // belongs to.
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        imagePath = Bimp.drr.get(i);
                        try {
                            File outputFile = photoOperate.scal(imagePath);
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("message_image", outputFile);
                            final int finalI = i;
                            client.post(URL, params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                    super.onSuccess(statusCode, headers, response);

                                    String data = "";
                                    try {
                                        // The response's data field is the server's id for the
                                        // picture. If it is missing, the JSON exception leaves no
                                        // entry for this index, so the count below never matches
                                        // and the message is not sent.
                                        data = response.getString("data");
                                        Log.d("MMMMKKKessage_image", data);
                                        uploadMessageImageEntity uploadImageEntity =
                                                new uploadMessageImageEntity(data);
                                        map.put(finalI, uploadImageEntity);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only the response that completes the set triggers the send.
                                    // With 3 pictures, whichever response brings map to size 3
                                    // calls teacherSendM, once.
                                    if (Bimp.drr.size() == map.size()) {
                                        teacherSendM(content, image_list, messageTag_id, uuid_list, select_time.getText().toString());
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // A failed upload adds no entry to map, so even if the other
                                    // uploads succeed later the count never matches, and this send
                                    // ends here with the stored message.
                                    mDialog.dismiss();
                                    String upLoadFailured = upLoadFailure.getString("upLoadFailured", "");
                                    if (!upLoadFailured.equals("")) {
                                        ToastMessage.getInstance().showToast(SendMessageActivity.this, upLoadFailured);
                                    }


                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // without this picture the message is never sent, so the send stops here
                            mDialog.dismiss();
                            // The toast counts from one, so a failure on i = 2 names the third
                            // picture.
                            ToastMessage.getInstance().showToast(this, "第" + (i + 1) + "张图片不能读取，请删除后再发布");
                            break;
                        }
                    }

                    // imagePath is reset above and only assigned inside the loop, so it stays null
                    // when no images are staged. In that case the message goes out at once without
                    // waiting for uploads.
                    if (imagePath == null) {
                        teacherSendM(content, image_list, messageTag_id, uuid_list, select_time.getText().toString());
                    }

                break;
            default:
                break;
        }
    }

    /**
     * Joins the upload ids in index order. A map of {0: x, 1: y} gives "x," then "x,y,", cut to
     * "x,y". With no pictures the map is empty and the list stays as passed.
     */
    private void teacherSendM(String content, String image_list, String messageTag_id, String uuid_list, String select_time) {
        if (map != null && map.size() > 0) {
            // by index, in the pictures' order (a Hashtable's keySet is not)
            for (int key = 0; key < map.size(); key++) {
                image_list += map.get(key).getData() + ",";
            }
            image_list = image_list.substring(0, image_list.length() - 1);
            Log.d("MMMMessage_image", "");
        }


        //发送到服务器
        final LoginService service = new LoginService(fetchApplication());
        // On success, the stored failure text is cleared and finishWithoutSave deletes the draft
        // and the staged pictures before closing. onFinish dismisses the progress dialog after
        // either outcome.
        service.sendMessage(content, image_list, messageTag_id, uuid_list, select_time, new APIResponse(this) {


            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                upLoadFailure.edit().clear().commit();
                ToastMessage.getInstance().showToast(SendMessageActivity.this, "发布消息成功");


                finishWithoutSave();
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
     * 临时这样处理下
     */
    public String getString(String str) {
        String ss = null;
        if (str == null) {
            ss = "";
        } else {
            for (int i = str.length() - 1; i > 0; i--) {
                char string = str.charAt(i);
            }

        }
        return ss;

    }


    /**
     * The last staged path read by the send loop; null after that loop means no pictures were
     * staged.
     */
    private String imagePath;


    /**
     * Request code for the camera, distinct from 101 (recipients) and 102 (type).
     */
    private static final int TAKE_PICTURE = 0;


    @Override
    protected void onRestart() {
        // Picks up paths added to Bimp.drr while this screen was stopped, for example by the album
        // screen, decoding only those past Bimp.max.
        adapter.update();
        super.onRestart();

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addMaskView(IBinder windowToken) {

        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.format = PixelFormat.TRANSLUCENT;
        wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wl.token = windowToken;
        wl.windowAnimations = android.R.style.Animation_Toast;


        maskView = new View(this);
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);

        // The back key removes the mask instead of reaching the activity.
        maskView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean processed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMaskView();
                    processed = true;
                }
                return processed;
            }
        });
        wm.addView(maskView, wl);
    }

    /**
     * Does nothing when no mask is shown; clearing the field makes a second call a no-op.
     */
    private void removeMaskView() {
        if (maskView != null) {
            wm.removeViewImmediate(maskView);

            maskView = null;
        }
    }

    /**
     * The camera writes its photo into a new file in the external storage root, named from the
     * current milliseconds; the result handler then stages that file's path. Without mounted
     * storage, only a toast is shown and no camera opens.
     */
    public void photo() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            imageUri = Uri.fromFile(file);
            Intent intent_camera = new Intent();
            //指定开启系统相机的Action
            intent_camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent_camera, TAKE_PICTURE);


        } else {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_LONG).show();
        }
        Log.d("PATH", "走了ddd");

    }

    // 启动activity的回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the request code: the camera, the recipient screen (101) or the type
        // screen (102). Any result other than RESULT_OK leaves the form unchanged.
        switch (requestCode) {
            case TAKE_PICTURE:

                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path_Img);
                    // no cell is bound yet when the screen was made again after the process ended
                    if (holder != null) {
                        holder.image.setImageBitmap(bitmap);
                    }

                    // Camera shots are added only while fewer than nine paths are staged.
                    if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                        Bimp.drr.add(file.getPath());
                        // onRestart's loader ran before this result came in
                        adapter.update();
                    }

                }

                break;
            case 101:
                if (resultCode == RESULT_OK) {


                    // The returned list replaces the old one; the label shows its size followed by
                    // a unit, for example 3 ids show as 3 with the unit. uuid_list is then rebuilt
                    // the same way onClick does it.
                    mylist = (List<String>) data.getSerializableExtra("list");
                    if (mylist != null && mylist.size() > 0) {
                        message_personS.setText(mylist.size() + "人");
                    } else {
                        message_personS.setText("");

                    }
                    uuid_list = "";

                    Log.d("image_list", image_list);


                    if (mylist != null && mylist.size() > 0) {

                        for (int i = 0; i < mylist.size(); i++) {
                            uuid_list += mylist.get(i) + ",";
                        }
                        uuid_list = uuid_list.substring(0, uuid_list.length() - 1);


                    }


                }
                break;

            case 102:

                if (resultCode == RESULT_OK) {

                    // The type id is taken even when the name is absent, while the label changes
                    // only when a name came back.
                    typeName = data.getStringExtra("TypeName");
                    messageTag_id1 = data.getStringExtra("getMessageTag_id");
                    if (typeName != null) {
                        message_typeS.setText(typeName);
                    }
                }
                break;
            default:
                break;
        }


    }


    @Override
    protected void onDestroy() {
        // Bimp's lists outlast this activity, so they are emptied here and Bimp.max is reset to 0,
        // so the next loader starts from the first path.
        super.onDestroy();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        FileUtils.deleteDir();

        FileUtils.deleteDir();
        adapter.update();

        for (int i = 0; i < Bimp.drr.size(); i++) {
            FileUtils.delFile(Bimp.drr.get(i));
        }


    }

    @Override
    public void onBackPressed() {

        saveCaoGao();


    }

    /**
     * Deletes the stored draft through a blank draft object, clears the shared picture state and
     * closes the screen. Used after a successful send and when the user declines to save.
     */
    public void finishWithoutSave() {

        SendMessageDraft draft = new SendMessageDraft();



        AccountInfo.deleteDraft(SendMessageActivity.this, draft);

        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        FileUtils.deleteDir();

        FileUtils.deleteDir();
        adapter.update();

        for (int i = 0; i < Bimp.drr.size(); i++) {
            FileUtils.delFile(Bimp.drr.get(i));
        }
        finish();
    }

    /**
     * The form counts as empty when the time, type, recipient and text fields are all blank and
     * the grid shows only its add cell (count 1 means no bitmaps).
     */
    private void saveCaoGao() {

        Log.d("PATH", select_time.getText().toString() +"走了6666");
        Log.d("PATH", message_typeS.getText().toString() +"走了6666");

        // 当有一个信息有值的时候 就弹框保存草稿
        if (select_time.getText().toString().isEmpty()
                && message_typeS.getText().toString().isEmpty()
                && message_personS.getText().toString().isEmpty()
                && content_send.getText().toString().isEmpty()
                && adapter.getCount() <= 1) {
            // For an empty form: with no stored draft the screen simply closes; a draft for this
            // class is deleted; a draft for another class is kept.
            SendMessageDraft mSendMessageDraftS = (SendMessageDraft) AccountInfo.loadMaopaoDraft(SendMessageActivity.this);
            if (mSendMessageDraftS == null || mSendMessageDraftS.getClassId() == null) {

                finish();

                return;
            }
            if (mSendMessageDraftS.getClassId().equals(class_id)) {

                finishWithoutSave();
            }
            finish();





        } else {
            // Any filled field asks whether to keep a draft. Save stores the labels, time, text,
            // class id, type id, recipient ids and staged paths, then closes; not saving deletes
            // the draft and clears the pictures.
            showDialog("示例", "保存为草稿？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("PATH",uuid_list+"走了ssd12356");
                    SendMessageDraft draft = new SendMessageDraft(message_typeS.getText().toString(),
                            message_personS.getText().toString(), select_time.getText().toString(), content_send.getText().toString(),
                            class_id,messageTag_id1,uuid_list, Bimp.drr);



                    AccountInfo.saveMaopaoDraft(SendMessageActivity.this, draft);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    finishWithoutSave();
                }
            }, "保存", "不保存");
        }

    }


    /**
     * Serializable snapshot of the form. messagePerson is the recipient label as displayed, while
     * uuidList holds the comma-joined ids and drr the staged picture paths.
     */
    public static class SendMessageDraft implements Serializable {
        private String messageType;
        private String messagePerson;
        private String lastTellTime;
        private String messageContent;
        /**
         * 班级id
         */
        private String classId;
        /**
         * 消息类型的标识
         */
        private String messageTagId;
        /**
         * uuid
         */
        private String uuidList;
        private List<String> drr = new ArrayList<>();


        /**
         * Leaves every field null except drr, which starts as an empty list; finishWithoutSave
         * uses it to delete the draft.
         */
        public SendMessageDraft() {

        }

        public SendMessageDraft(String messageType, String messagePerson, String lastTellTime, String messageContent,
                                String classId, String messageTagId, String uuidList, List<String> drr) {
            this.messageType = messageType;
            this.messagePerson = messagePerson;
            this.lastTellTime = lastTellTime;
            this.messageContent = messageContent;

            this.classId = classId;
            this.messageTagId = messageTagId;
            this.uuidList = uuidList;
            this.drr = drr;
        }

        public String getMessageType() {
            return messageType;
        }

        public String getMessagePerson() {
            return messagePerson;
        }

        public String getLastTellTime() {
            return lastTellTime;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public String getClassId() {
            return classId;
        }

        public String getUuidList() {
            return uuidList;
        }

        public String getMessageTagId() {
            return messageTagId;
        }

        public List<String> getDrr() {
            return drr;
        }
    }



    /**
     * Shows one cell per decoded bitmap plus a trailing add cell, so 4 bitmaps give 5 cells with
     * the add cell at index 4.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Starts a background load; the grid refreshes as each new path is decoded.
         */
        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // Counts bitmaps, not paths, so a path still waiting to be decoded gets no cell until
            // the loader reaches it.
            return (Bimp.bmp.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * GridView Item设置
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (MyImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // a recycled cell may come hidden from position 9
            holder.image.setVisibility(View.VISIBLE);
            // The add cell shows the add-picture icon; at position 9 it is hidden, so no more
            // pictures can be added once nine are shown.
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.img_addpic_gray_3x));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public MyImageView image;
        }

        /**
         * Created while the adapter is built in Init, on the main thread, so message 1 refreshes
         * the grid on that thread even though the loader posts it from a background thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes Bimp.drr from index Bimp.max up to its end, appending each bitmap to Bimp.bmp
         * and advancing Bimp.max, so bmp[i] matches drr[i] for every i below max. With 3 paths and
         * max at 1, it decodes paths 1 and 2, posting a refresh after each and one more at the
         * end.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // one loader at a time, or two would decode the same path into bmp
                    synchronized (Bimp.class) {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a picture that cannot be read (gone from the device) is dropped,
                                // or this loop would try it again forever
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Constructing it shows the popup at the bottom of the parent at once and lays the dark mask
     * under it. Each of its three buttons removes the mask and dismisses the popup; take photo
     * also opens the camera and pick photo opens the album screen.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            Log.d("POPUP", "赶紧11");
            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.pop_layout_select_pic);

            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_out));
            // Must be set before addMaskView below, which adds the mask through wm.
            wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            addMaskView(parent.getWindowToken());
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Log.d("POPUP", "赶紧12");

            TextView text_take_photo = (TextView) view
                    .findViewById(R.id.text_take_photo);
            final TextView text_pick_photo = (TextView) view
                    .findViewById(R.id.text_pick_photo);
            TextView text_cancle = (TextView) view
                    .findViewById(R.id.text_cancle);
            text_take_photo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    photo();

                    removeMaskView();
                    PopupWindows.this.dismiss();
                    Log.d("PATH", "走了hh");
                }
            });
            text_pick_photo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SendMessageActivity.this,
                            TestPicActivity.class);
                    startActivity(intent);
                    removeMaskView();
                    PopupWindows.this.dismiss();

                }
            });
            text_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeMaskView();
                    PopupWindows.this.dismiss();
                }
            });
        }
    }


    /**
     * Item order matters: onItemClick maps position 0 to the album and position 1 to the camera.
     */
    protected void showBottomDialog() {
        BottomDialog dialog = new BottomDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setOnBottomDialogItemOnClickListener(this);
        dialog.addItem(new DialogListViewItem("从相册中选择"));
        dialog.addItem(new DialogListViewItem("拍照"));
        dialog.show();
    }


    @Override
    public void onItemClick(DialogListViewItem item, int position) {
        switch (position) {
            case 0:
                // Started without a result code; pictures picked there reach this screen through
                // Bimp.drr and the load in onRestart.
                Intent intent = new Intent(SendMessageActivity.this, TestPicActivity.class);
                startActivity(intent);
                break;
            case 1:
                photo();
                break;

        }
    }


    /**
     * Minute precision, matching the format used to compare the chosen time with now; a new
     * formatter is made on each call.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    @Override
    public void hideSoftKeyBoard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the focused view is an EditText; any other focus, or
        // none, leaves it as it is.
        if (getCurrentFocus() != null)
            if (getCurrentFocus() instanceof EditText) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
    }


}
