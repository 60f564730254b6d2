/*
 * Builds a message screen: a pull-to-refresh list of private chat dialogs, topped by up to two
 * optional header rows that summarise campus broadcasts and system notifications. initInfo fetches
 * the user's info into infoList and, only on a non-empty result, chains into loadBroadCast, which
 * needs infoList.get(0). systemNews fetches the notification summary on its own, and onLoading
 * fetches dialogs into privateList, the same list instance the adapter displays. These requests
 * are reissued from onCreateView, onStart, setUserVisibleHint, update, pull-down and a broadcast
 * refresh. Header views are inflated once, cached in fields, updated in place on later responses,
 * and removed when the summary has no last title.
 */
package com.belroto.xxcBox.MainActivity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.MainActivity.ArticleInfoActivity;
import com.belroto.xxcBox.MainActivity.NotificationInfoActivity;
import com.belroto.xxcBox.Module.Entity.ArticleEntity;
import com.belroto.xxcBox.Module.Entity.ArticleSummaryEntity;
import com.belroto.xxcBox.Module.Entity.NotificationSummaryEntity;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.PrivateLatter.Adapter.MessageAdapter;
import com.belroto.xxcBox.PrivateLatter.WeixinChatDemoActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own pull-down listener (onRefresh, onMore) and scroll listener for the list set up
 * in initView. Each request builds a fresh MainService, and each success callback writes into the
 * shared list fields below.
 */
public class NewsFragment extends ApplicationFragment implements View.OnClickListener, ListViewPullDownView.OnPullDownListener, AbsListView.OnScrollListener {
    /**
     * Value of the "STATUS" intent extra that onRefreshView matches before it resets paging and
     * reloads dialogs.
     */
    public static final String mainRefresh = "mainRefresh";
    /**
     * Root inflated in onCreateView; initView finds every child view through it, so initView must
     * run after inflation.
     */
    public View view;
    private TextViewCustom headName;
    private ImageView chatImage;
    private ImageView systemImage;
    private TextViewCustom systemName;
    private TextViewCustom systemContent;
    private TextViewCustom chatName;
    private TextViewCustom systemTime;
    private TextViewCustom systemNum;
    private TextViewCustom messageNum;
    private TextViewCustom chatContent;
    private TextViewCustom chatTime;
    /**
     * Reassigned by whichever header is built last; each header attaches its click listener right
     * after its own lookup, so the field holds only the most recent group.
     */
    private LinearLayout mGroup;
    /**
     * 全部系统功能公告
     */
    private List<NotificationSummaryEntity> summaryList = new ArrayList<>();
    /**
     * 全部广播
     */
    private List<ArticleSummaryEntity> articleList = new ArrayList<>();
    /**
     * 全部私信聊天框
     */
    private List<SiXinDialogInfoEntity> privateList = new ArrayList<>();
    /**
     * 全部广播
     */
    private List<ArticleEntity> broadCastList = new ArrayList<>();
    /**
     * Owns the list; onRefreshComplete on it ends the pull-down indicator when a dialog request
     * finishes.
     */
    private ListViewPullDownView pullDownView;
    /**
     * Wraps privateList itself, so onLoading changes that list in place and then notifies instead
     * of replacing the reference.
     */
    private MessageAdapter adapter;
    /**
     * 页数
     */
    private int pages = 0;
    /**
     * 每页显示数量
     */
    private int pageCount = 15;
    /**
     * Hidden while the list's first row is at the top and shown otherwise (see onScroll).
     */
    private ImageView showImage;
    /**
     * Null means no broadcast header is attached; loadBroadCast uses this to choose between
     * inflating and updating in place.
     */
    private View headerView;
    /**
     * Same role as headerView, for the system notification header built in systemNews.
     */
    private View summaryHeaderView;
    private ImageView addClass;
    /**
     * The inner list of pullDownView; it stays null until initView runs, which is why systemNews
     * checks it before use.
     */
    private CustomListView listView;
    /**
     * 获得用户的基本信息
     */
    private List<UserInfoEntity> infoList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Acts only once dialogs have loaded. onRefresh itself calls initInfo and systemNews again, so
     * each of those two requests goes out twice per update.
     */
    public void update() {
        if (privateList.size() > 0) {
            initInfo();
            systemNews();
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host attaches the returned view itself.
        view = inflater.inflate(R.layout.news_fragment,
                null);
        // Must precede initInfo, because its response chain ends in loadBroadCast, which adds
        // headers to listView.
        initView();
        initInfo();

        return view;
    }

    /**
     * @description 获取全部广播 广播文章概要
     */
    private void loadBroadCast() {
        MainService service = new MainService((MyApplication) fetchApplication());
        // Precondition: infoList holds at least one entry. This method is only called after
        // initInfo has filled it from a non-empty response.
        service.getArticleSummary(infoList.get(0).getUser_id(), new APIResponse<List<ArticleSummaryEntity>>(getContext()) {
            @Override
            public void onSuccess(List<ArticleSummaryEntity> object) {
                // A null or empty response leaves articleList and any existing header unchanged.
                super.onSuccess(object);
                if (object != null && object.size() > 0) {
                    articleList.clear();
                    articleList.addAll(object);
                    Log.d("MyCode99", "全部MMMMD" + articleList.size());
                    // Only the first summary entry drives the header; a null last title means
                    // there is nothing to show, and the else branch removes the header.
                    if (articleList.get(0).getLast_title() != null) {
                        // The first usable response inflates and attaches the header once; later
                        // responses take the else branch and reuse the cached child views.
                        if (headerView == null) {
                            headerView = View.inflate(NewsFragment.this.getContext(), R.layout.news, null);
                            chatContent = (TextViewCustom) headerView.findViewById(R.id.chat_content);
                            chatName = (TextViewCustom) headerView.findViewById(R.id.chat_name);
                            chatTime = (TextViewCustom) headerView.findViewById(R.id.chat_time);
                            chatImage = (ImageView) headerView.findViewById(R.id.chat_image);
                            mGroup = (LinearLayout) headerView.findViewById(R.id.group);
                            messageNum = (TextViewCustom) headerView.findViewById(R.id.messageNum);
                            chatContent.setText(articleList.get(0).getLast_title());
                            chatName.setText("校园广播");
                            chatTime.setText(articleList.get(0).getLast_createdAt());
//                     未读数角标
                            if (articleList.get(0).getUnread_count() > 0) {
                                messageNum.setVisibility(View.VISIBLE);
                                if (articleList.get(0).getUnread_count() > 99) {
                                    messageNum.setText("99");
                                } else {
                                    messageNum.setText(articleList.get(0).getUnread_count() + "");
                                }
                            } else {
                                messageNum.setVisibility(View.GONE);
                            }
                            chatImage.setImageResource(R.drawable.icon_xiaoxi_guangbo_3x);
                            listView.addHeaderView(headerView, articleList, true);
                            // infoList.get(0) is read at click time, so the opened
                            // ArticleInfoActivity gets the latest user info from initInfo.
                            mGroup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NewsFragment.this.getContext(), ArticleInfoActivity.class);
                                    intent.putExtra(Global.entity, infoList.get(0));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Updates the existing views without adding the header again, so
                            // repeated refreshes do not stack headers.
                            chatContent.setText(articleList.get(0).getLast_title());
                            chatName.setText("校园广播");
                            chatTime.setText(articleList.get(0).getLast_createdAt());
                            chatImage.setImageResource(R.drawable.icon_xiaoxi_guangbo_3x);
//                     未读数角标
                            if (articleList.get(0).getUnread_count() > 0) {
                                messageNum.setVisibility(View.VISIBLE);
                                if (articleList.get(0).getUnread_count() > 99) {
                                    messageNum.setText("99");
                                } else {
                                    messageNum.setText(articleList.get(0).getUnread_count() + "");
                                }
                            } else {
                                messageNum.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Clearing the field lets a later response with a title inflate and attach
                        // a fresh header.
                        listView.removeHeaderView(headerView);
                        headerView = null;
                    }
                }

            }
        });

    }

    /**
     * @description 获取全部系统公告
     */
    private void systemNews() {
        MainService service = new MainService((MyApplication) fetchApplication());
        // The request does not depend on infoList, but the header's click handler still reads
        // infoList.get(0) when tapped.
        service.getNotificationSummary(new APIResponse<List<NotificationSummaryEntity>>(getContext()) {
            @Override
            public void onSuccess(List<NotificationSummaryEntity> object) {
                super.onSuccess(object);
                // A null or empty response keeps the previous summary and header as they are.
                if (object != null) {
                    if (object.size() > 0) {
                        summaryList.clear();
                        summaryList.addAll(object);
                        Log.d("MyCode88", "全部wes" + summaryList.size());
                        // Same first-entry rule as the broadcast header: a null last title removes
                        // the system header.
                        if (summaryList.get(0).getLast_title() != null) {
                            if (summaryHeaderView == null) {
                                summaryHeaderView = View.inflate(NewsFragment.this.getContext(), R.layout.system_news, null);
                                systemContent = (TextViewCustom) summaryHeaderView.findViewById(R.id.system_content);
                                systemName = (TextViewCustom) summaryHeaderView.findViewById(R.id.system_name);
                                systemTime = (TextViewCustom) summaryHeaderView.findViewById(R.id.system_time);
                                systemImage = (ImageView) summaryHeaderView.findViewById(R.id.system_image);
                                mGroup = (LinearLayout) summaryHeaderView.findViewById(R.id.group);
                                systemNum = (TextViewCustom) summaryHeaderView.findViewById(R.id.systemNum);
                                systemContent.setText(summaryList.get(0).getLast_title());
                                systemName.setText("系统消息");
                                systemTime.setText(summaryList.get(0).getLast_createdAt());
//                 未读数角标
                                if (summaryList.get(0).getUnread_count() > 0) {
                                    systemNum.setVisibility(View.VISIBLE);
                                    if (summaryList.get(0).getUnread_count() > 99) {
                                        systemNum.setText("99");
                                    } else {
                                        systemNum.setText(summaryList.get(0).getUnread_count() + "");
                                    }
                                } else {
                                    systemNum.setVisibility(View.GONE);
                                }
                                systemImage.setImageResource(R.drawable.icon_xiaoxi_xitongxiaoxi_2x);
                                // Attached only when summaryHeaderView was null, so one
                                // notification header exists at most.
                                listView.addHeaderView(summaryHeaderView, summaryList, true);
                                mGroup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewsFragment.this.getContext(), NotificationInfoActivity.class);
                                        intent.putExtra(Global.entity, infoList.get(0));
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // Refreshes the cached views in place for later responses.
                                systemContent.setText(summaryList.get(0).getLast_title());
                                systemName.setText("系统消息");
                                systemTime.setText(summaryList.get(0).getLast_createdAt());
                                systemImage.setImageResource(R.drawable.icon_xiaoxi_xitongxiaoxi_2x);
//                 未读数角标
                                if (summaryList.get(0).getUnread_count() > 0) {
                                    systemNum.setVisibility(View.VISIBLE);
                                    if (summaryList.get(0).getUnread_count() > 99) {
                                        systemNum.setText("99");
                                    } else {
                                        systemNum.setText(summaryList.get(0).getUnread_count() + "");
                                    }
                                } else {
                                    systemNum.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Nulling the field lets the next titled response rebuild the header
                            // from scratch.
                            listView.removeHeaderView(summaryHeaderView);
                            summaryHeaderView = null;
                        }

                    }
                }

            }
        });
        // This runs as soon as the request is issued, before any response arrives. It replaces the
        // transparent divider set in initView once the view exists, since a host can mark this
        // fragment visible before its view is created.
        if (listView != null) {
            listView.setDivider(null);
        }


    }

    /**
     * A non-empty result replaces infoList and then loads the broadcast summary. A null or empty
     * result skips the broadcast entirely, which keeps the precondition in loadBroadCast.
     */
    private void initInfo() {
        MainService service = new MainService((MyApplication) fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(getContext()) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    if (object.size() > 0) {
                        infoList.clear();
                        infoList.addAll(object);

                        // Chained here, and not called in parallel, because it reads
                        // infoList.get(0) for the user id.
                        loadBroadCast();
                    }
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Each time the fragment becomes visible, all three requests are reissued; onLoading uses
     * whatever the pages field holds at that moment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
//            可见状态
            Log.d("MyCode", "重新刷新界面2");
            initInfo();
            systemNews();
            onLoading();
        }


    }

    /**
     * User info reloads on every start, but notifications and dialogs reload only after an earlier
     * dialog load left privateList non-empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        initInfo();
        if (privateList.size() > 0) {
            Log.d("MyCode1111", "重新刷新界面wwww");
            systemNews();
            onLoading();
        }

    }

    /**
     * Wires the pull-down view, scroll listener and adapter; the adapter and the item-click
     * handler share privateList, so the click position indexes that list directly.
     */
    private void initView() {

        headName = (TextViewCustom) view.findViewById(R.id.headName);
        addClass = (ImageView) view.findViewById(R.id.addClass);
        headName.setText("消息");// 标题
        addClass.setVisibility(View.GONE);
        showImage = (ImageView) view.findViewById(R.id.showImg);
        pullDownView = (ListViewPullDownView) view.findViewById(R.id.courseListViewTE);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        // Transparent divider at first; systemNews later sets the divider to null whenever it runs
        // with the list present.
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(this);
        adapter = new MessageAdapter(getActivity(), getContext(), privateList);
        listView.setAdapter(adapter);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), WeixinChatDemoActivity.class);
                // The entity is passed under the "SiXinDialogInfo" key, which the chat screen
                // reads.
                intent.putExtra("SiXinDialogInfo", privateList.get(position));
                startActivity(intent);
            }
        });
        // Hides the footer after setup, so only the pull-down header refresh is offered.
        pullDownView.setHideFooter();

    }

    /**
     * Requests page `pages` with `pageCount` entries (15). Any non-null result replaces the whole
     * of privateList rather than appending, so an empty result clears the dialogs shown.
     */
    private void onLoading() {
        MainService service = new MainService((MyApplication) fetchApplication());

        service.getSiXinDialogList(pages, pageCount,
                new APIResponse<List<SiXinDialogInfoEntity>>(getContext()) {
                    @Override
                    public void onSuccess(List<SiXinDialogInfoEntity> object) {
                        super.onSuccess(object);
                        // A null response is logged as 0 entries.
                        Log.d("MessageTag_id", (object != null ? object.size() : 0) + "可以123");
                        if (object != null) {
                            privateList.clear();
                            privateList.addAll(object);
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
                        // Placed in onFinish and not onSuccess, so ending the refresh indicator
                        // does not depend on the response succeeding.
                        pullDownView.onRefreshComplete();
                    }
                });
        // Runs before the asynchronous response arrives, so it logs the size left by the previous
        // load.
        Log.d("MessageTag_id", privateList.size() + "可以123");
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Pull-down reloads user info (and through it the broadcast header), the notification header
     * and the dialog list.
     */
    @Override
    public void onRefresh() {
        initInfo();
        systemNews();
        onLoading();
    }

    /**
     * Loading more goes through onLoading, which replaces the dialog list with the page selected
     * by `pages`.
     */
    @Override
    public void onMore() {
        onLoading();
    }

    @Override
    public void onRefreshView(Intent intent) {
        super.onRefreshView(intent);
        // equals is called on the constant, so a missing "STATUS" extra simply fails the match.
        if (mainRefresh.equals(intent.getStringExtra("STATUS"))) {
            // Resets to the first page before reloading dialogs.
            pages = 0;
            onLoading();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem also counts header rows, so 0 means the topmost row, a header when one
        // is attached, is on screen.
        if (firstVisibleItem == 0) {
            showImage.setVisibility(View.GONE);
        } else {
            showImage.setVisibility(View.VISIBLE);
        }

    }
}
