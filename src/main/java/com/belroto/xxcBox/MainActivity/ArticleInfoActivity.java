/*
 * Shows a pull-to-refresh list of article entries fetched from MainService for the user passed in
 * the launching intent. A tapped entry opens in a web view screen, or in NoInternetActivity when
 * no active network is available. initTitleBar stores the user entity that onLoading sends with
 * each request. Pull-down refresh and load-more callbacks both go through onLoading, which either
 * replaces or appends to the shared articleInfo list behind the adapter, then closes the matching
 * loading state of the view.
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

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.Adapter.ArticleInfoAdapter;
import com.belroto.xxcBox.Module.Entity.ArticleInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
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

public class ArticleInfoActivity extends BaseTitleBarActivity implements View.OnClickListener, ListViewPullDownView.OnPullDownListener, AbsListView.OnScrollListener {

    private CustomListView listView;
    private ListViewPullDownView pullDownView;
    private ArticleInfoAdapter adapter;
    private UserInfoEntity userInfoEntity;
    /**
     * This is the start offset sent to the service, not a page index. onRefresh resets it to 0,
     * and onMore sets it to the number of entries already held, so with 20 loaded the next request
     * starts at 20.
     */
    private int pages = 0;
    /**
     * Passed unchanged as the count argument of every articleInfo request.
     */
    private int pageCount = 99999;

    /**
     * The same list instance is handed to the adapter, so onLoading changes it in place and then
     * calls notifyDataSetChanged instead of building a new list.
     */
    private List<ArticleInfoEntity> articleInfo = new ArrayList<>();
    private ImageView showImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_article_info);
        initUI();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This reloads in replace mode from offset 0 whenever the activity comes back to the
        // foreground.
        onRefresh();
    }

    private void initUI() {

        showImage = $.findViewById(R.id.showImg);

        pullDownView = $.findViewById(R.id.articleListView);
        pullDownView.setOnPullDownListener(this);

        listView = pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);

        adapter = new ArticleInfoAdapter(this, articleInfo);
        listView.setAdapter(adapter);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Both branches pass the same title, URL, content, TAG and STATUS extras; only the
                // connected branch also adds the creation time.
                if (isNetworkConnected(ArticleInfoActivity.this)) {
                    Intent intent = new Intent(ArticleInfoActivity.this, WebViewActivityThis.class);
                    intent.putExtra("TITLE", "校园广播");
                    // position indexes articleInfo directly, which matches the rows because the
                    // adapter was built over this same list.
                    intent.putExtra("URL", articleInfo.get(position).getArticle_detail_url());
                    intent.putExtra("context", articleInfo.get(position).getContent());
                    intent.putExtra("TAG", "3");
                    intent.putExtra("message_createdAt", articleInfo.get(position).getCreated_at());
                    intent.putExtra("STATUS", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ArticleInfoActivity.this, NoInternetActivity.class);
                    intent.putExtra("TITLE", "校园广播");
                    intent.putExtra("URL", articleInfo.get(position).getArticle_detail_url());
                    intent.putExtra("context", articleInfo.get(position).getContent());
                    intent.putExtra("TAG", "3");
                    intent.putExtra("STATUS", false);
                    startActivity(intent);
                }
            }
        });
        pullDownView.setHideFooter();
        pullDownView.onMoreClick();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);

        // onLoading dereferences this for the user id, so no load may start before this has run.
        userInfoEntity = (UserInfoEntity) getIntent().getSerializableExtra(Global.entity);

        titleBar.setTitleText("校园广播");
    }

    /**
     * status 0 means refresh: existing entries are cleared before the response is added, and the
     * view is told the refresh finished. status 1 means load more: entries are appended, an empty
     * response shows the no-data toast, and the view is told loading more is done.
     */
    private void onLoading(final int status) {
        MainService service = new MainService(fetchApplication());
        service.articleInfo(userInfoEntity.getUser_id(), pages, pageCount, new APIResponse<List<ArticleInfoEntity>>(this) {
            @Override
            public void onSuccess(List<ArticleInfoEntity> object) {
                super.onSuccess(object);
                // A null response leaves both the list and the adapter untouched.
                if (object != null) {
                    if (status == 0)
                        articleInfo.clear();
                    articleInfo.addAll(object);

                    adapter.notifyDataSetChanged();
                    // An empty refresh just empties the list without a toast; the toast appears
                    // only when a load-more returns nothing.
                    if (object.size() == 0 && status == 1) {
                        ToastMessage.getInstance().showToast(ArticleInfoActivity.this, getString(R.string.noData));
                    }
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The same status that chose replace or append also picks which loading state of
                // pullDownView is closed.
                if (status == 0)
                    pullDownView.onRefreshComplete();
                else
                    pullDownView.onNotifyDidMore();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        pages = 0;
        onLoading(0);
    }

    @Override
    public void onMore() {
        // Uses the current entry count as the next offset; e.g. after two loads of 10 entries it
        // requests from 20.
        pages = articleInfo.size();
        onLoading(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // showImage is hidden while the first row is the top visible one and is shown once the
        // list scrolls past it; e.g. firstVisibleItem 3 makes it visible.
        if (firstVisibleItem == 0)
            showImage.setVisibility(View.GONE);
        else
            showImage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the active network's availability flag.
     */
    public boolean isNetworkConnected(Context context) {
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

}
