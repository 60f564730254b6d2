/*
 * Shows a pull-down course list loaded from MainService, plus a scrolling marquee of the latest
 * articles for the first user; when created it also checks the app version and uploads the push
 * device token. List requests go through onLoading, whose status argument (0 replace, 1 append)
 * decides whether entities is cleared and which pull-down completion callback runs. User info
 * fetched by initInfo fills the static infoList, which then drives initNews to fill articleInfo
 * and start the marquee. The loading dialog opened in onCreate is dismissed when a list request
 * finishes or fails.
 */
package com.belroto.xxcBox.MainActivity.Fragment;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.MainActivity.Adapter.CourseAdapter;
import com.belroto.xxcBox.MainActivity.CourseFuctionActivity;
import com.belroto.xxcBox.MainActivity.SelectDialog.FunctionDialog;
import com.belroto.xxcBox.Module.Entity.AppVersionInfoEntity;
import com.belroto.xxcBox.Module.Entity.ArticleInfoEntity;
import com.belroto.xxcBox.Module.Entity.Tongji_click_logsEntity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for the add button, adapter item clicks, pull-down refresh and
 * load-more, and list scroll events.
 */
public class CourseFragment extends ApplicationFragment implements View.OnClickListener, OnItemListener, ListViewPullDownView.OnPullDownListener, AbsListView.OnScrollListener {
    /**
     * Kept across onCreateView calls so the layout is inflated once and reused each time the
     * fragment view is recreated.
     */
    public View view;

    private ImageView mAddClass;
    /**
     * Backing list handed to CourseAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<UUIDInfoEntity> entities = new ArrayList<>();

    private List<Tongji_click_logsEntity> tongJiList = new ArrayList<>();

    /**
     * Offset sent to loadSchoolListData: 0 on refresh, or the number of rows already loaded on
     * load-more.
     */
    private int pages = 0;
    private int pageCount = 1000;
    private CourseAdapter adapter;
    private ImageView mSet;
    /**
     * Request code for the store intent; onActivityResult shows the update dialog again when that
     * activity returns.
     */
    private final static int SHOW_DIALOG = 110;
    private ListViewPullDownView pullDownView;
    private CustomListView listView;
    private ImageView showImage;
    private MessageDialog mDialog;

    /**
     * These five fields are copied from the first AppVersionInfoEntity returned and are read by
     * showDialogUpdate.
     */
    private String android_download_url;
    private String android_update_description;
    private String android_current_version_name;
    private String android_current_version_number;
    private Boolean android_force_update;
    private List<AppVersionInfoEntity> appList = new ArrayList<AppVersionInfoEntity>();
    /**
     * Installed version code, compared as a string with the server's version number.
     */
    private int versionCode;
    private String versionName;

    /**
     * Marquee lines rebuilt by marqueeStart on each call.
     */
    private List<String> info;

    /**
     * Value of the STATUS extra that makes onRefreshView reload the list.
     */
    public static final String mainRefresh = "mainRefresh";

    /**
     * Static, so every instance of this fragment reads and writes the same list.
     */
    public static List<UserInfoEntity> infoList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before the first list request and dismissed in onLoading's onFinish or onFailure.
        mDialog = new MessageDialog(getContext(), "正在加载...", true, false);
        mDialog.show();

        onRegisterViewReceiver();

        uploadDeviceToken();

        updateVersion();
    }

    /**
     * Refreshes only after the list has loaded once. The first load comes from initView.
     */
    public void update(){
        if (entities.size()>0){
            onRefresh();

            initInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the cached view.
        if (null == view) {
            view = inflater.inflate(R.layout.course_fragment, null);
        }
        // A view can have only one parent, so it is detached from the container it was left in
        // before being returned again.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // Runs on every onCreateView, rebinding listeners, creating a new adapter over the same
        // entities list and reloading from offset 0.
        initView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the guarded calls elsewhere, this always runs, so user info and the marquee load
        // on the first display.
        initInfo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same guard as update(): the first load is left to initView.
        if (entities.size()>0){
            onRefresh();

            initInfo();
        }
    }

    private void updateVersion() {
        String appType = "android";
        // request signature: md5 of the app type followed by the shared secret
        String md5 = Global.md5(appType + "-APP_SECRET_PLACEHOLDER");
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getAppVersionInfo(appType, md5, new APIResponse<List<AppVersionInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<AppVersionInfoEntity> object) {
                super.onSuccess(object);
                // Only index 0 of the response is used. Any string difference triggers the dialog:
                // a server number of "12" against an installed code of 11 gives "12" versus "11",
                // so the dialog shows, while "11" against 11 shows nothing.
                if (object != null && object.size() > 0) {
                    appList.addAll(object);

                    android_current_version_number = appList.get(0).getAndroid_current_version_number();
                    android_current_version_name = appList.get(0).getAndroid_current_version_name();
                    android_update_description = appList.get(0).getAndroid_update_description();
                    android_download_url = appList.get(0).getAndroid_download_url();
                    android_force_update = appList.get(0).getAndroid_force_update();

                    if (!android_current_version_number.equals(String.valueOf(versionCode))) {
                        showDialogUpdate();
                    }
                }
            }
        });

        // versionCode is filled after the request is sent; it is read only inside the callback.
        PackageInfo info = fetchApplication().getPackageVersionInfoPackName("com.belroto.xxcBox");
        versionCode = info.versionCode;
        versionName = info.versionName;
    }

    private void initInfo() {
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                if (object != null && object.size() > 0) {
                    // infoList is static and shared. It is replaced only when the server returns
                    // at least one user, which is what lets initNews read index 0.
                    infoList.clear();
                    infoList.addAll(object);

                    initNews();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled. When android_force_update is true, both buttons show it
     * again, so the user cannot get past it. When it is false, either button simply closes it.
     */
    protected void showDialogUpdate() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("最新版本:V" + android_current_version_name)
                .setMessage(android_update_description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Opens the store page; when that activity returns, onActivityResult shows
                        // the dialog again.
                        updateSoftware();

                        if (android_force_update) {
                            showDialogUpdate();
                        }
                    }
                })
                .setNegativeButton("忽略更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (android_force_update) {
                            showDialogUpdate();
                        }
                    }
                }).setCancelable(false).show();
    }

    /**
     * Opens the store listing with ACTION_VIEW and waits for a result under SHOW_DIALOG.
     */
    private void updateSoftware() {
        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.belroto.xxcBox" );
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivityForResult(it, SHOW_DIALOG);
    }

    private void uploadDeviceToken() {

        // Registration id issued by the push library for this device.
        String device_token = UmengRegistrar.getRegistrationId(getContext());

        Log.d("Umeng", device_token);

        // Uploads only when the token differs from the stored one. The new token is stored once
        // the server has taken it, so a failed upload is tried again on the next start.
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

    /**
     * Container around the marquee; initNews hides it when there are no articles.
     */
    private FrameLayout frameDelete;

    private void initView() {

        mAddClass = (ImageView) view.findViewById(R.id.addClass);
        frameDelete = (FrameLayout) view.findViewById(R.id.FrameDelete);

        mAddClass.setOnClickListener(this);

        showImage = (ImageView) view.findViewById(R.id.showImg);

        pullDownView = (ListViewPullDownView) view.findViewById(R.id.courseListView);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        // Transparent divider, no scrollbar and no overscroll glow; the scroll listener drives
        // showImage.
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);

        adapter = new CourseAdapter(getContext(), entities);
        adapter.setOnItemListener(this);
        listView.setAdapter(adapter);
        // Hides the footer, then starts the first load at offset 0 in replace mode.
        pullDownView.setHideFooter();
        pages = 0;
        onLoading(0);

        marqueeView= (MarqueeView) view.findViewById(R.id.marqueeView);

        // position indexes articleInfo directly, which works because marqueeStart builds its lines
        // in the same order.
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {

                Intent intent = new Intent(getContext(), WebViewActivityThis.class);
                intent.putExtra("TITLE", "校园广播");
                intent.putExtra("URL", articleInfo.get(position).getArticle_detail_url());
                intent.putExtra("context", articleInfo.get(position).getContent());
                intent.putExtra("TAG", "3");
                intent.putExtra("message_createdAt", articleInfo.get(position).getCreated_at());
                intent.putExtra("STATUS",false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets the offset and replaces the list, and also refetches user info, which in turn
        // refreshes the marquee.
        pages = 0;
        onLoading(0);

        initInfo();
    }

    @Override
    public void onMore() {
        // The offset becomes the count already loaded. For example, after one full page of 1000
        // rows the next request asks from offset 1000, and status 1 appends the results.
        pages = entities.size();
        onLoading(1);
    }

    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        // Reloads only the list; user info and the marquee are left as they are.
        if (mainRefresh.equals(intent.getStringExtra("STATUS"))) {
            pages = 0;
            onLoading(0);
        }
    }

    private void addEmptyView() {
        // The empty view is created and attached to the list's parent only once; afterwards
        // getEmptyView is non-null, which prevents duplicates.
        if (listView.getEmptyView() == null) {
            ActionActivity empty = new ActionActivity(getContext(), R.layout.course_main, null);
            View view = empty.getView();
            ((ViewGroup) listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addClass:
                addClick();
                break;
        }
    }

    private void addClick() {
        FunctionDialog mDialog = new FunctionDialog(getContext(), R.style.HoloLightNoTitleDialog);
        mDialog.show();
    }

    /**
     * Records a click for the given ids; the response replaces tongJiList only when it is
     * non-null.
     */
    public void tongJi(String uuid, String message_id, String article_id) {
        MainService service = new MainService((MyApplication) fetchApplication());
        service.tongJi(uuid, message_id, article_id, new APIResponse<List<Tongji_click_logsEntity>>(getContext()) {

            @Override
            public void onSuccess(List<Tongji_click_logsEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    tongJiList.clear();
                    tongJiList.addAll(object);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
            }
        });
    }

    private List<ArticleInfoEntity> articleInfo = new ArrayList<>();

    private void initNews() {
        MainService service = new MainService((MyApplication) fetchApplication());
        // Uses the first user's id. It is only reached from initInfo after infoList has been
        // filled.
        service.getLastImportantArticleListGroupByOrganization(infoList.get(0).getUser_id(), new APIResponse<List<ArticleInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<ArticleInfoEntity> object) {
                super.onSuccess(object);
                // A null response leaves the previous articles and the marquee untouched. An empty
                // list hides the container but still restarts the marquee.
                if (object != null) {
                    articleInfo.clear();
                    articleInfo.addAll(object);

                    if (articleInfo.size() == 0) {
                        frameDelete.setVisibility(View.GONE);
                    }else {
                        frameDelete.setVisibility(View.VISIBLE);
                    }

                    marqueeStart();
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    private MarqueeView marqueeView;

    private void marqueeStart() {
        if (null == articleInfo) {
            frameDelete.setVisibility(View.GONE);
            return;
        }

        // A new list is built on each call, so earlier lines are not carried over.
        info = new ArrayList<String>();

        for (int i = 0; i < articleInfo.size(); i++) {
            String title = articleInfo.get(i).getTitle();

            // Titles over 16 characters keep their first 16 plus "...". A 20-character title
            // becomes 16 + 3 = 19 characters before the prefix is added.
            if (title.length()>16){
                title= title.substring(0,16)+"...";
            }

            info.add("校园广播：" + title);
        }

        // Each line stays on screen for 4000 ms before flipping.
        marqueeView.setFlipInterval(4000);

        marqueeView.startWithList(info);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called when a pager shows or hides this page. It reloads only when the page becomes
        // visible and a first load has already filled entities.
        if (getUserVisibleHint()) {
            if (entities.size()>0){
                onRefresh();

                initInfo();
            }
        }
    }

    /**
     * status 0 is a refresh that replaces the rows; status 1 is a load-more that appends them. The
     * same value picks the pull-down completion call in onFinish.
     */
    private void onLoading(final int status) {
        MainService service = new MainService((MyApplication) fetchApplication());
        service.loadSchoolListData(pages, pageCount, new APIResponse<List<UUIDInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<UUIDInfoEntity> object) {
                super.onSuccess(object);
                // A null response changes nothing. An empty response with status 0 still clears
                // the list.
                if (object != null) {
                    if (status == 0) {
                        entities.clear();
                    }

                    entities.addAll(object);
                    adapter.notifyDataSetChanged();

                    // The no-data toast appears only when load-more returns nothing; an empty
                    // refresh falls through to the empty view instead.
                    if (object.size() == 0 && status == 1) {
                        ToastMessage.getInstance().showToast(getContext(), getString(R.string.noData));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Dismisses the loading dialog, ends whichever pull-down state matches status, and
                // attaches the empty view if no rows are loaded.
                mDialog.dismiss();
                if (status == 0) {
                    pullDownView.onRefreshComplete();
                } else {
                    pullDownView.onNotifyDidMore();
                }
                if (entities.size() == 0) {
                    addEmptyView();
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                // Also dismisses the dialog in case the request fails.
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Logs the click using only the course uuid, with empty message and article ids, then
        // opens the course screen with the selected entity as an extra.
        tongJi(entities.get(position).getUuid(), "", "");

        Intent intent = new Intent(getContext(), CourseFuctionActivity.class);
        intent.putExtra(Global.entity, entities.get(position));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The indicator image is hidden while the first row is at the top of the list and shown
        // once the list is scrolled past it.
        if (firstVisibleItem == 0) {
            showImage.setVisibility(View.GONE);
        } else {
            showImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the store under SHOW_DIALOG shows the update dialog again, whatever the
        // result code.
        switch (requestCode) {
            case SHOW_DIALOG:
                showDialogUpdate();
                break;
        }
    }
}
