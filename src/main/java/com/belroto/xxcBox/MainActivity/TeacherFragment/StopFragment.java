/*
 * Lists the teacher's classes whose status is "stop" in a pull-to-refresh list, and a tapped row
 * opens ClassManagerActivity with that class and a status label. The classTable list is shared
 * with the ClassAdapter, so every fetch rewrites it in place and then notifies the adapter.
 * onLoading is started by a pull-down, a load-more, the fragment becoming visible, onResume when
 * rows are already held, or an onRefreshView intent whose STATUS extra is mainRefresh. The
 * onFinish callback closes the matching pull-down animation and adds an empty view when nothing is
 * held. The push registration id upload also starts here, from onActivityCreated.
 */
package com.belroto.xxcBox.MainActivity.TeacherFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.MainActivity.Adapter.ClassAdapter;
import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

public class StopFragment extends ApplicationFragment implements View.OnClickListener,ListViewPullDownView.OnPullDownListener,AbsListView.OnScrollListener {
    public View view;
    private CustomListView listView;
    private ClassAdapter adapter;
    private ListViewPullDownView pullDownView;
    /**
     * The same object is handed to the ClassAdapter, so it is always cleared and refilled in
     * place; assigning a new list would leave the adapter on the old rows.
     */
    private List<ClassInfoEntity> classTable = new ArrayList<ClassInfoEntity>();
    /**
     * onRefreshView reloads only when an intent's "STATUS" extra equals this value.
     */
    public static final String mainRefresh = "mainRefresh";
    private int pages = 0;
    private int pageCount = 15;
    private ImageView showImage;
    private String classStatus;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root goes into the view field, which initView then searches for its child
        // views.
        view = inflater.inflate(R.layout.stop_fragment, null);
        initView();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uploadDeviceToken();
    }

    private void initView(){
        showImage = (ImageView)view.findViewById(R.id.showImg);
        pullDownView = (ListViewPullDownView)view.findViewById(R.id.courseListViewTE);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);
        adapter = new ClassAdapter(getContext(),classTable);
        Log.d("Teacher","老师2");
        listView.setAdapter(adapter);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Maps the status code to a label; for example, "stop" yields the third label. An
                // unmatched code leaves classStatus at whatever the last tap set, or null before
                // the first tap.
                if (classTable.get(position).getClass_status().equals("prepare")){
                    classStatus = "预开班";
                }else if(classTable.get(position).getClass_status().equals("active")) {
                    classStatus = "开课中";
                }else if(classTable.get(position).getClass_status().equals("stop")) {
                    classStatus = "停班中";
                }else if(classTable.get(position).getClass_status().equals("finish")) {
                    classStatus = "已毕业";
                }
                Intent intent = new Intent(getContext(),ClassManagerActivity.class);
                intent.putExtra(Global.entity, classTable.get(position));
                intent.putExtra("classStatus", classStatus);
                startActivity(intent);
            }
        });
        pullDownView.setHideFooter();
    }

    /**
     * The status value only selects the pull-down callback in onFinish: 0 closes a refresh and
     * anything else closes a load-more. Either way the full "stop" list is fetched and replaces
     * classTable.
     */
    private void onLoading(final int status){
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getClassInfo("stop", new APIResponse<List<ClassInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<ClassInfoEntity> object) {
                super.onSuccess(object);
                Log.d("Teacher",(object == null ? 0 : object.size())+"老师vv");
                // On a null result the current rows stay as they are; any non-null list, including
                // an empty one, replaces them.
                if (object != null){
                    classTable.clear();
                    classTable.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onRefresh and onRefreshView pass 0 and reach onRefreshComplete, while onMore
                // passes 1 and reaches onNotifyDidMore.
                if (status == 0){
                    pullDownView.onRefreshComplete();
                }else{
                    pullDownView.onNotifyDidMore();
                }
                // Placed in onFinish, not onSuccess, so an empty list also gets the empty view
                // when the result was null.
                if (classTable.size() == 0){
                    addEmptyView();
                }
            }
        });
    }

    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        // equals is called on the constant, so a missing STATUS extra gives false instead of an
        // exception.
        if (mainRefresh.equals(intent.getStringExtra("STATUS"))) {
            pages = 0;
            onLoading(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while the list is empty, leaving the first load to setUserVisibleHint
        // or a pull-down.
        if (classTable.size()>0){
            onRefresh();
        }
    }

    /**
     * Reloads the class list whenever the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(getUserVisibleHint()) {
            Log.d("MyCode", "重新刷新界面2");
            onRefresh();
        }
        else {
            Log.d("MyCode", "重新刷新界面2a");
        }
    }

    @Override
    public void onClick(View v) {

    }
    private void addEmptyView(){
        // The empty view is created and attached to the list's parent only once. After that,
        // setEmptyView makes the list show it while there are no rows and hide it once rows exist.
        if (listView.getEmptyView() == null) {
            ActionActivity empty = new ActionActivity(getContext(), R.layout.main_layout_empty, null);
            View emptyView = empty.getView();
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    private void uploadDeviceToken(){
        // The id is uploaded only when it differs from the stored one, and it is stored once the
        // server has taken it.
        String device_token = UmengRegistrar.getRegistrationId(getContext());
        if (!device_token.equals(fetchApplication().getSPString(Global.deviceToken))) {
            final MyApplication application = (MyApplication) fetchApplication();
            MainService service = new MainService(application);
            service.onUploadDeviceToken("android", device_token, new APIResponse(getContext()) {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    application.addSharedPreferences(Global.deviceToken, device_token);
                    Global.playLog("deviceToken  success");
                }
            });
        }
    }
    @Override
    public void onRefresh() {
        pages = 0;
        onLoading(0);
    }

    @Override
    public void onMore() {
        // Stores the current row count, then sends the same whole-list request as a refresh; only
        // the completion callback differs.
        pages = classTable.size();
        onLoading(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // showImage is hidden while the first row is the topmost visible one and shown once the
        // list has scrolled past it.
        if (firstVisibleItem == 0){
            showImage.setVisibility(View.GONE);
        }else {
            showImage.setVisibility(View.VISIBLE);
        }
    }
}
