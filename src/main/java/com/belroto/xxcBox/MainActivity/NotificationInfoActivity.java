/*
 * Shows a pull-to-refresh list of system notifications and opens a tapped one in a web view, or in
 * an offline screen when no network is active. onRefresh and onMore set the offset field pages and
 * then call onLoading. The service callback in onLoading replaces the list for a refresh (status
 * 0) or appends to it for a load-more (status 1), then tells the pull-down view which gesture
 * finished. The adapter holds the same notificationInfo list, so changes go into that list in
 * place and are followed by notifyDataSetChanged. onScroll hides or shows a floating image
 * depending on whether the list is at its top.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.Adapter.NotificationInfoAdapter;
import com.belroto.xxcBox.Module.Entity.NotificationInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationInfoActivity extends BaseTitleBarActivity implements View.OnClickListener,
        ListViewPullDownView.OnPullDownListener,AbsListView.OnScrollListener {

    //分页查询,起始偏移量
    private int pages = 0;
    //分页查询,每页显示条数
    private int pageCount = 9000;
    //做列表展示
    private List<NotificationInfoEntity> notificationInfo = new ArrayList<>();

    private NotificationInfoAdapter adapter;

    //系统消息列表
    private CustomListView listView;
    private ListViewPullDownView pullDownView;
    private ListView articleInfoListView;

    private boolean scrollFlag = false;//标记是否滑动
    private int lastVisibleItemPosition = 0;//标记上次滑动位置
    private ImageView showImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_notification_info);
        initUI();


    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("系统消息");
    }

    // status: 0 刷新, 1 加载更多
    private  void  onLoading(final int status){

        // The request uses whatever offset is in pages, so callers set pages first: onRefresh sets
        // 0 and onMore sets the current list size.
        MainService service = new MainService(fetchApplication());

        service.getNotificationInfoList(pages, pageCount, new APIResponse<List<NotificationInfoEntity>>(this) {
            @Override
            public void onSuccess(List<NotificationInfoEntity> object) {
                super.onSuccess(object);




                // A null result leaves the list as it is. A refresh clears the list first so the
                // reload replaces it: 20 shown and 20 returned stays 20, not 40.
                if(object != null){
                    if(status == 0){
                        notificationInfo.clear();
                    }
                    notificationInfo.addAll(object);
                    adapter.notifyDataSetChanged();
                    // An empty page on load-more means the offset is past the last item, so the
                    // no-data toast appears; an empty refresh just leaves an empty list.
                    if(object.size() == 0 && status == 1){
                        ToastMessage.getInstance().showToast(NotificationInfoActivity.this,
                                getString(R.string.noData));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Ends the pull-down state that matches the gesture that started this load: the
                // refresh header for status 0 and the load-more footer for status 1.
                if(status == 0){
                    pullDownView.onRefreshComplete();
                }
                else {
                    pullDownView.onNotifyDidMore();
                }
            }
        });
    }

    private  void initUI(){
        showImage = $.findViewById(R.id.showImg);

        //系统消息列表
        pullDownView = $.findViewById(R.id.notificationListView);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除拖动边缘的圈圈阴影效果
        listView.setOnScrollListener(this);


        adapter = new NotificationInfoAdapter(this, notificationInfo);
        listView.setAdapter(adapter);


        //接口回调
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Connectivity is checked when the row is tapped, not when the list loads, so a
                // list loaded while online still goes to the offline screen once the connection
                // drops.
                boolean isNetValid = isNetworkConnected(NotificationInfoActivity.this);

                if (isNetValid) {
                    // Both branches pass the same title, detail URL, content, TAG "3" and STATUS
                    // false; only this online branch also passes message_createdAt.
                    Intent intent = new Intent(NotificationInfoActivity.this, WebViewActivityThis.class);
                    //跳转网页的源码需要的参数
                    intent.putExtra("TITLE", "系统消息");
                    intent.putExtra("URL", notificationInfo.get(position).getNotification_detail_url());
                    intent.putExtra("context", notificationInfo.get(position).getContent());
                    intent.putExtra("TAG", "3");
                    intent.putExtra("message_createdAt", notificationInfo.get(position).getCreated_at());
                    intent.putExtra("STATUS", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NotificationInfoActivity.this, NoInternetActivity.class);
                    //跳转网页的源码需要的参数
                    intent.putExtra("TITLE", "系统消息");
                    intent.putExtra("URL", notificationInfo.get(position).getNotification_detail_url());
                    intent.putExtra("context", notificationInfo.get(position).getContent());
                    intent.putExtra("TAG", "3");
                    intent.putExtra("STATUS", false);
                    startActivity(intent);
                }

            }
        });

        pullDownView.setHideFooter();
        pullDownView.onMoreClick();
    }

    //判断网络是否连接
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise the active
        // network's isAvailable gives the result.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from offset 0 with status 0 when returning to this screen, so the list is
        // replaced rather than appended.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pages = 0;
        onLoading(0);
    }

    @Override
    public void onMore() {
        // The offset is the number of items already shown: with 20 loaded, the next request starts
        // at 20 and its results are appended.
        pages = notificationInfo.size();
        onLoading(1);
    }

    /**
     * 滑动时动态隐藏和显示浮动图层
     */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // First visible index 0 means the list is at its start, where the floating image is
        // hidden; once the list scrolls past the first row the image is shown.
        if (firstVisibleItem == 0) {
            showImage.setVisibility(View.GONE);
        } else {
            //调取设置显示图层
            showImage.setVisibility(View.VISIBLE);
        }
    }
}
