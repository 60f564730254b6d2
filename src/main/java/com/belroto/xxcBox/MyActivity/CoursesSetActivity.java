/*
 * Shows a list of course entries fetched from the server and opens the course focus screen for the
 * tapped entry. onCreate sets the layout, then initUI binds the adapter to the shared data list
 * and calls onLoading to request one page. The loading dialog that the load callbacks dismiss is
 * the one initTitleBar creates and shows, so initTitleBar must have run before any load callback
 * arrives.
 */
package com.belroto.xxcBox.MyActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

public class CoursesSetActivity extends BaseTitleBarActivity {
    private ListView courceSetListView;
    private CourseAdapter adapter;
    private MessageDialog mDialog;
    /**
     * Passed unchanged to loadSchoolListData and never changed here, so every request asks for
     * page 0 with 15 items.
     */
    private int page = 0;
    private int count = 15;
    /**
     * The adapter is built over this same list, so appending to it and calling
     * notifyDataSetChanged is how fetched rows appear.
     */
    private List<UUIDInfoEntity> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_courses_set);
        initUI();
    }

    private void initUI() {
        courceSetListView = $.findViewById(R.id.courceSetListView);
        adapter = new CourseAdapter(CoursesSetActivity.this, data);
        courceSetListView.setAdapter(adapter);
        courceSetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CoursesSetActivity.this, CourseFocusActivity.class);
                // The position indexes data directly, which matches the rows because the adapter
                // shows this same list.
                intent.putExtra("uuid", data.get(position).getUuid());
                intent.putExtra("position", position);
                startActivity(intent);
                // The list screen is closed after the focus screen is started, so back from there
                // does not return here.
                finish();
            }
        });
        onLoading();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("课程设置");
        // Shown here and dismissed by the load's onFinish or onFailure callback.
        mDialog = new MessageDialog(this, "正在加载，请稍后", true, false);
        mDialog.show();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onLoading() {
        MainService mainService = new MainService(fetchApplication());
        mainService.loadSchoolListData(page, count, new APIResponse<List<UUIDInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UUIDInfoEntity> object) {
                super.onSuccess(object);
                // Results are appended, not replacing earlier rows, and a null result leaves the
                // list and adapter untouched.
                if (object != null) {
                    data.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                ToastMessage.getInstance().showToast(CoursesSetActivity.this, "加载失败");
                mDialog.dismiss();
            }
        });
    }
}
