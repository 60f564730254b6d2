/*
 * Displays a static screen: onCreate inflates activity_system_news through setContentViewFun, and
 * initTitleBar sets the title text to 系统消息. No data is loaded and no listeners are attached.
 */
package com.belroto.xxcBox.MainActivity;

import android.os.Bundle;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;

public class SystemNewsActivity extends BaseTitleBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_system_news);
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("系统消息");
    }
}
