/*
 * Runs a feedback screen that reads the content and contact fields when submit is tapped, checks
 * that neither is empty, and sends both through MainService.onSubmitBack. On success it shows a
 * toast and finishes; other outcomes are left to APIResponse's own handling. initUi looks the
 * views up, so onCreate must set the layout before calling it.
 */
package com.belroto.xxcBox.SettingActivity.Adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class UserBackMessageActivity extends BaseTitleBarActivity {
	private EditText content_back;
	private EditText contact_back;
	private TextViewCustom submit_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewFun(R.layout.activity_user_back_message);
		initUi();

	}
	@Override
	protected void initTitleBar(CustomTitleBarBackControl titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setTitleText("用户反馈");
	}
	private void initUi() {
		content_back = $.findViewById(R.id.content_back);
		contact_back = $.findViewById(R.id.contact_back);
		submit_back = $.findViewById(R.id.submit_back);
		
		submit_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read at tap time, so edits made up to the moment of the tap are
				// sent.
				String content = content_back.getText().toString();
				String contact = contact_back.getText().toString();
				// A new MainService is built from the application object on every tap.
				MainService apiService = new MainService(fetchApplication()); 
				
				Log.d("content", content);
				Log.d("contact", contact);
				
				Log.d("MysoshELL", "有数字");
				// Content is checked before contact, so when both are empty only the content
				// message appears and no request is made.
				if (Global.isEmpty(content)) {
					ToastMessage.getInstance().showToast(UserBackMessageActivity.this, "內容不能为空");
				} else if (Global.isEmpty(contact)){
					ToastMessage.getInstance().showToast(UserBackMessageActivity.this, "联系人不能为空");
				} else {
					apiService.onSubmitBack(content, contact, new APIResponse(UserBackMessageActivity.this) {
						@Override
						public void onSuccess(Object object) {
							// The base handling runs first, then the toast, then the screen
							// closes.
							super.onSuccess(object);
							ToastMessage.getInstance().showToast(UserBackMessageActivity.this, "提交成功");
							UserBackMessageActivity.this.finish();
						}
					});
				}
			}
		});
	}

}
