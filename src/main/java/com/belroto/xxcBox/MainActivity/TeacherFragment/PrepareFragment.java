/*
 * Lists the teacher's classes whose status is "prepare" in a pull-to-refresh list, and opens
 * ClassManagerActivity when a row is tapped. The ClassAdapter shares the classTable list, so each
 * load clears and refills that list in place and then notifies the adapter. onLoading runs on a
 * pull-down, a load-more, the fragment becoming visible, onResume once rows exist, or an
 * onRefreshView intent whose STATUS extra is mainRefresh. When a request finishes, onFinish ends
 * the pull-down animation that started it and shows an empty view if the list is empty. When the
 * activity is created, the Umeng push registration id is sent to the server.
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

public class PrepareFragment extends ApplicationFragment implements View.OnClickListener,ListViewPullDownView.OnPullDownListener,AbsListView.OnScrollListener {
    public View view;
    private CustomListView listView;
    private ClassAdapter adapter;
    private ListViewPullDownView pullDownView;
    /**
     * Matched against the "STATUS" extra in onRefreshView, and public so the code that sends
     * refresh intents can use the same value.
     */
    public static final String mainRefresh = "mainRefresh";
    /**
     * The adapter holds this same list object, so loads must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private List<ClassInfoEntity> classTable = new ArrayList<ClassInfoEntity>();
    private int pages = 0;
    private int pageCount = 15;
    private ImageView showImage;
    private String classStatus;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in the view field because initView looks up its children from it, so initView
        // must run after this assignment.
        view = inflater.inflate(R.layout.prepare_fragment, null);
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
                // Turns the row's status code into a display label; for example, a row with
                // "active" gets the second label. If the code matches none of the four,
                // classStatus keeps the label from the previous tap, or null before any tap.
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
     * A status of 0 means a refresh and any other value a load-more. It only chooses which
     * pull-down callback onFinish calls, because both fetch the full "prepare" list and replace
     * classTable.
     */
    private void onLoading(final int status){
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getClassInfo("prepare", new APIResponse<List<ClassInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<ClassInfoEntity> object) {
                super.onSuccess(object);
                Log.d("Teacher",(object == null ? 0 : object.size())+"老师vv");
                // A null result leaves the shown rows unchanged, while a non-null one, even an
                // empty one, replaces them all.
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
                // Ends the animation that started this load: onRefresh passes 0 and reaches
                // onRefreshComplete, and onMore passes 1 and reaches onNotifyDidMore.
                if (status == 0){
                    pullDownView.onRefreshComplete();
                }else{
                    pullDownView.onNotifyDidMore();
                }
                // Checked here rather than in onSuccess, so a null result on an empty list also
                // leads to the empty view.
                if (classTable.size() == 0){
                    addEmptyView();
                }
            }
        });
    }

    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        // The constant is the receiver of equals, so an intent without a STATUS extra just skips
        // the reload.
        if (mainRefresh.equals(intent.getStringExtra("STATUS"))) {
            pages = 0;
            onLoading(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when rows are already held; an empty list waits for setUserVisibleHint or a
        // pull-down.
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
        // The guard adds the empty view only once. setEmptyView then makes the list show it while
        // the adapter has no rows and hide it once rows arrive.
        if (listView.getEmptyView() == null) {
            ActionActivity empty = new ActionActivity(getContext(), R.layout.main_layout_empty, null);
            View emptyView = empty.getView();
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    private void uploadDeviceToken(){
        String device_token = UmengRegistrar.getRegistrationId(getContext());
        // Uploads only when the registration id differs from the stored one; the new id is stored
        // once the server has taken it.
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
        // Records how many rows are held, then runs the same full request as a refresh; only the
        // completion callback differs.
        pages = classTable.size();
        onLoading(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // showImage stays hidden while the first row is at the top and appears once the list
        // scrolls past it.
        if (firstVisibleItem == 0){
            showImage.setVisibility(View.GONE);
        }else {
            showImage.setVisibility(View.VISIBLE);
        }
    }
}
