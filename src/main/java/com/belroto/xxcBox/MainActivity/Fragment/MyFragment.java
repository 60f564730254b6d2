/*
 * Shows the signed-in user's profile (avatar, name, phone) and sends taps on its rows to other
 * screens or to a phone-call dialog. onStart reads the account held by MyApplication: if it has a
 * non-empty avatar, setAccount fills the views from it, otherwise init fetches the profile through
 * MainService. onResume always calls init, so server data replaces the cached display whenever the
 * fragment shows. init's callback fills the views, builds accountinfo and stores it back in
 * MyApplication, which is what lets a later onStart take the cached path. Returning from account
 * settings (request code 120) triggers another fetch.
 */
package com.belroto.xxcBox.MainActivity.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.message.PushAgent;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialogPhone;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Module.Entity.Account;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.MyActivity.GoalShowActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyFragment extends ApplicationFragment implements View.OnClickListener {

    public View view;
    private TextViewCustom headName;
    private RelativeLayout personalSet;
    private ImageView detailImg;
    private ImageView addClass;
    private TextView parentPhone;
    private TextViewCustom parentName;
    private TextViewCustom communicateNum;
    private TextView userYi;
    private TextView userBackMess;
    private TextView mySet;
    private TextView goalShow;
    /**
     * Copied from communicateNum's text when it is tapped, and read later by the dialog's yes
     * handler.
     */
    private String phoneNum;
    /**
     * Written by setIcon's worker thread and read by the runnable it posts to the UI thread.
     */
    private Bitmap bitmapIs;
    /**
     * Snapshot taken in onStart; only setAccount reads it.
     */
    private Account account;
    /**
     * A new object on every onStart, so fetches that finish after that fill this object, not the
     * one already stored in MyApplication.
     */
    private Account accountinfo;
    private PushAgent mPushAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MessageTag_id","可以fou");
    }

    @Override
    public void onStart() {
        super.onStart();
        account = MyApplication.getAccount();
        accountinfo = new Account();
        mPushAgent = PushAgent.getInstance(getContext());
        // Only a non-null, non-empty avatar selects the cached path; an avatar of "" or no account
        // at all means a network fetch. On the cached path onResume still calls init right after.
        if (account != null && account.getAvatar() != null && !account.getAvatar().equals("")) {
            setAccount();
            Log.d("MessageTag_id",account.getAvatar()+"可以fou113");

        } else {
            init();
        }
        Log.d("MessageTag_id","可以fou11");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onStart, so the views bound in initView exist before
        // setAccount or init touch them.
        view = inflater.inflate(R.layout.my_fragment, null);
        initView();
        return view;
    }

    /**
     * Binds the views and routes six of them to onClick; the header gets its title and the add
     * button is hidden.
     */
    private void initView() {
        headName = (TextViewCustom) view.findViewById(R.id.headName);
        addClass = (ImageView) view.findViewById(R.id.addClass);
        detailImg = (ImageView) view.findViewById(R.id.detailImg);
        parentPhone = (TextView) view.findViewById(R.id.parentPhone);
        parentName = (TextViewCustom) view.findViewById(R.id.parentName);
        personalSet = (RelativeLayout) view.findViewById(R.id.personalSet);
        personalSet.setOnClickListener(this);
        communicateNum = (TextViewCustom) view.findViewById(R.id.communicateNum);
        userYi = (TextView) view.findViewById(R.id.userYi);
        communicateNum.setOnClickListener(this);
        userYi.setOnClickListener(this);
        userBackMess = (TextView) view.findViewById(R.id.userBackMess);
        userBackMess.setOnClickListener(this);
        mySet = (TextView) view.findViewById(R.id.my_set);
        mySet.setOnClickListener(this);
        goalShow = (TextView) view.findViewById(R.id.goalShow);
        goalShow.setOnClickListener(this);
        headName.setText("我的");
        addClass.setVisibility(View.GONE);
    }

    /**
     * Requests the user info and uses only the first list entry; a null or empty list changes
     * nothing. Fields that are null leave the current view text as it is, except the name, which
     * shows a placeholder.
     */
    private void init() {
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                if (object != null && object.size() > 0) {
                    // Only a null avatar gets the gender default. Any gender other than exactly
                    // "male", including null, gets the female image.
                    if (object.get(0).getAvatar() == null) {
                        if ("male".equals(object.get(0).getGender())) {
                            detailImg.setImageResource(R.mipmap.parent_male);
                        } else {
                            detailImg.setImageResource(R.mipmap.parent_female);
                        }
                    } else {
                        setIcon(object.get(0).getAvatar());
                        // Storing the avatar here is what lets the next onStart take the cached
                        // setAccount path.
                        accountinfo.setAvatar(object.get(0).getAvatar());
                        Log.d("MessageTag_id","可以fou11"+object.get(0).getAvatar());

                    }
                    if (object.get(0).getPhone_num() != null) {
                        parentPhone.setText(object.get(0).getPhone_num());
                        accountinfo.setPhone_num(object.get(0).getPhone_num());
                    }
                    if (object.get(0).getName() == null) {
                        parentName.setText("未填写");
                    } else if (object.get(0).getName().length() > 12) {
                        parentName.setText(object.get(0).getName().substring(0, 12) + "..");
                        accountinfo.setName(object.get(0).getName());
                    } else {
                        parentName.setText(object.get(0).getName());
                        accountinfo.setName(object.get(0).getName());
                    }
                    if (object.get(0).getGender() != null) {
                        accountinfo.setGender(object.get(0).getGender());
                    }
                    if (object.get(0).getWeChat_nickName() != null) {
                        accountinfo.setWeChat_nickName(object.get(0).getWeChat_nickName());
                    }
                    // Only a loaded profile replaces the held one; a failed or empty load keeps it.
                    MyApplication.setAccount(accountinfo);
                }
            }
        });
        Log.d("MessageTag_id","可以fou1222");
        Log.d("MessageTag_id","可以fou1333");

    }

    /**
     * BitmapUtils loads the avatar URL into detailImg asynchronously and shows the gender image if
     * loading fails. The name follows the same 12-character rule as init, and the phone is set
     * even when it is null.
     */
    private void setAccount() {
        //使用BitmapUtils导入网络图片
        BitmapUtils bitmapUtils = new BitmapUtils(getContext());
        if ("male".equals(account.getGender())) {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.parent_male);
        } else {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.parent_female);
        }
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.display(detailImg, account.getAvatar());
        if (account.getName() == null) {
            parentName.setText("未填写");
        } else if (account.getName().length() > 12) {
            parentName.setText((account.getName()).substring(0, 12) + "..");
        } else {
            parentName.setText(account.getName());
        }
        Log.d("MyNAME", String.valueOf(account.getName()));
        parentPhone.setText(account.getPhone_num());
    }

    /**
     * Downloads the avatar on a new thread because Android forbids network access on the main
     * thread. A malformed URL leaves myFileUrl null, so openConnection throws, and the outer catch
     * ends the thread without changing the image.
     */
    private void setIcon( final String  url){
        new Thread(){
            public void run(){
                super.run();
                URL myFileUrl = null;
                try
                {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // 把这个输入转换为Bitmap
                     bitmapIs = BitmapFactory.decodeStream(is);
                    // Views may only be touched on the UI thread, so the decoded bitmap is handed
                    // over through the field and a posted runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailImg.setImageBitmap(bitmapIs);
                        }
                    });
                    // The stream is closed after the update is queued. The runnable only reads the
                    // already decoded bitmap, not the stream.
                    is.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }



    @Override
    public void onClick(View v) {
        // Each clickable id opens its own screen. Only personalSet uses a request code, 120, so
        // that onActivityResult can refresh the profile once account settings closes.
        switch (v.getId()) {
            case R.id.personalSet:
                Intent intent = new Intent(getContext(), AccountSetActivity.class);
                startActivityForResult(intent, 120);
                break;
            case R.id.communicateNum:
                // The number dialed is whatever communicateNum currently displays.
                phoneNum = communicateNum.getText().toString();
                callPhoneDialog();
                break;
            case R.id.userYi:
                startActivity(new Intent(getContext(), UserXYActivity.class));
                break;
            case R.id.userBackMess:
                startActivity(new Intent(getContext(), UserBackMessageActivity.class));
                break;
            case R.id.my_set:
                startActivity(new Intent(getContext(), ParentSetActivity.class));
                break;
            case R.id.goalShow:
                startActivity(new Intent(getContext(), GoalShowActivity.class));
                break;
            default:
                break;
        }
    }


    //在Fragment页面显示
    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the profile is refetched even when onStart
        // already filled it from the cached account.
        super.onResume();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 120, from personalSet, is handled. resultCode is not checked, so a cancelled
        // settings screen also causes a refresh.
        switch (requestCode) {
            case 120:
                try {
                    // Blocks the calling thread for 200 ms before refetching.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                init();   //修改个人信息后刷新显示
                break;
            default:
                break;
        }
    }

    private void callPhoneDialog() {
        // The dialog can be dismissed by touching outside it or pressing back, and cancel does
        // nothing.
        CustomDialogPhone dialog = new CustomDialogPhone(getContext(), R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                // A blank or whitespace-only number skips the call. Otherwise ACTION_CALL with a
                // "tel:" URI dials directly, which Android allows only with the CALL_PHONE
                // permission.
                if (phoneNum.trim().length() != 0) {
                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phoneNum));
                    //启动
                    startActivity(phoneIntent);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        // The message, number and button text are set only after show().
        dialog.setMessage("联系我们");
        dialog.setMessagePhone(phoneNum);
        dialog.setOKText("拨打电话");
    }


}
