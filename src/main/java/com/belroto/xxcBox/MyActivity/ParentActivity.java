package com.belroto.xxcBox.MyActivity;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;

/**
 * Names the parent's "我的" page in the result Intent of AccountSetActivity (the counterpart of
 * TeacherActivity for teachers); never started.
 */
public class ParentActivity extends BaseActivity {
}
