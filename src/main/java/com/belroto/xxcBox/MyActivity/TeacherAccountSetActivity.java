/*
 * Shows and edits the teacher's account: avatar, name and gender. Phone binding and password
 * change are reached from here. On creation it shows the cached user from MyApplication when that
 * user has an avatar. Every resume fetches the profile from the server, fills the views and stores
 * accountinfo as the cached user. Edits wait in the name, gender and avatar fields, where null
 * means unchanged; a new avatar is taken or picked, cropped to 640 by 640 and uploaded, and the
 * URL the server returns is kept. On back, pending edits are copied into the cached user and sent
 * through editProfile, which finishes the screen on success.
 */
package com.belroto.xxcBox.MyActivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.MyDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.BottomDialog;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.BaseGlobal.Global.StartActivity;
import com.belroto.xxcBox.BaseGlobal.Global.bean.DialogListViewItem;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置
 */
public class TeacherAccountSetActivity extends BaseTitleBarActivity implements View.OnClickListener, StartActivity, BottomDialog.OnBottomDialogItemOnClickListener {
    private LinearLayout select_password;
    private TextViewCustom p_name;
    /**
     * Set only inside the PopupWindows constructor. addMaskView and removeMaskView both use it, so
     * that constructor must run before either of them.
     */
    private WindowManager wm;
    private TextViewCustom sex;
    private EditText number;
    /**
     * Pending name from the name dialog; null means the name was not touched, which is what
     * onBackPressed checks. Cancelling the dialog sets it to parentName.
     */
    private String name;
    /**
     * Pending gender, "male" or "female", set by the picker in onClick; null means no change.
     */
    private String gender;
    /**
     * Dimming view added by addMaskView. It is null whenever no mask is shown.
     */
    private View maskView;
    /**
     * URL of a newly uploaded avatar, taken from the upload response; null until an upload
     * succeeds.
     */
    private String avatar;
    private String myurl;
    /**
     * Name the server returned in the last init() result; stays null if the server sent none.
     */
    private String parentName;
    private ImageView headImage;

    private FrameLayout select_weixin;
    private TextViewCustom weixin_name;

    /**
     * Image to crop: the camera output path set by camera(), or the gallery URI set in
     * onActivityResult.
     */
    private Uri fileUri;
    /**
     * Target of the crop; after the crop, onActivityResult resolves it to the file it uploads.
     */
    private Uri fileCropUri;
    /**
     * Shared by camera() and photo(), so onActivityResult tells their results apart only by
     * whether data carries a URI.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * Last avatar that setIcon decoded on its worker thread; the UI-thread runnable reads it from
     * this field.
     */
    private Bitmap bitmapIs;
    /**
     * Built once when the class loads, from the first base URL, so later changes to baseUrlArray
     * do not reach it.
     */
    private static String URL = BaseApplication.baseUrlArray[0] + "/file/uploadUserAvatar.json";
    private SharedPreferences config;
    /**
     * Account assembled from server data in init() and from setAccount's phone number; init()
     * stores it as the cached user.
     */
    private TeacherAccount accountinfo;
    /**
     * Cached user read once, before super.onCreate; setAccount shows its fields.
     */
    private TeacherAccount userInfo;
    private TextViewCustom phone_num;

    private FrameLayout sex_select;
    private FrameLayout selete_name;
    private FrameLayout select_phone;

    private RelativeLayout relaout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userInfo = MyApplication.getUserInfo();
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_teacher_account_set);
        config = getSharedPreferences("config", MODE_PRIVATE);
        // This is reset to 1 each time the screen is created.
        config.edit().putInt("replacePWDPE", 1).commit();   //没修改密码
        initUI();
        accountinfo = new TeacherAccount();
        // initUI runs a second time here; it looks up the same views and sets the same listeners
        // again.
        initUI();
        // A cached user is shown only when its avatar is non-empty, and with no cached user init()
        // fetches from the server. Either way onResume calls init() right after creation, so the
        // server data replaces the cached view.
        if (userInfo != null) {
            if (userInfo.getAvatar() != null && !userInfo.getAvatar().equals("")) {
                setAccount();
            }
        } else {
            init();
        }
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("账号设置");
    }

    /**
     * Binds views by id through $. Only relaout, sex_select and selete_name send clicks to
     * onClick. phone_num and select_password get listeners later, in init() or setAccount, once
     * the phone state is known; select_phone gets none here.
     */
    private void initUI() {
        relaout = $.findViewById(R.id.relaout);
        relaout.setOnClickListener(this);
        headImage = $.findViewById(R.id.headImage);
        sex_select = $.findViewById(R.id.sex_select);  //性别 点击事件
        sex_select.setOnClickListener(this);
        sex = $.findViewById(R.id.sex);
        selete_name = $.findViewById(R.id.selete_name);//姓名 修改
        selete_name.setOnClickListener(this);
        p_name = $.findViewById(R.id.P_name);
        select_phone = $.findViewById(R.id.select_phone);  //手机号
        phone_num = $.findViewById(R.id.phone_num);
        select_password = $.findViewById(R.id.select_password);  //修改密码
    }

    /**
     * Fetches the profile and fills the views and accountinfo from the first list entry, ignoring
     * any others. Each missing field falls back to a placeholder. After that, accountinfo becomes
     * the cached user even for a null or empty list, in which case it keeps only what earlier
     * calls put into it.
     */
    private void init() {  //提交完要拉取更新

        MainService service = new MainService(fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    if (object.size() > 0) {

                        // 头像
                        if (object.get(0).getAvatar() == null) {


                            if ("male".equals(object.get(0).getGender())) {
                                headImage.setImageResource(R.mipmap.teacher_male);
                            } else {
                                headImage.setImageResource(R.mipmap.teacher_female);
                            }


                        } else {
                            // Downloads on a worker thread and sets the image when done; see
                            // setIcon.
                            setIcon(object.get(0).getAvatar());
                            accountinfo.setAvatar(object.get(0).getAvatar());
                        }

                        //姓名
                        if (object.get(0).getName() == null) {
                            p_name.setText("未填写");
                        } else {
                            parentName = object.get(0).getName();
                            accountinfo.setName(parentName);
                            p_name.setText(object.get(0).getName());
                        }

                        //性别
                        if (object.get(0).getGender() == null) {
                            sex.setText("未填写");
                        } else {

                            // The raw gender is stored even when it is neither "male" nor
                            // "female"; in that case the text keeps its previous value.
                            accountinfo.setGender(object.get(0).getGender());
                            if (object.get(0).getGender().equals("male")) {
                                sex.setText("男");
                            } else if (object.get(0).getGender().equals("female")) {
                                sex.setText("女");
                            }
                        }

                        //手机号
                        if (object.get(0).getPhone_num() == null) {
                            phone_num.setText("未绑定");
                            phone_num.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(TeacherAccountSetActivity.this, BindPhoneActivity.class));
                                }
                            });
                            select_password.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "请先绑定手机号");
                                }
                            });

                        } else {
                            accountinfo.setPhone_num(object.get(0).getPhone_num());
                            phone_num.setText(object.get(0).getPhone_num());
                            phone_num.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "手机号已绑定");
                                }
                            });
                            select_password.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TeacherAccountSetActivity.this, ReplacePWDActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }

                MyApplication.setUserInfo(accountinfo);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the views are refetched from the server each
        // time, including after coming back from BindPhoneActivity or ReplacePWDActivity.
        init();

    }

    /**
     * This is called only when the cached user has a non-empty avatar. Its name and gender may be
     * missing.
     */
    private void setAccount() {

        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // Gender picks the image shown if loading the avatar URL fails.
        if ("male".equals(userInfo.getGender())) {

            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_male);
        } else {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_female);
        }
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.display(headImage, userInfo.getAvatar());

        p_name.setText(userInfo.getName());
        // Concatenating with "" logs a null name as "null" instead of throwing.
        Log.d("MyNAME", userInfo.getName() + "");
        if ("male".equals(userInfo.getGender())) {
            sex.setText("男");
        } else if ("female".equals(userInfo.getGender())) {
            sex.setText("女");
        }
        if (userInfo.getPhone_num() == null) {
            phone_num.setText("未绑定");
            phone_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TeacherAccountSetActivity.this, BindPhoneActivity.class));
                }
            });
            select_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "请先绑定手机号");
                }
            });
        } else {

            // Only the phone number is copied into accountinfo here; its other fields come from
            // init().
            accountinfo.setPhone_num(userInfo.getPhone_num());

            phone_num.setText(userInfo.getPhone_num());
            phone_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "手机号已绑定");
                }
            });
            select_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rewritten on each tap, so replacePWDPE is 1 whenever ReplacePWDActivity
                    // opens from this path.
                    config.edit().putInt("replacePWDPE", 1).commit();
                    Intent intent = new Intent(TeacherAccountSetActivity.this, ReplacePWDActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Passes EXTRA_OUTPUT, so the camera writes the photo to fileUri and the result intent may
     * carry no URI; onActivityResult relies on that.
     */
    private void camera() {
        //调用android自带的照相功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * The chosen image comes back as data.getData(), under the same request code the camera uses.
     */
    private void photo() {
        //调用android自带的选择照片功能
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Both the gallery and the camera use RESULT_REQUEST_PHOTO. A gallery result
                // carries the picked URI. When data carries no URI, fileUri keeps the output path
                // that camera() set.
                if (data != null && data.getData() != null) {
                    //系统相册
                    fileUri = data.getData();
                }
                // Crops to 640 by 640 into a new file and requests RESULT_REQUEST_PHOTO_CROP,
                // which leads to the upload branch below.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                Global.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == RESULT_OK) {

                try {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // If the crop URI cannot be turned into a file, the outer catch logs the
                    // exception and nothing is uploaded.
                    String filePath = FileUtil.getPath(this, fileCropUri);
                    RequestParams params = new RequestParams();
                    // Sent as a multipart file under the key user_avatar.
                    params.put("user_avatar", new File(filePath));
                    client.post(URL, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            String result = new String(bytes);
                            Log.d("MMMMKKKessage_image", result);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                // The response's data field is taken as the avatar URL. It becomes
                                // the pending avatar for onBackPressed and is downloaded to
                                // refresh the picture. A body without that field only prints the
                                // JSONException.
                                myurl = jsonObject.getString("data");
                                avatar = myurl;
                                setIcon(myurl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "上传失败");
                        }
                    });

                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selete_name:       //姓名
                dialog();
                break;
            case R.id.sex_select:      //性别
                // Offers only 男 and 女 and starts on index 1, 女, whatever the current gender is.
                OptionPicker picker = new OptionPicker(this, new String[]{"男", "女"});
                picker.setOffset(2);
                picker.setSelectedIndex(1);
                picker.setTextSize(11);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(String option) {
                        // Maps the label to the value init() compares against: the text shows the
                        // label, while gender holds "male" or "female".
                        if (option.equals("男")) {
                            gender = "male";
                        } else if (option.equals("女")) {
                            gender = "female";
                        } else {
                            gender = null;
                        }
                        sex.setText(option);
                    }
                });
                picker.show();
                break;
            case R.id.relaout:
                showBottomDialog();
                break;
        }
    }


    /**
     * Item order fixes the positions that onItemClick switches on: 0 is the gallery and 1 the
     * camera. Reordering the items means changing that switch too.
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
                photo();
                break;
            case 1:
                camera();
                break;
        }
    }

    /**
     * Shows a name editor in MyDialog. Confirm rejects only an exactly empty string, so spaces
     * pass, and puts a valid name in both p_name and the name field. Cancel sets name back to
     * parentName; when the server had a name, that makes name non-null, so onBackPressed sends the
     * same name again.
     */
    private void dialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_normal_layout, null);
        final TextViewCustom positiveButton = (TextViewCustom) view.findViewById(R.id.positiveButton);
        final TextViewCustom negativeButton = (TextViewCustom) view.findViewById(R.id.negativeButton);
        number = (EditText) view.findViewById(R.id.number);
        final MyDialog myDialog = new MyDialog(this, 0, 0, view, R.style.customNoTitleDialog);
        myDialog.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = number.getText().toString();
                if (name.equals("")) {
                    ToastMessage.getInstance().showToast(TeacherAccountSetActivity.this, "姓名不能为空");
                    Log.d("HHHH", "KKOO990");
                } else {
                    p_name.setText(name);
                    myDialog.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = parentName;
                myDialog.dismiss();
            }
        });
    }

    /**
     * Sends name, avatar and gender to the server, passing null arguments as they are. On success
     * the screen finishes; a failure gets only the base APIResponse handling.
     */
    private void editProfile(String name, final String avatar, String gender) {
        LoginService service = new LoginService(fetchApplication());
        service.editProfileTeacher(name, avatar, gender, new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * super runs first, so the screen closes whatever follows. Fields edited here are copied into
     * the cached user; without one, this screen's account becomes the cached user.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without a cached user, accountinfo is stored first so the setters below have an object
        // to write to.
        if (MyApplication.getUserInfo() == null) {
            MyApplication.setUserInfo(accountinfo);
        }
        if (avatar != null) {
            MyApplication.getUserInfo().setAvatar(avatar);
        }
        if (name != null) {
            MyApplication.getUserInfo().setName(name);
        }
        if (gender != null) {
            MyApplication.getUserInfo().setGender(gender);
        }
        // Result intent naming TeacherActivity; it is set only when something changed.
        Intent intent = new Intent(this, TeacherActivity.class);
        // A null name is filled from the displayed text unless that is the not-filled placeholder.
        // avatar and gender may still be null.
        if (name != null || avatar != null || gender != null) {
            // Example: only gender changed, to "female", and p_name shows a real name. name takes
            // that text and editProfile gets that name, a null avatar and "female". If p_name
            // shows 未填写, name stays null.
            if (name == null && !p_name.getText().toString().equals("未填写")) {
                name = p_name.getText().toString();
            }
            Log.d("HHHH", name + "号店");
            editProfile(name, avatar, gender);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Opens the URL on a new thread, decodes the stream into bitmapIs and posts it to headImage on
     * the UI thread. A malformed url leaves myFileUrl null, so openConnection throws and the outer
     * catch only prints the error. A stream that is not an image decodes to null, and that null is
     * still set.
     */
    private void setIcon(final String url) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmapIs = BitmapFactory.decodeStream(is);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headImage.setImageBitmap(bitmapIs);
                        }
                    });
                    // Closed after the UI post is queued; the bitmap was fully decoded before
                    // that.
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 设置全屏不能点击的 遮罩层
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addMaskView(IBinder token) {
        // Adds a full-screen black view at alpha 0x7F as an application panel on the given window
        // token. It needs wm, which only the PopupWindows constructor sets. Pressing back on the
        // mask removes it and consumes the key.
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.token = token;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        maskView = new View(this);// 全屏遮罩层
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    TeacherAccountSetActivity.this.removeMaskView();
                    return true;
                }
                return false;
            }
        });
        wm.addView(maskView, layoutParams);
    }

    //移除自定义的遮罩层
    private void removeMaskView() {
        // The null check plus clearing the field makes a second call do nothing, so every popup
        // button can call it.
        if (maskView != null) {
            wm.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    /**
     * Popup offering take-photo, pick-photo and cancel, shown at the bottom of parent over a
     * dimming mask. The mask is a separate window added through wm, so each option removes it
     * before dismissing; dismissing the popup alone would leave the mask on screen.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            Log.d("POPUP", "赶紧11");
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.pop_layout_select_pic);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));

            // Has to come before addMaskView below, which adds the mask through wm.
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);


            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            addMaskView(parent.getWindowToken());
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Log.d("POPUP", "赶紧12");
            TextView text_take_photo = (TextView) view.findViewById(R.id.text_take_photo);
            TextView text_pick_photo = (TextView) view.findViewById(R.id.text_pick_photo);
            TextView text_cancle = (TextView) view.findViewById(R.id.text_cancle);

            text_take_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the camera before the mask and popup go away; the image comes back
                    // later through onActivityResult.
                    camera();
                    removeMaskView();
                    PopupWindows.this.dismiss();
                    Log.d("PATH", "走了hh");
                }
            });

            text_pick_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photo();
                    removeMaskView();
                    PopupWindows.this.dismiss();
                }
            });

            text_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeMaskView();
                    PopupWindows.this.dismiss();
                }
            });
        }
    }


}
