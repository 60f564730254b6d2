/*
 * Lets a user reset a forgotten password by phone number. One button requests an SMS code and the
 * other submits the phone, code and new password. Both paths run the same empty and mobile-number
 * checks on the phone field, then call LoginService with an APIResponse callback. The reset picks
 * between two service calls using the int stored under "fogetPWD" in the private "config"
 * preferences, which TeacherLoginActivity sets to 1 when it is created. On a successful reset the
 * activity finishes.
 */
package com.belroto.xxcBox.LoginActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.ClearEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.EditTextCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.PassWordEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TimeCount;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

/**
 * @Description: 忘记密码
 */

public class ForgetPWDActivity extends BaseTitleBarActivity implements View.OnClickListener{

	private TextViewCustom mGetCode, mOK;
	private ClearEditText mTel;
	private EditTextCustom mCode;
	private PassWordEditText mPWD;

	/**
	 * Read only in onFindPWD to choose the reset call; it is opened in onCreate, so it exists
	 * before any button can be clicked.
	 */
	private SharedPreferences config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.forget_pwd_layout);
		config = getSharedPreferences("config", Activity.MODE_PRIVATE);
		init();
	}

	@Override
	protected void initTitleBar(CustomTitleBarBackControl titleBar) {
		titleBar.setTitleText("忘记密码");
	}

	private void init(){
		mTel = $.findViewById(R.id.forgetTel);
		mCode = $.findViewById(R.id.forgetCode);
		mPWD = $.findViewById(R.id.forgetPWD);
		mPWD.setHint(getString(R.string.newPWDMess));
		mGetCode = $.findViewById(R.id.forgetGetCode);
		mGetCode.setOnClickListener(this);

		mOK = $.findViewById(R.id.forgetOK);
		mOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the button's validation runs.
		hideSoftKeyBoard();
		switch (v.getId()){
			case R.id.forgetGetCode:
				onFetchCode();
				break;
			case R.id.forgetOK:
				onFindPWD();
				break;
		}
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
		// A new TimeCount is made for each request from the button and its current label; it only
		// starts in onStart, so a request that fails validation above never starts a countdown.
		final TimeCount timeCount = new TimeCount(mGetCode, mGetCode.getText().toString());
		// Passes 2 as the second argument here, while RegisterActivity passes 1 for the same call.
		service.onFetchCode(tel
				, 2
				, new APIResponse<String>(this){
					@Override
					public void onStart() {
						super.onStart();
						timeCount.start();
					}

					@Override
					public void onSuccess(String object) {
						super.onSuccess(object);
						ToastMessage.getInstance().showToast(ForgetPWDActivity.this, "短信验证码发送成功");
					}

					@Override
					public void onFailure(String message) {
						super.onFailure(message);
						// cancel() is followed by a direct onFinish() call so the countdown's end
						// handling runs at once instead of when the timer would have expired.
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
	 * 找回密码
	 */
	private void onFindPWD() {
		final String tel = mTel.getText().toString();
		String code = mCode.getText().toString();
		String pwd = mPWD.getText().toString();
		// Checks run in the order phone empty, phone format, code, password; the first failure
		// shows its toast and returns, so at most one message appears per tap.
		if (Global.isEmpty(tel)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.telNoEmpty));
			return;
		}
		if (!Global.isMobileNO(tel)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.noTel));
			return;
		}
		if (Global.isEmpty(code)){
			ToastMessage.getInstance().showToast(this, getString(R.string.codeNoEmpty));
			return;
		}
		if (Global.isEmpty(pwd)) {
			ToastMessage.getInstance().showToast(this, getString(R.string.pwdNoEmpty));
			return;
		}
		LoginService service = new LoginService(fetchApplication());
		// Shown before the request starts and dismissed only in onFinish of whichever branch runs,
		// so it covers both success and failure.
		final MessageDialog mDialog = new MessageDialog(this, "正在找回密码，请稍后", true, false);
		mDialog.show();
		// Defaults to 0 when the key was never written. After TeacherLoginActivity.onCreate has
		// stored 1, onForgetPWDTE is used; with no stored value, 0 falls to the else branch and
		// onForgetPWD is used.
		int fogetPWDcode = config.getInt("fogetPWD",0);
		Log.d("replacePWD1",fogetPWDcode+"");
		Log.d("replacePWD1","真不行");
		if (fogetPWDcode==1) {
			service.onForgetPWDTE(tel, code, pwd, new APIResponse<String>(this) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String object) {
					super.onSuccess(object);
					ToastMessage.getInstance().showToast(ForgetPWDActivity.this, "密码已修改，请重新登录");
					finish();
				}

				@Override
				public void onFailure(String message) {
					// Failure only runs the base handling; the dialog still closes in onFinish and
					// the typed fields stay for another try.
					super.onFailure(message);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mDialog.dismiss();
				}
			});
		}
		else { // 2 (the parent's login screen) or any other value: the parent's reset
			service.onForgetPWD(tel, code, pwd, new APIResponse<String>(this) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String object) {
					super.onSuccess(object);
					ToastMessage.getInstance().showToast(ForgetPWDActivity.this, "密码已修改，请重新登录");
					finish();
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

	}
}
