package com.belroto.xxcBox.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.MainActivity.Fragment.CourseFragment;
import com.belroto.xxcBox.MainActivity.Fragment.MyFragment;
import com.belroto.xxcBox.MainActivity.Fragment.NewsFragment;
import com.belroto.xxcBox.MyActivity.CoursesSetActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.SettingActivity;

/**
 * Parent home: the tabs 课程 / 消息 / 我的 and a strip of links to the parent screens that are
 * opened from nowhere else. A tab's fragment is added when the tab is first chosen and only hidden
 * when another tab is chosen. TEMainActivity is the teacher's home with other tabs and links.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private CourseFragment courseFragment = new CourseFragment();
    protected NewsFragment newsFragment = new NewsFragment();
    protected Fragment[] fragments = {courseFragment, newsFragment, new MyFragment()};
    protected String[] tabs = {"课程", "消息", "我的"};
    protected String[] links = {"校园广播", "课程设置", "设置"};
    protected Class<?>[] linkTargets = {ParentBroadCastActivity.class, CoursesSetActivity.class, SettingActivity.class};
    private int[] linkIds = {R.id.s_link1, R.id.s_link2, R.id.s_link3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_main_activity);

        int[] tabIds = {R.id.s_tab1, R.id.s_tab2, R.id.s_tab3};
        for (int i = 0; i < 3; i++) {
            TextView link = $.findViewById(linkIds[i]);
            link.setText(links[i]);
            link.setOnClickListener(this);
            ((RadioButton) $.findViewById(tabIds[i])).setText(tabs[i]);
        }
        RadioGroup tabGroup = $.findViewById(R.id.s_tabs);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.s_tab1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = checkedId == R.id.s_tab1 ? 0 : checkedId == R.id.s_tab2 ? 1 : 2;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (fragments[i].isAdded()) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.add(R.id.s_content, fragments[i]);
                }
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        // The course tab reloads only when it already holds data (see its update()); the news tab
        // loads all its parts when it becomes visible, as a pager would tell it.
        if (fragments[index] == courseFragment) {
            courseFragment.update();
        } else if (fragments[index] == newsFragment) {
            newsFragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < linkIds.length; i++) {
            if (v.getId() == linkIds[i]) {
                startActivity(new Intent(this, linkTargets[i]));
            }
        }
    }
}
