package com.belroto.xxcBox.MainActivity;

import android.support.v4.app.Fragment;

import com.belroto.xxcBox.MainActivity.Fragment.ClassFragment;
import com.belroto.xxcBox.MainActivity.Fragment.TeacherFrament;
import com.belroto.xxcBox.MyActivity.TeacherActivity;
import com.belroto.xxcBox.SettingActivity.TESetingActivity;

/**
 * Teacher home: the parent home's frame with the tabs 班级 / 消息 / 我的 and links to the teacher
 * screens that are opened from nowhere else.
 */
public class TEMainActivity extends MainActivity {
    {
        fragments = new Fragment[]{new ClassFragment(), newsFragment, new TeacherFrament()};
        tabs = new String[]{"班级", "消息", "我的"};
        links = new String[]{"系统消息", "个人中心", "设置"};
        linkTargets = new Class<?>[]{SystemNewsActivity.class, TeacherActivity.class, TESetingActivity.class};
    }
}
