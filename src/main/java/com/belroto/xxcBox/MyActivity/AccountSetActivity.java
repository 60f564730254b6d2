/*
 * Shows and edits the signed-in user's profile: avatar, name and gender, plus WeChat and phone
 * binding status and a way into password change. onCreate fills the views from the global account
 * when it holds a non-empty avatar, and otherwise calls init(); onResume also calls init() every
 * time, so the server's data normally overwrites what is shown and replaces the global account.
 * Edits wait in the fields avatar, name and gender, where non-null means changed. A new avatar
 * goes from picking or capture, to a crop, to an upload, and the URL the upload returns becomes
 * avatar. onBackPressed copies pending edits to the global account and sends them to the server,
 * and setIcon downloads avatar images on a background thread.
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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.MyCustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.MyDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.BottomDialog;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.BaseGlobal.Global.StartActivity;
import com.belroto.xxcBox.BaseGlobal.Global.bean.DialogListViewItem;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.Module.Entity.Account;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CircleImageView;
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

public class AccountSetActivity extends BaseTitleBarActivity implements View.OnClickListener,StartActivity,IWXAPIEventHandler, BottomDialog.OnBottomDialogItemOnClickListener {

    /**
     * Copies of the server values; each one is also written into accountinfo.
     */
    private String mGender,mName,mNum,mWechatname;
    private CircleImageView headImage;
    private LinearLayout select_password;
    private FrameLayout  sex_select,selete_name,select_weixin,select_phone;
    private RelativeLayout uplod_image;
    private TextViewCustom sex,p_name, phone_num;
    /**
     * Static, so it holds the view from the most recent initUI call and can be reached without an
     * instance.
     */
    public static TextViewCustom weixin_name;
    /**
     * fileUri is the camera's output target or the gallery's picked image, and is the crop's
     * input; fileCropUri is the crop's output, read once the crop returns.
     */
    private Uri fileUri, fileCropUri;
    /**
     * Written by the background thread in setIcon and read on the UI thread inside runOnUiThread.
     */
    private Bitmap bitmapIs;
    /**
     * The camera and the gallery share this code, and onActivityResult tells them apart only by
     * whether data carries a Uri.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;//拍照或相册选图
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;//裁剪
    /**
     * Non-null only while the dimming overlay is attached; removeMaskView relies on this to detach
     * it at most once.
     */
    private View maskView;

    /**
     * name, gender and avatar are pending edits, where null means unchanged; avatarUrl is the
     * avatar URL reported by the server.
     */
    private String name,gender,avatar,avatarUrl;
    /**
     * Snapshot of the global account taken in onCreate; setAccount reads this field, not the
     * global one.
     */
    private Account account;
    /**
     * Cleared before each avatar upload starts.
     */
    private SharedPreferences icon;
    private SharedPreferences config;
    private SharedPreferences WXBind;
    /**
     * Assigned only in the PopupWindows constructor; addMaskView and removeMaskView need it set.
     */
    private WindowManager wm;
    private MessageDialog mDialog;
    private IWXAPI api;
    /**
     * Created once in onCreate and filled by setAccount and init; init stores it as the global
     * account, so fields set by an earlier call stay when a later response leaves them null.
     */
    private Account accountinfo;

    /**
     * Static, so it is built once when the class loads, from the first entry of the base URL array
     * plus the upload path.
     */
    private static String URL=BaseApplication.baseUrlArray[0] + "/file/uploadUserAvatar.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        account = MyApplication.getAccount();
        super.onCreate(savedInstanceState);
        icon=this.getSharedPreferences("icon", Context.MODE_PRIVATE);

        setContentViewFun(R.layout.activity_account_set);

        config = getSharedPreferences("config", MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the activity goes on.
        config.edit().putInt("replacePWDPE",2).commit();

        WXBind = getSharedPreferences("WXBind", MODE_PRIVATE);

        config.getString("changeAccount","");

        // Connects to WeChat; handleIntent passes any WeChat data in the launch intent to onReq or
        // onResp of this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(),this);

        accountinfo=new Account();
        // Views must be looked up before setAccount or init write to them.
        initUI();
        // With an account whose avatar is null or empty, neither branch runs here, but onResume
        // still calls init.
        if(account!=null){
            if(account.getAvatar()!=null&&!account.getAvatar().equals("")){
                setAccount();
            }
        }else {
            init();
        }
    }

    /**
     * Only binds views; the WeChat, phone and password rows get their click listeners later, in
     * setAccount or init, depending on binding state.
     */
    private void initUI(){
        uplod_image =$.findViewById(R.id.uplod_image);
        uplod_image.setOnClickListener(this);
        headImage=$.findViewById(R.id.headImage);
        sex_select=$.findViewById(R.id.sex_select);
        sex_select.setOnClickListener(this);
        sex=$.findViewById(R.id.sex);
        selete_name=$.findViewById(R.id.selete_name);
        selete_name.setOnClickListener(this);
        p_name=$.findViewById(R.id.P_name);
        select_weixin=$.findViewById(R.id.select_weixin);
        weixin_name=$.findViewById(R.id.Weixin_name);
        select_phone=$.findViewById(R.id.select_phone);
        phone_num=$.findViewById(R.id.phone_num);
        select_password=$.findViewById(R.id.select_password);
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("账号设置");
    }

    /**
     * Handles the three rows registered in initUI; the other rows set their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.uplod_image:

                showBottomDialog();

                break;
            case R.id.selete_name:
                dialog();
                break;
            case R.id.sex_select:
                // setSelectedIndex(1) preselects the second option, "女".
                OptionPicker picker = new OptionPicker(this, new String[]{"男","女"});
                picker.setOffset(2);
                picker.setSelectedIndex(1);
                picker.setTextSize(11);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(String option) {
                        // The chosen option becomes a pending gender edit and is sent only when
                        // the user leaves via back.
                        if(option.equals("男")){
                            gender="male";
                        }else if(option.equals("女")){
                            gender="female";
                        }else {
                            gender=null;
                        }
                        sex.setText(option);
                    }
                });
                picker.show();
                break;
        }
    }

    /**
     * Fills the views from the in-memory account.
     */
    private void setAccount(){
        // Configures the image loader's fallback: any gender other than "male", null included,
        // gets the female default image.
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        if("male".equals(account.getGender())){
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.parent_male);
        }else {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.parent_female);
        }
        bitmapUtils.configDefaultAutoRotation(true);
        // Loads the avatar URL into headImage asynchronously, using the fallback on failure.
        bitmapUtils.display(headImage,account.getAvatar());
        p_name.setText(account.getName());
        Log.d("MyNAME",String.valueOf(account.getName()));
        // A gender other than "male" or "female" leaves the label's existing text in place.
        if("male".equals(account.getGender())){
            sex.setText("男");
        }else if("female".equals(account.getGender())){
            sex.setText("女");
        }
        // A null nickname counts as unbound; an empty string would be shown as a bound name.
        if(account.getWeChat_nickName()==null){
            weixin_name.setText("未绑定");
            weixin_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the unbound label stores 7 under "weinxin" and then starts WeChat
                    // authorization.
                    config.edit().putInt("weinxin",7).commit();
                    hideSoftKeyBoard();
                    onWetparentBindWeChat();
                }
            });
        }else {
            mWechatname=account.getWeChat_nickName();
            // setAccount copies only the WeChat nickname and phone into accountinfo, and does not
            // store accountinfo globally; init does that.
            accountinfo.setWeChat_nickName(mWechatname);
            weixin_name.setText(account.getWeChat_nickName());
            weixin_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastMessage.getInstance().showToast(AccountSetActivity.this, "微信已绑定");
                }
            });
        }
        // Without a phone number, the password row only shows a toast; with one, it opens
        // ReplacePWDActivity.
        if(account.getPhone_num()==null){
            phone_num.setText("未绑定");
            phone_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountSetActivity.this, BindPhoneActivity.class));
                }
            });
            select_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastMessage.getInstance().showToast(AccountSetActivity.this, "请先绑定手机号");
                }
            });
        }else {
            mNum=account.getPhone_num();
            accountinfo.setPhone_num(mNum);
            phone_num.setText(account.getPhone_num());
            phone_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastMessage.getInstance().showToast(AccountSetActivity.this, "手机号已绑定");
                }
            });
            select_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //修改密码

                    Intent intent = new Intent(AccountSetActivity.this,ReplacePWDActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
    private MyCustomDialog dialog;
    /**
     * Name loaded from the server in init; the name dialog's cancel button restores it.
     */
    private String parentName;
    /**
     * Opens the name editor: the confirm button accepts any text except the exact empty string, so
     * whitespace-only names pass, and an empty entry keeps the dialog open with a toast.
     */
    private void dialog(){

        final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_normal_layout, null);
        TextViewCustom positiveButton = (TextViewCustom) inflate.findViewById(R.id.positiveButton);
        TextViewCustom negativeButton = (TextViewCustom) inflate.findViewById(R.id.negativeButton);
        final EditText number= (EditText) inflate.findViewById(R.id.number);
        final MyDialog myDialog=new MyDialog(this, 0, 0, inflate, R.style.customNoTitleDialog);
        myDialog.show();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name=number.getText().toString();
                if(name.equals("")){
                    ToastMessage.getInstance().showToast(AccountSetActivity.this,"姓名不能为空");
                }else {
                    // The name becomes a pending edit and is only shown here; nothing is sent
                    // until onBackPressed.
                    p_name.setText(name);
                    myDialog.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets name to parentName, which is null if the server gave no name; any
                // non-null value here still counts as a pending edit in onBackPressed.
                name=parentName;
                myDialog.dismiss();
            }
        });
    }


    /**
     * myurl holds the URL returned by the last successful avatar upload.
     */
    private String  myIcon,myurl;

    //微信回调
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Both callbacks are empty, so WeChat results passed in through handleIntent change nothing in
     * this activity.
     */
    @Override
    public void onResp(BaseResp baseResp) {
    }

    //弹出框
    protected void showBottomDialog() {
        // Item order fixes the positions onItemClick switches on: the gallery is 0 and the camera
        // is 1.
        BottomDialog bottomDialog = new BottomDialog(this, R.style.transparentFrameWindowStyle);
        bottomDialog.setOnBottomDialogItemOnClickListener(this);
        bottomDialog.addItem(new DialogListViewItem("从相册中选择"));
        bottomDialog.addItem(new DialogListViewItem("拍照"));
        bottomDialog.show();
    }

    @Override
    public void onItemClick(DialogListViewItem item, int position) {
        // position is the index of the tapped item in the order showBottomDialog added it.
        switch (position) {
            case 0://从相册中选择
                photo();
                break;
            case 1://拍照
                camera();
                break;
        }
    }

    /**
     * 打开相机拍照
     */
    private void camera() {
        // The camera writes its photo to fileUri, because it is passed as EXTRA_OUTPUT;
        // onActivityResult then crops that file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * 点击相册
     */
    private void photo() {
        // The gallery returns the picked image's Uri in the result intent, which replaces fileUri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Camera and gallery share one request code. The gallery returns the picked Uri in data.
        // The camera was given EXTRA_OUTPUT and may return no data (null, or an intent without a
        // Uri), in which case the fileUri set in camera() is kept.
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                }
                // Each crop writes to a new output file, 640 by 640, and reports back with the
                // crop request code.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                Global.cropImageUri(this, fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    // Clears the icon preferences before the upload starts, whatever the upload's
                    // outcome.
                    icon.edit().clear().commit();
                    AsyncHttpClient client = new AsyncHttpClient();
                    // Resolves the crop Uri to a file path; any exception while the request is
                    // being set up is only logged through Global.errorLog, with no toast.
                    String filePath = FileUtil.getPath(this, fileCropUri);
                    RequestParams params = new RequestParams();
                    params.put("user_avatar",new File(filePath));
                    // Asynchronous multipart POST; the cropped file is sent under the field
                    // "user_avatar".
                    client.post(URL, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            // Decodes the body with the platform default charset; the reply must
                            // be a JSON object with a string "data" holding the new avatar URL.
                            String json = new String(bytes);
                            Log.d("MMMMKKKessage_image", json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                myurl =jsonObject.getString("data");
                                // Stored as a pending avatar edit so onBackPressed sends it, and
                                // shown at once by downloading it again.
                                avatar=myurl;
                                setIcon(myurl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Invalid JSON or a missing "data" key shows the same failure
                                // toast as an HTTP failure.
                                ToastMessage.getInstance().showToast(AccountSetActivity.this,"上传失败");
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastMessage.getInstance().showToast(AccountSetActivity.this,"上传失败");
                        }
                    });
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        }
    }

    /**
     * Sends all three values to the server and calls finish() on success, which ends the activity
     * if it has not already ended.
     */
    private void editProfile(String name,String avatar,String gender){
        LoginService service=new LoginService(fetchApplication());
        service.editProfile(name, avatar, gender, new APIResponse<Object>(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                AccountSetActivity.this.finish();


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

    /**
     * Fetches the user's profile, fills every row and its binding-dependent click listener, then
     * stores accountinfo as the global account.
     */
    private void init(){
        MainService service=new MainService(fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                // A null or empty list changes no view and leaves the global account as it was.
                if(object!=null&&object.size()>0){
                    // With no avatar, a default image is picked by gender.
                    if(object.get(0).getAvatar()==null){
                        if("male".equals(object.get(0).getGender())){
                            headImage.setImageResource(R.mipmap.parent_male);
                        }else {
                            headImage.setImageResource(R.mipmap.parent_female);

                        }
                    }else {
                        Log.d("MMMMKKKessage_image", "缓存");
                        setIcon(object.get(0).getAvatar());//加载头像

                        // The server avatar URL goes only into accountinfo; it is not a pending
                        // edit, so it is never sent back.
                        avatarUrl=object.get(0).getAvatar();
                        accountinfo.setAvatar(avatarUrl);
                    }

                    if(object.get(0).getName()==null){
                        p_name.setText("未填写");
                    }else {
                        parentName=object.get(0).getName();
                        p_name.setText(object.get(0).getName());//名字
                        mName=object.get(0).getName();
                        accountinfo.setName(mName);
                    }

                    // Genders other than "male" or "female" are still stored but leave the label's
                    // text unchanged.
                    if(object.get(0).getGender()==null){
                        sex.setText("未填写");
                    }else {
                        mGender=object.get(0).getGender();
                        accountinfo.setGender(mGender);

                        if(object.get(0).getGender().equals("male")){
                            sex.setText("男");//性别
                        }else if(object.get(0).getGender().equals("female")){
                            sex.setText("女");//性别
                        }
                    }

                    // Same binding rules as setAccount: a null nickname means unbound, and tapping
                    // starts WeChat authorization.
                    if(object.get(0).getWeChat_nickName()==null){
                        weixin_name.setText("未绑定");//微信
                        weixin_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                config.edit().putInt("weinxin",7).commit();
                                hideSoftKeyBoard();
                                onWetparentBindWeChat();
                            }
                        });
                    }else {
                        mWechatname=object.get(0).getWeChat_nickName();
                        accountinfo.setWeChat_nickName(mWechatname);
                        weixin_name.setText(object.get(0).getWeChat_nickName());//微信
                        weixin_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastMessage.getInstance().showToast(AccountSetActivity.this, "微信已绑定");
                            }
                        });
                    }
                    // A null phone number means unbound: the label opens BindPhoneActivity and the
                    // password row only shows a toast.
                    if(object.get(0).getPhone_num()==null){
                        phone_num.setText("未绑定");
                        phone_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(AccountSetActivity.this, BindPhoneActivity.class));

                            }
                        });
                        select_password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastMessage.getInstance().showToast(AccountSetActivity.this, "请先绑定手机号");
                            }
                        });

                    }else {
                        mNum=object.get(0).getPhone_num();
                        accountinfo.setPhone_num(mNum);
                        phone_num.setText(object.get(0).getPhone_num());//手机号
                        phone_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastMessage.getInstance().showToast(AccountSetActivity.this, "手机号已绑定");
                            }
                        });
                        select_password.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AccountSetActivity.this,ReplacePWDActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    // Stores the same accountinfo object on every call, so the global account and
                    // this activity share one instance.
                    MyApplication.setAccount(accountinfo);

                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);

                if (mDialog != null) {
                    mDialog.dismiss();
                }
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
        // Runs after each resume, including the first one after onCreate and each return from
        // binding, camera or crop screens, so the rows reflect fresh server data.
        init();

    }

    /**
     * 返回手机按钮
     */
    @Override
    public void onBackPressed() {
        // Pending edits live in avatar, name and gender, where non-null means changed. They are
        // copied onto the global account first (when one is held), then sent to the server only
        // if at least one of them changed.
        super.onBackPressed();
        // Pending edits go onto the global account only when one is held; account is cleared
        // whenever at least one edit exists.
        if(avatar!=null){
            if(MyApplication.getAccount()!=null) MyApplication.getAccount().setAvatar(avatar);
            account=null;
        }
        if(name!=null){
            if(MyApplication.getAccount()!=null) MyApplication.getAccount().setName(name);
            account=null;
        }
        if(gender!=null){
            if(MyApplication.getAccount()!=null) MyApplication.getAccount().setGender(gender);
            account=null;
        }
        Intent intent = new Intent(this,ParentActivity.class);
        // Sends to the server only when at least one edit is pending; for example, a changed
        // gender alone sends the displayed name, a null avatar and the new gender.
        if(!(name==null&&avatar==null&&gender==null)){
            //上传修改后的资料到服务器
            if(name==null)
                name=p_name.getText().toString();
            Log.d("HHHH", name+"号店1");
            editProfile(name, avatar, gender);
            // The result carries an intent that names ParentActivity, set only when a profile
            // update was sent.
            setResult(RESULT_OK,intent);

        }

    }

    //微信绑定
    private void onWetparentBindWeChat() {
        // Without the WeChat app installed, only a toast is shown and nothing is stored.
        if (!api.isWXAppInstalled()) {
            ToastMessage.getInstance().showToast(this, "请先安装微信");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests user info access, and the state string is echoed back in
            // the authorization response.
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            api.sendReq(req);
            // The binding flag is stored as soon as the request is sent, before any response
            // arrives.
            WXBind.edit().putString("WXBind", "WXBinded").commit();
        }
    }

    /**
     * 加载图片
     */
    private void setIcon(final String url)
    {

        // Each call starts a new thread, so the network read stays off the UI thread; a malformed
        // URL leaves myFileUrl null, and the resulting exception is caught below, leaving the
        // image unchanged.
        new Thread(){
            @Override
            public void run() {
                super.run();

                // 图片的URL地址
                URL myFileUrl =null;

                try {
                    myFileUrl= new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
                    conn.setDoInput(true);
                    //连接服务器
                    conn.connect();
                    //取得输入流
                    InputStream is = conn.getInputStream();
                    //解码为Bitmap
                    bitmapIs = BitmapFactory.decodeStream(is);
                    //显示图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headImage.setImageBitmap(bitmapIs);
                        }
                    });
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            };
        }.start();

    }

    /**
     * Adds a full-screen overlay, 0x7F000000 being black at about half opacity, as a panel window
     * tied to the given token; pressing back while it has focus removes it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addMaskView(IBinder token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs the token of an existing window, here the parent view's window.
        params.token = token;
        params.windowAnimations = android.R.style.Animation_Toast;
        maskView = new View(this);
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMaskView();
                    return true;
                }
                return false;
            }
        });
        // Needs wm to be set already, which only the PopupWindows constructor does.
        wm.addView(maskView, params);
    }

    /**
     * Safe to call more than once: the null check and the reset mean the overlay is removed only
     * once.
     */
    private void removeMaskView() {
        if (maskView != null) {
            wm.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    /**
     * 自定义弹窗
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

            // Must be assigned before addMaskView below, which uses wm.
            wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // The mask is added before showAtLocation, so it sits beneath the popup.
            addMaskView(parent.getWindowToken());
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            Log.d("POPUP", "赶紧12");

            TextView text_take_photo = (TextView) view.findViewById(R.id.text_take_photo);
            TextView text_pick_photo = (TextView) view.findViewById(R.id.text_pick_photo);
            TextView text_cancle = (TextView) view.findViewById(R.id.text_cancle);

            text_take_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the camera, then removes the mask and closes the popup; the gallery
                    // button below follows the same order.
                    camera();
                    removeMaskView();
                    dismiss();

                    Log.d("PATH","走了hh");
                }
            });//拍照
            text_pick_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photo();
                    removeMaskView();
                    dismiss();
                }
            });

            text_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel removes the mask and closes the popup without starting any picker.
                    removeMaskView();
                    dismiss();
                }
            });
        }
    }
}
