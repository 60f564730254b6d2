/*
 * Registers a new account from a phone number, SMS code and password. On success it stores the
 * credentials and opens MainActivity. The code request and field validation follow the same steps
 * as the forgot-password screen. Submitting validates, shows a blocking dialog, calls
 * LoginService.onRegister and dismisses the dialog in onFinish. A third button switches to
 * WXEntryActivity and closes this screen.
 */
package com.belroto.xxcBox.LoginActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.ClearEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.EditTextCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.PassWordEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TimeCount;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class RegisterActivity extends BaseTitleBarActivity implements View.OnClickListener{

	private ClearEditText mTel;
	private EditTextCustom mCode;
	private PassWordEditText mPWD;
	private TextViewCustom mGetCode, mRegister, mLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.register_layout);
		init();
	}

	@Override
	protected void initTitleBar(CustomTitleBarBackControl titleBar) {
		titleBar.setTitleText("注册");
	}

	private void init(){
		mTel = $.findViewById(R.id.registerTel);
		mCode = $.findViewById(R.id.registerCode);
		mPWD = $.findViewById(R.id.registerPWD);
		mPWD.setHint(getString(R.string.registerPWDHint));
		mGetCode = $.findViewById(R.id.registerGetCode);
		mGetCode.setOnClickListener(this);

		mRegister = $.findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		mLogin = $.findViewById(R.id.registerLogin);
		mLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two request buttons hide the keyboard; the login link navigates straight away.
		switch (v.getId()){
			case R.id.registerGetCode:
				hideSoftKeyBoard();
				onFetchCode();
				break;
			case R.id.register:
				hideSoftKeyBoard();
				onRegister();
				break;
			case R.id.registerLogin:
				onLogin();
				break;
		}
	}

	/**
	 * 登录
	 */
	private void onLogin(){
		Intent intent = new Intent(this,WXEntryActivity.class);
		startActivity(intent);
		// Finishing after the start keeps this screen off the back stack, so going back from the
		// login screen does not return to registration.
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void onFetchCode(){
		String tel = mTel.getText().toString();
		if (Global.isEmpty(tel)){
			ToastMessage.getInstance().showToast(this, getString(R.string.telNoEmpty));
			return;
		}
		if (!Global.isMobileNO(tel)){
			ToastMessage.getInstance().showToast(this, getString(R.string.noTel));
			return;
		}
		LoginService service = new LoginService(fetchApplication());
		// The countdown is started only in onStart, so a tap rejected by the phone checks above
		// leaves the button as it was.
		final TimeCount timeCount = new TimeCount(mGetCode, mGetCode.getText().toString());
		// 1 is passed as the second argument here; ForgetPWDActivity passes 2 to the same call.
		service.onFetchCode(tel
		                    , 1
		                    , new APIResponse<String>(this){
					@Override
					public void onStart() {
						super.onStart();
						//开始了
						timeCount.start();
					}

					@Override
					public void onSuccess(String object) {
						super.onSuccess(object);
						ToastMessage.getInstance().showToast(RegisterActivity.this, "短信验证码发送成功");
					}

					@Override
					public void onFailure(String message) {
						super.onFailure(message);
						// Stopping the timer and calling onFinish directly ends the countdown at
						// once when the code request fails.
						timeCount.cancel();
						timeCount.onFinish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 注册
	 */
	private void onRegister(){
		final String tel = mTel.getText().toString();
		String code = mCode.getText().toString();
		String pwd = mPWD.getText().toString();
		// Validation stops at the first empty or malformed field, in the order phone, phone
		// format, code, password, and shows one toast for it.
		if (Global.isEmpty(tel)){
			ToastMessage.getInstance().showToast(this, getString(R.string.telNoEmpty));
			return;
		}
		if (!Global.isMobileNO(tel)){
			ToastMessage.getInstance().showToast(this, getString(R.string.noTel));
			return;
		}
		if (Global.isEmpty(code)){
			ToastMessage.getInstance().showToast(this, getString(R.string.codeNoEmpty));
			return;
		}
		if (Global.isEmpty(pwd)){
			ToastMessage.getInstance().showToast(this, getString(R.string.pwdNoEmpty));
			return;
		}
		LoginService service = new LoginService(fetchApplication());
		final MessageDialog mDialog = new MessageDialog(this, "注册中，请稍后", true, false);
		mDialog.show();
		service.onRegister(tel
		                   , code
		                   , pwd
		                   , new APIResponse<String>(this){
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String object) {
						super.onSuccess(object);
						ToastMessage.getInstance().showToast(RegisterActivity.this, "注册成功");
						// The credentials are stored through the application under Global.name and
						// Global.passwrod only after the server accepts them, and before
						// regSuccess leaves the screen.
						fetchApplication().addSharedPreferences(Global.name, tel);
						fetchApplication().addSharedPreferences(Global.passwrod, pwd);
						regSuccess();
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
	 * Calls the application's exitActivity before starting MainActivity; this method does not call
	 * finish on this activity itself.
	 */
	private void regSuccess(){
		fetchApplication().exitActivity();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}
