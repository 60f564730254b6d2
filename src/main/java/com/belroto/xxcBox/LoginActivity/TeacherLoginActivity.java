/*
 * Signs a teacher in with a phone number and password and opens TEMainActivity on success.
 * onCreate writes 1 under "fogetPWD" in "config", so ForgetPWDActivity, opened from here, uses the
 * teacher reset call. Login validates the fields, shows a dialog, calls LoginService.onLoginTE,
 * stores the credentials and replaces this screen. Two text views let the user call the number
 * shown in one of them, after a confirmation dialog, or open a web page.
 */
package com.belroto.xxcBox.LoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.ClearEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialogPhone;
import com.belroto.xxcBox.BaseGlobal.CustomControl.PassWordEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class TeacherLoginActivity extends BaseTitleBarActivity implements View.OnClickListener{

	private TextViewCustom loginTE,loginForgetTE;
	private ClearEditText loginTelTE;
	private PassWordEditText loginPWDTE;
	private TextView callphone,websurf;
	private String phoneNum;
	private SharedPreferences config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.activity_teacher_login);
		config = getSharedPreferences("config", Activity.MODE_PRIVATE);
		// Written on every creation and committed synchronously, so the flag is set before the
		// forgot-password link can be tapped; it remains until some screen overwrites or clears
		// it.
		config.edit().putInt("fogetPWD",1).commit();
		initUI();
	}

	private void initUI(){
		loginTelTE = $.findViewById(R.id.loginTelTE);
		loginPWDTE = $.findViewById(R.id.loginPWDTE);
		callphone = $.findViewById(R.id.callphone);
		websurf = $.findViewById(R.id.websurf);
		callphone.setOnClickListener(this);
		websurf.setOnClickListener(this);

		loginTE = $.findViewById(R.id.loginTE);
		loginForgetTE = $.findViewById(R.id.loginForgetTE);
		// The forgot-password and login buttons have their own listeners; the activity's onClick
		// handles only the two contact views.
		loginForgetTE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TeacherLoginActivity.this,ForgetPWDActivity.class));
			}
		});
		loginTE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginTE();
			}
		});
	}

	/**
	 * 老师登录
	 */
	private void onLoginTE() {
		final String tel = loginTelTE.getText().toString();
		String pwd = loginPWDTE.getText().toString();
		// Checks run in the order phone empty, phone format, password, and the first failure
		// returns with its toast.
		if (Global.isEmpty(tel)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.telNoEmpty));
			return;
		}
		if (!Global.isMobileNO(tel)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.noTel));
			return;
		}
		if (Global.isEmpty(pwd)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.pwdNoEmpty));
			return;
		}
		//进行登录操作
		onLoginService(tel, pwd);
	}

	private void onLoginService(final String tel, final String pwd) {
		LoginService service = new LoginService(fetchApplication());
		final MessageDialog mDialog = new MessageDialog(this, "登录中，请稍后", true, false);
		mDialog.show();
		// The raw APIResponse gives onSuccess a plain Object that is never read; reaching
		// onSuccess is all that matters.
		service.onLoginTE(tel, pwd, new APIResponse(this) {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				ToastMessage.getInstance().showToast(TeacherLoginActivity.this, "登录成功");
				// Stored under the same keys RegisterActivity uses, so both flows leave the
				// credentials in the same place.
				fetchApplication().addSharedPreferences(Global.name, tel);
				fetchApplication().addSharedPreferences(Global.passwrod, pwd);
				loginSuccess();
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
	 * 老师登录成功
	 */
	private void loginSuccess() {
		Intent intent = new Intent(this, TEMainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so going back from TEMainActivity does not return
		// here.
		finish();
	}
	//设置标题栏
	@Override
	protected void initTitleBar(CustomTitleBarBackControl titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setTitleText("老师登陆");
	}
	/**
	 * 隐藏软键盘
	 */
	@Override
	public void hideSoftKeyBoard() {
		// Hides the keyboard only when the focused view is an EditText; with no focus or another
		// view type it does nothing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		//隐藏软键盘
		if (getCurrentFocus() != null) {
			// The null check comes first because getWindowToken would otherwise be called on a
			// missing focused view.
			if (getCurrentFocus() instanceof EditText) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.callphone:
				// The number is taken from the view's displayed text at click time and kept in a
				// field so the dialog's callback can read it later.
				phoneNum = callphone.getText().toString();
				callPhoneDialog();
				break;
			case R.id.websurf:
				// The page opens in whatever app handles ACTION_VIEW for this URI.
				Uri uri = Uri.parse("http://www.company.example/");
				Intent it  =  new Intent(Intent.ACTION_VIEW,  uri);
				startActivity(it);
				break;
		}
	}


	private void callPhoneDialog(){
		CustomDialogPhone dialog = new CustomDialogPhone(this, R.style.customNoTitleDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setMyDialogInterface(new MyDialogInterface() {
			@Override
			public void onClickYes() {
				// An empty or whitespace-only number makes confirming do nothing. ACTION_CALL
				// dials directly and needs the CALL_PHONE permission, or startActivity throws a
				// SecurityException.
				if (phoneNum.trim().length() != 0){
					Intent phoneIntent =  new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + phoneNum));
					startActivity(phoneIntent);
				}
			}

			@Override
			public void onClickCancel() {

			}
		});
		// The message, number and button label are filled only after show(), so they are applied
		// to the dialog once it is displayed.
		dialog.show();
		dialog.setMessage("联系我们");
		dialog.setMessagePhone(phoneNum);
		dialog.setOKText("拨打电话");
	}
}
