/*
 * Shows the parent broadcast layout through plain setContentView, not setContentViewFun as the
 * other screens do, and sets no title text.
 */
package com.belroto.xxcBox.MainActivity;

import android.os.Bundle;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.R;

public class ParentBroadCastActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_broad_cast);

    }

}
