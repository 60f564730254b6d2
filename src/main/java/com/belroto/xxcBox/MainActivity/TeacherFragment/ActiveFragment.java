/*
 * Shows the teacher's classes whose status is active in a pull-to-refresh list. When the host
 * activity is created, it also checks the server for a newer app version and uploads the push
 * registration id. Every load goes through onLoading: pull-down, load-more, resume, becoming
 * visible and a refresh intent all end there. onLoading asks MainService for the whole active list
 * and replaces classTable, the list ClassAdapter reads. initView must run in onCreateView before
 * any load, because the callbacks use pullDownView, listView and adapter. Tapping a row opens
 * ClassManagerActivity with the entity and a display label for its status.
 */
package com.belroto.xxcBox.MainActivity.TeacherFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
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
import com.belroto.xxcBox.Module.Entity.AppVersionInfoEntity;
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

public class ActiveFragment extends ApplicationFragment implements View.OnClickListener,ListViewPullDownView.OnPullDownListener,AbsListView.OnScrollListener
{
    /**
     * Value of the STATUS extra that onRefreshView treats as a request to reload the list.
     */
    public static final String mainRefresh = "mainRefresh";

    private ListViewPullDownView pullDownView;
    private CustomListView listView;
    private ClassAdapter adapter;
    public View view;

    private int currentCode;
    /**
     * Installed package's version code, filled at the end of updateVersion and compared as text
     * with the server's version number.
     */
    private int versionCode;
    private String versionName;
    /**
     * Fields of the first version entry from the server: the name and description fill the update
     * dialog, and the force flag decides whether the dialog can be passed.
     */
    private String android_current_version_number,android_current_version_name,android_update_description,android_download_url;
    private Boolean android_force_update;
    private List<AppVersionInfoEntity> appList = new ArrayList<AppVersionInfoEntity>();

    /**
     * Backing list shared with ClassAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<ClassInfoEntity> classTable = new ArrayList<ClassInfoEntity>();
    private int pages = 0,pageCount = 15;

    private String classStatus;
    private ImageView showImage;

    public ActiveFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onRegisterViewReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Both network calls run only when the host activity is created, not on each resume.
        updateVersion();
        uploadDeviceToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated without a parent, so the container's layout params are not applied to the XML
        // root.
        view = inflater.inflate(R.layout.active_fragment, null);
        initView();
        return view;
    }

    private void initView()
    {
        showImage = (ImageView)view.findViewById(R.id.showImg);
        pullDownView = (ListViewPullDownView) view.findViewById(R.id.courseListViewTE);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        // A transparent divider drawable hides the lines between rows; the scroll bar and
        // over-scroll effect are also turned off.
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The fragment is its own scroll listener so that onScroll can toggle showImage.
        listView.setOnScrollListener(this);
        adapter = new ClassAdapter(getContext(),classTable);
        listView.setAdapter(adapter);
        // position indexes classTable directly, so it must match the adapter's row order.
        adapter.setOnItemListener(new OnItemListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Maps the four known status codes to display labels; any other code leaves
                // classStatus at the label from the previous tap, or null on the first tap.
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
                // The entity is passed as a Serializable extra, so ClassInfoEntity must implement it.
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

        // A new MainService is built for each load, and the request always asks for the "active"
        // status whatever status is, so load-more fetches the same full list as a refresh.
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getClassInfo("active", new APIResponse<List<ClassInfoEntity>>(getContext())
        {
            @Override
            public void onSuccess(List<ClassInfoEntity> object)
            {
                super.onSuccess(object);
                Log.d("Teacher",(object != null ? object.size() : 0)+"老师vv");
                if (object != null) {
                    // A null result leaves the current rows untouched; a non-null one, even an
                    // empty one, replaces them all.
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
                // Ends whichever indicator the caller started: 0 closes the pull-down header, and
                // any other value closes the load-more state.
                if (status==0) {
                    pullDownView.onRefreshComplete();
                }else {
                    pullDownView.onNotifyDidMore();
                }
                // An empty list after a load installs the placeholder; it stays attached, and
                // ListView shows or hides it as the adapter's count changes.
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
        // Only intents whose STATUS extra equals mainRefresh trigger a reload; equals is called on
        // the constant, so a missing extra is simply ignored.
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
        // Refreshes on resume only when rows are already shown; the first load comes from
        // setUserVisibleHint, a refresh intent or a pull-down.
        if (classTable.size()>0) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads every time the fragment becomes the visible page, for example when a pager
        // swipes back to it.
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
        // The check keeps the placeholder from being added to the list's parent more than once
        // across repeated empty loads.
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
        // The registration id is compared with the value saved under Global.deviceToken, and the
        // upload happens only when they differ, e.g. on first run or after the id changes.
        String device_token= UmengRegistrar.getRegistrationId(getContext());
        // The token is stored once the server has taken it, so a failed upload is tried again at
        // the next start.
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
        // showImage is hidden while the first row is at the top and shown as soon as the list
        // scrolls past it.
        if (firstVisibleItem==0)
        {
            showImage.setVisibility(View.GONE);
        }else
        {
            showImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateVersion() {

        // The request is signed with an MD5 of the platform name, a hyphen and a fixed secret
        // string.
        String ast = "android";
        String sign = Global.md5(ast+"-"+"YOUR_APP_SECRET");

        MainService service = new MainService((MyApplication) fetchApplication());
        service.getAppVersionInfo(ast,sign,new APIResponse<List<AppVersionInfoEntity>>(getContext())
        {
            @Override
            public void onSuccess(List<AppVersionInfoEntity> object)
            {
                super.onSuccess(object);
                Log.d("MessageTag_id","可以1");
                // Only the first entry of appList is read; a null or empty response leaves the
                // dialog unshown.
                if (object!=null && object.size()>0) {
                    appList.addAll(object);
                    android_current_version_number = appList.get(0).getAndroid_current_version_number();
                    android_current_version_name = appList.get(0).getAndroid_current_version_name();
                    android_update_description = appList.get(0).getAndroid_update_description();
                    android_download_url = appList.get(0).getAndroid_download_url();
                    android_force_update = appList.get(0).getAndroid_force_update();
                    Log.d("MessageTag_id","可以2");
                    // Compared as text, so a server value of "12" against versionCode 12 gives
                    // "12".equals("12") and no dialog, while "13" shows it; any difference, higher
                    // or lower, shows it.
                    if (!android_current_version_number.equals(String.valueOf(versionCode))) {
                        showDialogUpdate();
                    }
                }
            }
        });
        // Reads the installed version of this package; the comparison in onSuccess depends on
        // versionCode holding this value.
        PackageInfo infoPackName = fetchApplication().getPackageVersionInfoPackName("com.belroto.xxcBox");
        versionCode = infoPackName.versionCode;
        versionName = infoPackName.versionName;
    }

    /**
     * setCancelable(false) blocks back and outside taps. When android_force_update is true, either
     * button closes the dialog and at once builds a new one, so the user cannot get past it; when
     * false, both buttons just close it.
     */
    protected void showDialogUpdate() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(),AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle("最新版本:V" + android_current_version_name)
                .setMessage(android_update_description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateSoftware();
                        if (android_force_update) {
                            showDialogUpdate();
                        }
                    }
                })
                .setNegativeButton("忽略更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (android_force_update) {
                            showDialogUpdate();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Hands a fixed web page for this package to whatever app handles ACTION_VIEW; nothing is
     * downloaded or installed by this code.
     */
    private void updateSoftware() {
        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.belroto.xxcBox");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
}
