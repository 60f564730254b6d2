/*
 * Lists the teacher's classes whose status is finish in a pull-to-refresh list, and uploads the
 * push registration id when the host activity is created. Every load goes through onLoading,
 * whether it comes from pull-down, load-more, resume, becoming visible or a refresh intent.
 * onLoading fetches the full finish list from MainService and replaces classTable, the list
 * ClassAdapter reads. initView must have run in onCreateView before any load, since the callbacks
 * touch pullDownView, listView and adapter.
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

public class FinishFragment extends ApplicationFragment implements View.OnClickListener,ListViewPullDownView.OnPullDownListener,AbsListView.OnScrollListener
{
    /**
     * STATUS extra value that makes onRefreshView reload the list.
     */
    public static final String mainRefresh = "mainRefresh";

    private ListViewPullDownView pullDownView;
    private CustomListView listView;
    private ClassAdapter adapter;
    public View view;

    /**
     * Shared with ClassAdapter and refilled in place, so notifyDataSetChanged suffices after each
     * load.
     */
    private List<ClassInfoEntity> classTable = new ArrayList<ClassInfoEntity>();
    private int pages = 0,pageCount = 15;

    private String classStatus;
    private ImageView showImage;

    public FinishFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with no parent, so the container's layout params are not applied to the XML
        // root.
        view = inflater.inflate(R.layout.finish_framgent, null);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The token upload runs once per activity creation; no version check runs in this
        // fragment.
        uploadDeviceToken();
    }

    private void initView()
    {
        showImage = (ImageView)view.findViewById(R.id.showImg);
        pullDownView = (ListViewPullDownView) view.findViewById(R.id.courseListViewTE);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);
        adapter = new ClassAdapter(getContext(),classTable);
        Log.d("Teacher","老师2");
        listView.setAdapter(adapter);
        adapter.setOnItemListener(new OnItemListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The four status codes map to display labels; an unknown code keeps the label
                // from the last tap, or null before any tap.
                if (classTable.get(position).getClass_status().equals("prepare")) {
                    classStatus = "预开班";
                }else if (classTable.get(position).getClass_status().equals("active")){
                    classStatus = "开课中";
                }else if (classTable.get(position).getClass_status().equals("stop")){
                    classStatus = "停班中";
                }else if (classTable.get(position).getClass_status().equals("finish")){
                    classStatus = "已毕业";
                }
                Intent intent = new Intent(getContext(),ClassManagerActivity.class);
                // ClassInfoEntity must implement Serializable for this extra.
                intent.putExtra(Global.entity, classTable.get(position));
                intent.putExtra("classStatus", classStatus);
                startActivity(intent);
            }
        });
        pullDownView.setHideFooter();
    }

    // status: 0 = pull-down refresh, otherwise load more
    private void onLoading(int status)
    {

        MainService service = new MainService((MyApplication) fetchApplication());
        // Always requests the "finish" status; the status argument only chooses which indicator
        // onFinish closes.
        service.getClassInfo("finish", new APIResponse<List<ClassInfoEntity>>(getContext())
        {
            @Override
            public void onSuccess(List<ClassInfoEntity> object)
            {
                super.onSuccess(object);
                Log.d("Teacher",(object != null ? object.size() : 0)+"老师vv");
                if (object != null) {
                    // A null result keeps the current rows; a non-null one, even an empty one,
                    // replaces them.
                    classTable.clear();
                    classTable.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message)
            {
                super.onFailure(message);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // 0 ends the pull-down header, and any other value ends the load-more state.
                if (status==0) {
                    pullDownView.onRefreshComplete();
                }else {
                    pullDownView.onNotifyDidMore();
                }
                // The first empty result installs the placeholder, which ListView then shows or
                // hides with the adapter's count.
                if (classTable.size()==0) {
                    addEmptyView();
                }
            }
        });
    }

    @Override
    public void onRefreshView(Intent intent)
    {
        super.onRefreshView(intent);
        // A missing extra gives null, which equals on the constant rejects, so nothing reloads.
        if (mainRefresh.equals(intent.getStringExtra("STATUS")))
        {
            pages = 0;
            onLoading(0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resume refreshes only when rows already exist; earlier loads come from visibility,
        // intents or a pull-down.
        if (classTable.size()>0) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads each time the fragment becomes the visible page.
        if (getUserVisibleHint()) {
            // 显示
            Log.d("MyCode", "重新刷新界面2");
            onRefresh();
        }else {
            // 不显示
            Log.d("MyCode", "重新刷新界面2a");
        }
    }

    private void addEmptyView()
    {
        // The guard keeps repeated empty loads from adding more placeholders to the list's parent.
        if (listView.getEmptyView()==null)
        {
            ActionActivity empty = new ActionActivity(getContext(),R.layout.main_layout_empty,null);
            View view = empty.getView();
            ((ViewGroup) listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
    }

    private void uploadDeviceToken()
    {
        // Uploads only when the registration id differs from the one saved under
        // Global.deviceToken, e.g. on first run or after the id changes.
        String device_token= UmengRegistrar.getRegistrationId(getContext());
        // Saved once the server has taken it, so a failed upload is tried again at the next start.
        if (!device_token.equals(fetchApplication().getSPString(Global.deviceToken)))
        {
            final MyApplication application = (MyApplication) fetchApplication();
            MainService service = new MainService(application);
            service.onUploadDeviceToken("android", device_token, new APIResponse<Object>(getContext())
            {
                @Override
                public void onSuccess(Object object)
                {
                    super.onSuccess(object);
                    application.addSharedPreferences(Global.deviceToken,device_token);
                    Global.playLog("deviceToken  success");
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onRefresh()
    {
        pages = 0;
        onLoading(0);
    }

    @Override
    public void onMore()
    {
        pages = classTable.size();
        onLoading(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        // showImage is hidden while the first row is at the top and shown once the list scrolls
        // past it.
        if (firstVisibleItem==0)
        {
            showImage.setVisibility(View.GONE);
        }else
        {
            showImage.setVisibility(View.VISIBLE);
        }
    }
}
