/*
 * Shows the functions of one followed course and opens the matching screen for each of its three
 * buttons. The course entity arrives in the launching intent under Global.entity and is read in
 * initTitleBar, and onClick reuses it for every launch, so it must be set before any click. The
 * message and course-code screens receive the whole entity, while the followers screen receives
 * only its uuid.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.MyActivity.CourseFocusActivity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;

/**
 * The functions of one followed course (Global.entity = UUIDInfoEntity): its messages, its course
 * code and its followers.
 */
public class CourseFuctionActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /**
     * Set from the intent in initTitleBar and read by every branch of onClick; it stays null until
     * then.
     */
    private UUIDInfoEntity uuidInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.s_course_fuction);
        $.findViewById(R.id.s_course_message).setOnClickListener(this);
        $.findViewById(R.id.s_course_code).setOnClickListener(this);
        $.findViewById(R.id.s_course_focus).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        // getSerializableExtra returns null when the extra is missing, and the next line would
        // then throw a NullPointerException.
        uuidInfoEntity = (UUIDInfoEntity) getIntent().getSerializableExtra(Global.entity);
        titleBar.setTitleText(uuidInfoEntity.getStudent_name());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.s_course_message:
                intent = new Intent(this, MainDetailActivity.class);
                intent.putExtra(Global.entity, uuidInfoEntity);
                break;
            case R.id.s_course_code:
                intent = new Intent(this, CourseCodeActivity.class);
                intent.putExtra(Global.entity, uuidInfoEntity);
                break;
            // Any id other than the two course ids ends up here, so the followers button opens
            // CourseFocusActivity, and so would any new view given this listener.
            default:
                intent = new Intent(this, CourseFocusActivity.class);
                // The followers screen takes only the course code under the literal key "uuid",
                // not the whole entity.
                intent.putExtra("uuid", uuidInfoEntity.getUuid());
                break;
        }
        startActivity(intent);
    }
}
