package com.belroto.xxcBox.BaseGlobal.BaseActivity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.ActionActivity;

/**
 * Screen under a title bar: onCreate sets the frame and calls initTitleBar, whose default makes
 * the bar's back control act like the back key; subclasses then add their content to group with
 * setContentViewFun.
 */
public class BaseTitleBarActivity extends BaseActivity implements CustomTitleBarBackControl.OnTitleBarBackListenClick {

    private LinearLayout group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar_activity);
        group = $.findViewById(R.id.group);
        initTitleBar($.findViewById(R.id.titleBar));
    }

    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        titleBar.setOnTitleBarBackListenClick(this);
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    /** Adds the layout below the title bar, filling the rest of the screen. */
    public void setContentViewFun(int layoutResID) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        group.addView(new ActionActivity(this, layoutResID, null).getView(), params);
    }
}
