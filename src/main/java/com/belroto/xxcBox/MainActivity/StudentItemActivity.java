/*
 * Lists the students of one class and opens a student's detail screen on tap. initTitleBar takes
 * the ClassInfoEntity from the Global.entity extra, and initData uses its class id to fetch the
 * students through MainService. The list view and its adapter are set up only inside the success
 * callback. Each row click passes that row's ClassStudentInfoEntity under the same Global.entity
 * key that StudentDetailActivity reads.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.Adapter.StudentAdapter;
import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.Module.Entity.ClassStudentInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

public class StudentItemActivity extends BaseTitleBarActivity {

    private ClassInfoEntity classInfoEntity;

    private List<ClassStudentInfoEntity> studentList = new ArrayList<>();//班级学生集合

    private ListView studentListView;//班级学生列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_student_item);

        // initData reads classInfoEntity, which is set in initTitleBar, so initTitleBar must have
        // run before this call.
        this.initData();

    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        classInfoEntity = (ClassInfoEntity)getIntent().getSerializableExtra(Global.entity);
        // Drops the last two characters of class_size before adding the 人 suffix: a six-character
        // value keeps its first four. A value shorter than two characters makes substring throw.
        int length = classInfoEntity.getClass_size().length();
        titleBar.setTitleText(classInfoEntity.getClass_name() + "  (" + classInfoEntity.getClass_size().substring(0, length - 2) + "人)");
    }
    private void initData(){
        MainService service = new MainService(this.fetchApplication());
        service.getClassStudentInfo(classInfoEntity.getClass_id(), new APIResponse<List<ClassStudentInfoEntity>>(this){
            @Override
            public void onSuccess(List<ClassStudentInfoEntity> object) {
                super.onSuccess(object);
                Log.d("MessageTag_id","可以1");
                // A null or empty response adds no students but still falls through, so the list
                // view gets an adapter over an empty list.
                if (object != null && object.size() > 0){
                    for (int i = 0; i < object.size(); i ++){
                        Log.d("MessageTag_id",object.get(i).getStudent_name());
                    }
                    studentList.addAll(object);

                }

                studentListView = $.findViewById(R.id.studentListView);
                StudentAdapter adapter = new StudentAdapter(StudentItemActivity.this, studentList);
                studentListView.setAdapter(adapter);

                studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(StudentItemActivity.this, StudentDetailActivity.class);
                        intent.putExtra(Global.entity, studentList.get(position));
                        StudentItemActivity.this.startActivity(intent);
                    }
                });


            }
        });
    }


}
