/*
 * Changes the signed-in user's password from an old and a new value. onReplace checks both fields
 * for emptiness, then reads "replacePWDPE" from the private "config" preferences. A value of 1
 * sends the change through onReplaceTE and a value of 2 through onReplace. On success it clears
 * all of "config" and finishes.
 */
package com.belroto.xxcBox.LoginActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.PassWordEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

/**
 * @Description: 修改密码界面
 */

public class ReplacePWDActivity extends BaseTitleBarActivity implements View.OnClickListener{

	private TextViewCustom mReplace;
	private PassWordEditText mOldPWD, mNewPWD;
	/**
	 * Re-read from preferences on every tap rather than once in onCreate, so it reflects whatever
	 * was last written.
	 */
	private int replacePWD1;
	private SharedPreferences config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.replace_pwd_layout);
		config = getSharedPreferences("config", Activity.MODE_PRIVATE);
		init();
	}
	@Override
	protected void initTitleBar(CustomTitleBarBackControl titleBar) {
		titleBar.setTitleText("修改密码");
	}

	private void init(){
		mOldPWD = $.findViewById(R.id.oldPWd);
		mOldPWD.setHint(getString(R.string.oldPWDMess));
		mNewPWD = $.findViewById(R.id.newPWD);
		mNewPWD.setHint(getString(R.string.newPWDMess));

		mReplace = $.findViewById(R.id.replace);
		mReplace.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.replace:
				hideSoftKeyBoard();
				onReplace();
				break;
		}
	}

	/**
	 * 修改密码
	 */
	private void onReplace() {
		String oldPWD = mOldPWD.getText().toString();
		String newPWD = mNewPWD.getText().toString();
		// Only emptiness is checked; the old and new values may be identical.
		if (Global.isEmpty(oldPWD)) {
			ToastMessage.getInstance().showToast(this, "旧密码不能为空");
			return;
		}
		if (Global.isEmpty(newPWD)){
			ToastMessage.getInstance().showToast(this, "新密码不能为空");
			return;
		}
		LoginService service = new LoginService(fetchApplication());
		// Defaults to 0 when unset. With 0, or any value other than 1 or 2, neither branch runs
		// and the tap does nothing after validation.
		replacePWD1 = config.getInt("replacePWDPE",0);
		Log.d("POPUP", replacePWD1+"赶紧oo");
		if (replacePWD1 == 1) {
			// Uses the raw APIResponse type, so onSuccess receives a plain Object and ignores it.
			service.onReplaceTE(oldPWD, newPWD, new APIResponse(this) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					ToastMessage.getInstance().showToast(ReplacePWDActivity.this, "密码修改成功");
					// clear() removes every key in "config", including the "fogetPWD" flag written
					// by TeacherLoginActivity, not only "replacePWDPE"; commit() writes it
					// synchronously before finish.
					config.edit().clear().commit();
					finish();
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
		else if(replacePWD1==2){
			service.onReplace(oldPWD, newPWD, new APIResponse(this) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					ToastMessage.getInstance().showToast(ReplacePWDActivity.this, "密码修改成功");
					config.edit().clear().commit();
					finish();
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
	}
}
