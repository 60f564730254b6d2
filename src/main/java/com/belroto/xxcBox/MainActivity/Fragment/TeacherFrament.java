/*
 * Shows the signed-in teacher's profile tab, with name, phone and avatar, plus entries that open
 * the account settings, agreement, feedback, settings and goal screens. Profile data comes either
 * from the account cached in MyApplication (setAccount) or from a MainService fetch (initInfo),
 * which fills accountinfo and writes it back to the cache. Cached avatars load through
 * BitmapUtils; fetched ones are downloaded over plain HTTP on a worker thread. Returning from the
 * account settings screen triggers a fresh fetch.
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
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.MyActivity.GoalShowActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherAccountSetActivity;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */

public class TeacherFrament extends ApplicationFragment implements View.OnClickListener {
 private View view;
 private TeacherAccount userInfo;
 private TextViewCustom headName;
 private TextViewCustom parentName;
 private TextViewCustom communicateNum;
 private TextView userYi, mySet, userBackMess,goalShow,parentPhone;
 private RelativeLayout personalSet;
 private ImageView addClass, detailImg;
 /**
  * Built fresh in each onStart and filled only with the fields the latest fetch returned, then
  * stored as the cached account; userInfo holds the cached copy read at start.
  */
 private TeacherAccount accountinfo;
 private String avatar;
 /**
  * Written by the download thread in setIcon and read on the UI thread by the Runnable it posts.
  */
 private Bitmap bitmapIs;
 /**
  * Set from the communicateNum text just before the contact dialog opens; callPhoneDialog and its
  * Yes handler both read it.
  */
 private String phoneNum;

 private PushAgent mPushAgent;

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  view = inflater.inflate(R.layout.teacher_fragment, null);

  initView();

  return view;
 }

 @Override
 public void onStart() {
  super.onStart();

  userInfo = MyApplication.getUserInfo();

  accountinfo = new TeacherAccount();
  mPushAgent = PushAgent.getInstance(getContext());

  // A cached account with a non-empty avatar is drawn straight from the cache; any gap, including
  // no cached account at all, falls back to a server fetch.
  if (userInfo == null || userInfo.getAvatar() == null || userInfo.getAvatar().equals("")) {
   initInfo();
  }else {
   setAccount();
  }

  Log.d("MessageTag_id","可以fou11");
 }

 @Override
 public void onResume() {
  super.onResume();

  // Runs after onStart on every resume, so the profile is refetched even when setAccount has
  // already drawn it from the cache.
  initInfo();
 }

 private void initView() {
  headName = (TextViewCustom) view.findViewById(R.id.headName);
  addClass = (ImageView) view.findViewById(R.id.addClass);
  detailImg = (ImageView) view.findViewById(R.id.detailImg);
  parentPhone= (TextView) view.findViewById(R.id.parentPhone);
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
  * Each successful fetch appends the returned entries, so repeated fetches keep adding to this
  * list.
  */
 List<UserInfoEntity> userinfo = new ArrayList<UserInfoEntity>();

 private void initInfo() {
  MainService service = new MainService((MyApplication) fetchApplication());
  service.getUserInfo(new APIResponse<List<UserInfoEntity>>(getContext()) {
   @Override
   public void onSuccess(List<UserInfoEntity> object) {
    super.onSuccess(object);

    // Only the first entry is used; a null or empty list leaves the views and accountinfo
    // unchanged.
    if (object != null && object.size() > 0) {
     userinfo.addAll(object);

     // With no avatar URL the gender picks a built-in image; any gender other than "male",
     // including null, gets the female one.
     if (object.get(0).getAvatar() == null) {
      if ("male".equals(object.get(0).getGender())) {
       detailImg.setImageResource(R.mipmap.teacher_male);
      } else {
       detailImg.setImageResource(R.mipmap.teacher_female);
      }
     } else {
      avatar = object.get(0).getAvatar();
      setIcon(avatar);
      accountinfo.setAvatar(avatar);
     }
     if (object.get(0).getPhone_num() == null) {
      parentPhone.setText("未绑定");
     } else {
      parentPhone.setText( object.get(0).getPhone_num());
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
     if (object.get(0).getGender()!= null) {
      accountinfo.setGender(object.get(0).getGender());
     }
    }
    // Cached once the server has answered, so a failed fetch keeps the cached account.
    MyApplication.setUserInfo(accountinfo);
   }
  });
 }

 /**
  * Requires userInfo to be non-null; onStart checks it and the avatar. A missing name shows as not
  * filled in, a missing gender gets the female image.
  */
 private void setAccount() {

  // BitmapUtils loads the avatar URL asynchronously and shows the gender image configured here if
  // loading fails.
  BitmapUtils bitmapUtils = new BitmapUtils(getContext());
  if ("male".equals(userInfo.getGender())) {
   bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_male);
  }else {
   bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_female);
  }
  bitmapUtils.configDefaultAutoRotation(true);
  bitmapUtils.display(detailImg, userInfo.getAvatar());

  if (userInfo.getName() == null) {
   parentName.setText("未填写");
  } else if (userInfo.getName().length() > 12) {
   parentName.setText(userInfo.getName().substring(0, 12) + "..");
  } else {
   parentName.setText(userInfo.getName());
  }
  Log.d("MyNAME",(userInfo.getName() == null ? 0 : userInfo.getName().length())+"");

  // Shows the cached phone as is, without the placeholder text initInfo uses for a missing number.
  parentPhone.setText(userInfo.getPhone_num());
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  switch (requestCode) {
   // 120 is the request code onClick uses for TeacherAccountSetActivity, so coming back from that
   // screen reloads the profile; the 200 ms sleep blocks the calling thread before the fetch
   // starts.
   case 120:
    try {
     Thread.sleep(200);
    } catch (InterruptedException e) {
     e.printStackTrace();
    }
    initInfo();
    Log.d("KMNLL","jkkkk123");
    break;
   default:
    break;
  }
 }

 @Override
 public void onClick(View v) {
  switch (v.getId()) {
   case R.id.personalSet:
    Intent intent = new Intent(getContext(), TeacherAccountSetActivity.class);
    startActivityForResult(intent, 120);
    break;
   case R.id.communicateNum:
    // The number to call is whatever text the communicateNum view currently shows.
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
  }
 }

 //联系我们弹出框
 private void callPhoneDialog() {
  CustomDialogPhone dialog = new CustomDialogPhone(getContext(), R.style.customNoTitleDialog);
  dialog.setCanceledOnTouchOutside(true);
  dialog.setCancelable(true);
  dialog
    .setMyDialogInterface(new MyDialogInterface() {

     @Override
     public void onClickYes() {
      // Blank or whitespace-only numbers do nothing; otherwise ACTION_CALL places the call
      // directly, which Android allows only with the CALL_PHONE permission.
      if (phoneNum.trim().length() != 0) {
       Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
       startActivity(phoneIntent);
      }

     }

     @Override
     public void onClickCancel() {
     }
    });
  dialog.show();
  dialog.setMessage("联系我们");
  dialog.setMessagePhone(phoneNum);
  dialog.setOKText("拨打电话");
 }


 private void setIcon(final String url) {

  // Downloads and decodes the avatar on a new thread so the network call stays off the UI thread;
  // any exception is printed and the current image stays in place.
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
     HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
     conn.setDoInput(true);
     conn.connect();
     InputStream is = conn.getInputStream(); //根据图片的URL
     // decodeStream returns null for data it cannot decode, and setting a null bitmap clears the
     // image view.
     bitmapIs = BitmapFactory.decodeStream(is);
     //在UI线程更新头像
     getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
       detailImg.setImageBitmap(bitmapIs);
      }
     });
     is.close();
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  }.start();
 }
}
