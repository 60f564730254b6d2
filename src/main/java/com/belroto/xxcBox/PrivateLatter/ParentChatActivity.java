/*
 * Shows a paged list of private-message dialogs and reloads it when the user pulls down, pulls up,
 * returns to the screen or receives a refresh broadcast. onRefresh, onMore, onRestart and
 * onRefreshView all go through onLoading. onLoading asks MainService for a slice of dialogs and
 * either replaces or extends privateList. MessageAdapter shows that same list, so every change
 * ends in notifyDataSetChanged. Tapping a row opens WeixinChatDemoActivity with that row's dialog
 * entity. A flag in SharedPreferences holds back the no-data toast until one load has returned a
 * list.
 */
package com.belroto.xxcBox.PrivateLatter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.PrivateLatter.Adapter.MessageAdapter;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

public class ParentChatActivity extends BaseTitleBarActivity implements View.OnClickListener, ListViewPullDownView.OnPullDownListener, AbsListView.OnScrollListener {
    private ImageView showImage;
    /**
     * privateList is shared by reference with MessageAdapter and the click listener, so rows
     * change only by mutating this list and then notifying the adapter, never by assigning a new
     * list.
     */
    private List<SiXinDialogInfoEntity> privateList =new ArrayList<>();
    private MessageAdapter adapter;
    private CustomListView listView;
    private ListViewPullDownView pullDownView;
    public static final String mainRefresh = "mainRefresh";
    private SiXinDialogInfoEntity siXinDialogInfoEntity;
    /**
     * pages is sent as the first argument of getSiXinDialogList. onRefresh and onRefreshView reset
     * it to 0, while onMore sets it to the number of rows already held, so it works as a row
     * offset rather than a page number.
     */
    private int pages=0;
    /**
     * Each request asks for up to 15 dialogs; with 15 rows already held, onMore sends pages 15 and
     * pageCount 15.
     */
    private int pageCount = 15;
    /**
     * Backed by the private preferences file "loadMore". Its "loadMore" key stays empty until a
     * load returns a non-null list, and onCreate clears it each time the screen is created.
     */
    private SharedPreferences loadMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_parent_chat);
        siXinDialogInfoEntity= (SiXinDialogInfoEntity) getIntent().getSerializableExtra("siXinInfo");//第一次新建私信接收
        initUi();
        // loadMore is only assigned inside onLoading, so this line relies on initUi having
        // reached onLoading. Clearing the flag means the next successful load sets it without
        // showing the no-data toast.
        loadMore.edit().clear().commit();
    }
    private void initUi(){
        showImage= $.findViewById(R.id.showImg);
        pullDownView= $.findViewById(R.id.parentchatListView);
        pullDownView.setOnPullDownListener(this);
        listView= pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);
        adapter=new MessageAdapter(ParentChatActivity.this,ParentChatActivity.this,privateList);
        listView.setAdapter(adapter);
        // The position reported by the adapter indexes privateList directly, so it must match the
        // order in which the adapter shows rows.
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(ParentChatActivity.this, WeixinChatDemoActivity.class);
                intent.putExtra("SiXinDialogInfo", privateList.get(position));
                startActivity(intent);
            }
        });
        pullDownView.setHideFooter();
        pullDownView.onMoreClick();

    }
    //数据加载，下拉刷新和加载更多
    private void onLoading(final int status) {
        // The preferences are fetched again on every load, so the field is set before the callback
        // reads it.
        loadMore =getSharedPreferences("loadMore",MODE_PRIVATE);
        MainService service = new MainService(fetchApplication());
        // status is captured by the callback: 0 means refresh and 1 means load more, and both
        // onSuccess and onFinish branch on it.
        service.getSiXinDialogList(pages, pageCount, new APIResponse<List<SiXinDialogInfoEntity>>(ParentChatActivity.this) {
            @Override
            public void onSuccess(List<SiXinDialogInfoEntity> object) {
                super.onSuccess(object);
                Log.d("MessageTag_id", (object != null ? object.size() : 0) + "可以123");
                if (object != null) {

                    // A refresh (status 0) replaces the list; a load-more result is appended to
                    // the earlier rows.
                    if (status == 0)
                        privateList.clear();
                    privateList.addAll(object);
                    adapter.notifyDataSetChanged();
                    // The toast appears only for an empty load-more (status 1) after an earlier
                    // successful load has set the flag.
                    if(loadMore.getString("loadMore", "").equals("loadMore")&&status==1&&object.size()==0)
                    ToastMessage.getInstance().showToast(ParentChatActivity.this, getString(R.string.noData));
                    // The flag is set after any non-null result, empty ones included, so from then
                    // on an empty load-more shows the toast.
                    loadMore.edit().putString("loadMore", "loadMore").commit();
                }
            }
            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("MessageTag_id", "可以678"); {
                    // onFinish closes the indicator that matches the request: the pull-down
                    // refresh for status 0, the load-more footer otherwise.
                    if (status ==0) {
                        pullDownView.onRefreshComplete();
                    } else {
                        pullDownView.onNotifyDidMore();
                    }
                }
            }
        });
        Log.d("MessageTag_id", privateList.size() + "可以123");
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("私信");
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen replaces the rows with a fresh first slice from offset 0.
        onRefresh();
        Log.d("MessageTag_id", "可以22316");
    }
    @Override
    public void onRefresh() {
        pages=0;
        onLoading(0);
    }
    @Override
    public void onMore() {
        pages=privateList.size();
        onLoading(1);
    }
    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        // Only intents whose STATUS extra equals mainRefresh trigger a reload; calling equals on
        // the constant means a missing extra just compares false.
        if (mainRefresh.equals(intent.getStringExtra("STATUS"))) {
            Log.d("MessageTag_id", "可以fff");
            pages=0;
            onLoading(0);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // showImage is hidden while the first row is the top visible item and shown once the list
        // has scrolled past it.
        if (firstVisibleItem == 0) {
            showImage.setVisibility(View.GONE);
        } else {
            showImage.setVisibility(View.VISIBLE);}
    }
}
