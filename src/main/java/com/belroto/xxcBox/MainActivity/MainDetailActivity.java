/*
 * Shows a paged list of messages for the entity passed in the launching intent, filters it by a
 * message tag picked from a popup, and sends taps on a message either to a web view screen or to
 * NoInternetActivity. onCreate shows a loading dialog and clears the shared entities list.
 * initData then requests the tag list, and initView wires the views and the adapter. Every list
 * load goes through onLoadDataER, which pages by row offset: onRefresh and a tag choice restart at
 * 0 and replace the rows, while onMore continues from the current row count and appends. The
 * fields key and values hold the chosen tag's name and id, and later refreshes, the popup position
 * and the popup's pressed row all reuse them.
 */
package com.belroto.xxcBox.MainActivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.Adapter.DetailAdapter;
import com.belroto.xxcBox.Module.Entity.MessageInfoEntity;
import com.belroto.xxcBox.Module.Entity.Message_tagEntity;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.PrivateLatter.ParentChatActivity;
import com.belroto.xxcBox.PrivateLatter.WeixinChatDemoActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-down listener through onRefresh and onMore, as the adapter's scroll
 * listener, and as the click listener for the back button and the teacher logo.
 */
public class MainDetailActivity extends BaseActivity implements
        View.OnClickListener, ListViewPullDownView.OnPullDownListener, AbsListView.OnScrollListener
{
    private ImageView mDetailBack;
    private TextViewCustom mTeacherName;
    private TextViewCustom mClassName;
    private TextViewCustom mStudentName;
    private ImageView mTeacherLogo;
    private ImageView showImage;


    private SharedPreferences parent;
    /**
     * Static, so every instance of this activity shares one list; the adapter and the item click
     * handler both index into it by position.
     */
    public static List<MessageInfoEntity> entities = new ArrayList<MessageInfoEntity>();
    private DetailAdapter adapter;

    private Intent intent;
    private UUIDInfoEntity uuidInfoEntity;
    private ListViewPullDownView pullDownView;
    private CustomListView listView;
    private View emptyView;
    private TextViewCustom messageSpot;
    private MessageDialog mDialog;
    private TextView groupItem;//标签


    private PopupWindow pwMyPopWindow;// 弹出窗体
    private ListView lvPopupList;// 弹出框中的listView
    private List<Map<String, String>> mapList;// 填充弹出菜单的列表
    private View layout;
    private int xPos;

    /**
     * Tags received by initData; showWindow reads this list each time the popup opens, so tags
     * that arrive after the first opening appear on the next one.
     */
    List<Message_tagEntity> listTag = new ArrayList<Message_tagEntity>();
    /**
     * Name of every tag chosen from the popup, appended on each choice with duplicates kept;
     * MyAdapter compares the current label against it.
     */
    List<String> presslist = new ArrayList<String>();
    /**
     * User records appended on every onLoadDataER call; hasTalked takes the user id from the first
     * entry.
     */
    List<UserInfoEntity> infoList = new ArrayList<UserInfoEntity>();
    /**
     * Dialog records appended on each successful hasTalked call; only the first entry is passed
     * on.
     */
    List<SiXinDialogInfoEntity> siXinInfo = new ArrayList<SiXinDialogInfoEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_detail_layout);
        // The dialog stays up until a load reaches onFinish or onFailure, or until back is
        // pressed.
        mDialog = new MessageDialog(this, "正在加载，请稍后", true, false);
        mDialog.show();
        try
        {
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        parent = getSharedPreferences("parent",MODE_PRIVATE);
        parent.edit().putInt("parent", 5).commit();
        // The launching intent must carry this extra under Global.entity, because initData, every
        // load and hasTalked read its organization id, uuid and teacher fields.
        uuidInfoEntity = (UUIDInfoEntity) getIntent().getSerializableExtra(
                Global.entity);
        // Removes rows left in the static list by an earlier instance, so a new screen starts
        // empty.
        entities.clear();

        // initData only starts an asynchronous request, so listTag may still be empty when
        // initView runs.
        initData();
        initView();
    }

    private void initData()
    {
        String organization_id = uuidInfoEntity.getOrganization_id();
        Log.d("organization_id",organization_id);
        MainService mainService = new MainService(fetchApplication());
        // On success the returned tags are appended to listTag; a null or empty response leaves it
        // unchanged, and the popup then offers only the all entry.
        mainService.getMessageTag(organization_id, new APIResponse<List<Message_tagEntity>>(this)
        {

            @Override
            public void onSuccess(List<Message_tagEntity> object)
            {
                super.onSuccess(object);
                Log.d("MessageTag_id","可以1");
                if (object != null && object.size() > 0)
                {

                    for(int i=0;i<object.size();i++)
                    {
                        Log.d("MessageTag_id",object.get(i).getMessageTag_id());
                    }

                    listTag.addAll(object);
                    Log.d("MessageTag_id","可以2");

                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView()
    {
        mDetailBack = $.findViewById(R.id.detailBack);
        mDetailBack.setOnClickListener(this);
        mStudentName = $.findViewById(R.id.studentName);
        mStudentName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // showWindow builds a fresh popup each time; the offset below depends on the
                // length of key, the name of the tag chosen last, which is "" before any choice.
                showWindow(v);
                WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // For a 1080-pixel-wide display, with integer division: 4 characters give
                // 1080/14+7 = 84, 5 give 108, 6 give 67, 3 give 83, more than 6 give 67-78 = -11,
                // and 0 to 2 characters give 1080/8-3 = 132.
                if(key.length()==4)
                {
                    xPos = m.getDefaultDisplay().getWidth() / 14+7;
                }else if(key.length()==5)
                {
                    xPos = m.getDefaultDisplay().getWidth() / 10;
                }else if(key.length()==6)
                {
                    xPos = m.getDefaultDisplay().getWidth() / 16;
                }else if(key.length()==3)
                {
                    xPos = m.getDefaultDisplay().getWidth() / 13;
                }else if(key.length()>6)
                {
                    xPos = m.getDefaultDisplay().getWidth() / 16-78;
                }
                else
                {
                    xPos = m.getDefaultDisplay().getWidth() / 8-3;
                }
                // The negated xPos moves the popup left of the label by that many pixels; a
                // negative xPos such as -11 moves it right instead.
                pwMyPopWindow.showAsDropDown(v,-xPos,0);


            }
        });
        messageSpot = $.findViewById(R.id.messageSpot);
        mTeacherLogo = $.findViewById(R.id.teaLogo);
        mTeacherLogo.setVisibility(View.INVISIBLE);
        mTeacherLogo.setOnClickListener(this);
        // 处理头像
        NativeImageLoader.getInstance().getBitmapFromMemCache(
                BaseGlobal.fetchUrlDownName(uuidInfoEntity.getTeacher_avatar()));

        showImage = $.findViewById(R.id.showImg);
        pullDownView = $.findViewById(R.id.detailListView);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        // Must run after listView is assigned, because the empty view is added to the list's
        // parent.
        addEmptyView();
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(
                R.dimen.divider));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // The adapter holds the same static entities list, so after a load changes the list only
        // notifyDataSetChanged is needed.
        adapter = new DetailAdapter(this, entities, listView);
        adapter.setOnItemListener(new OnItemListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                adapter.notifyDataSetChanged();
                Log.d("MyClick","来了");
                // With a network the message opens in WebViewActivityThis; without one,
                // NoInternetActivity receives the same extras and forwards them once a retry finds
                // a connection.
                boolean networkflag = isNetworkConnected(MainDetailActivity.this);
                if(networkflag)
                {
                    intent = new Intent(MainDetailActivity.this, WebViewActivityThis.class);
                    intent.putExtra("TITLE", "消息详情");
                    intent.putExtra("URL", entities.get(position).getMessage_detail_url());
                    intent.putExtra("message_id", entities.get(position).getMessage_id());
                    intent.putExtra("context", entities.get(position).getMessage_content());
                    intent.putExtra("TAG",entities.get(position).getMessageTag_share());
                    intent.putExtra("TAGNAME",entities.get(position).getTag());
                    // Only rows whose tag equals "message" add the share title, text, image and
                    // link, plus STATUS false.
                    if( entities.get(position).getTag().equals("message") ){
                        intent.putExtra("STITLE", entities.get(position).getMessage_share_info().getShare_title());
                        intent.putExtra("STEXT", entities.get(position).getMessage_share_info().getShare_text());
                        intent.putExtra("IMAGEURL", entities.get(position).getMessage_share_info().getShare_image_url());
                        intent.putExtra("SURL", entities.get(position).getMessage_share_info().getShare_url());
                        intent.putExtra("STATUS",false);
                    }
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(MainDetailActivity.this, NoInternetActivity.class);
                    intent.putExtra("TITLE", "消息详情");
                    intent.putExtra("URL", entities.get(position).getMessage_detail_url());
                    intent.putExtra("message_id", entities.get(position).getMessage_id());
                    intent.putExtra("context", entities.get(position).getMessage_content());
                    intent.putExtra("TAG",entities.get(position).getMessageTag_share());
                    intent.putExtra("TAGNAME",entities.get(position).getTag());
                    if( entities.get(position).getTag().equals("message") ){
                        intent.putExtra("STITLE", entities.get(position).getMessage_share_info().getShare_title());
                        intent.putExtra("STEXT", entities.get(position).getMessage_share_info().getShare_text());
                        intent.putExtra("IMAGEURL", entities.get(position).getMessage_share_info().getShare_image_url());
                        intent.putExtra("SURL", entities.get(position).getMessage_share_info().getShare_url());
                        intent.putExtra("STATUS",false);
                    }
                    startActivity(intent);
                }
            }
        });


        // Scroll events from the list reach onScroll, which toggles showImage.
        adapter.setScrollListener(this);
        listView.setAdapter(adapter);
        pullDownView.setHideFooter();
        pullDownView.onMoreClick();

    }

    //判断网络是否可用
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise it returns
        // whether the active network is available.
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
    public void onBackPressed()
    {
        // Closes the loading dialog in case back is pressed before a load has finished.
        mDialog.dismiss();
        super.onBackPressed();

    }

    private void showWindow(View parent)
    {

        // A new layout, window and menu list are built on every call, so the popup always reflects
        // the current contents of listTag.
        layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_list, null);
        lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_listTT);

        //创建窗体
        pwMyPopWindow = new PopupWindow(layout);
        pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        pwMyPopWindow.setFocusable(true);
        mapList = new ArrayList<Map<String, String>>();
        // Each menu entry is a one-pair Hashtable from tag name to tag id; the first entry maps
        // the all label to an empty id, which then becomes values and is sent as the tag id.
        Map<String, String> map =new Hashtable<String, String>();
        //新增全部按钮
        map.put("全部","");
        mapList.add(map);
        Log.d("MYTag","全部");
        for(int i=0;i<listTag.size();i++)
        {
            //往map集合中添加元素
            Map<String, String> map1 =new Hashtable<String, String>();
            map1.put(listTag.get(i).getName(), listTag.get(i).getMessageTag_id());
            Log.d("ListTag.get(i)",listTag.get(i).getMessageTag_id());
            Log.d("ListTag.get(i)",listTag.get(i).getName());
            mapList.add(map1);
        }
        Log.d("MYTag","全部1");
        //设置适配器
        lvPopupList.setAdapter(new MyAdapter());
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The loop leaves the last pair's name and id in key and values; each map holds
                // one pair, so that pair is the chosen tag.
                Map<String, String> map =mapList.get(position);//根据位置获取对应的hashmap
                for(Iterator it = map.keySet().iterator();it.hasNext();)
                {
                    key = it.next().toString();
                    values = map.get(key);
                }
                // The trailing space is stripped again by removeAllSpace when MyAdapter compares
                // the label with each menu name.
                mStudentName.setText(key+" ");
                pwMyPopWindow.dismiss();
                // A tag choice restarts paging: the list is cleared, the offset reset to 0, and
                // the first page for the new tag id is requested with status 0 so it replaces
                // rows.
                entities.clear();
                pages = 0;
                onLoadDataER(0,values);
                listView.setAdapter(adapter);
                presslist.add(key);
                adapter.notifyDataSetChanged();
            }
        });
        // Measured with no size limits; for example a measured height of 40 with three entries
        // gives a window of (40+10)*3 = 150 pixels, and the width is the measured width plus 20.
        lvPopupList.measure(0, 0);
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth()+20);
        pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight()+10) * mapList.size());
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_bg));
        pwMyPopWindow.setOutsideTouchable(true);
        pwMyPopWindow.setFocusable(true);
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Reloads the first page with the current tag id each time the activity comes back into
        // view.
        onRefresh();
    }

    private void addEmptyView()
    {

        // Inflates the empty layout through ActionActivity and registers it, so the list shows it
        // while the adapter has no rows.
        ActionActivity ac = new ActionActivity(this,
                R.layout.main_detail_layout_empty, null);

        emptyView = ac.getView();

        ((ViewGroup) (listView.getParent())).addView(emptyView);
        listView.setEmptyView(emptyView);

    }


    /**
     * A row offset rather than a page number: onRefresh and a tag choice set it to 0, and onMore
     * sets it to the current row count.
     */
    private int pages = 0;
    /**
     * Number of rows requested per call.
     */
    private int pageCount = 15;
    private int count = 0;
    /**
     * Id of the chosen tag, "" for the all entry; sent with every load, refreshes included.
     */
    String values = "";
    /**
     * Name of the chosen tag; it decides the popup offset and which popup row MyAdapter shows
     * pressed.
     */
    String key = "";

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.detailBack:
                finish();
                break;
            case R.id.teaLogo:
                //如果已经私聊过了,跳转到私聊界面
                hasTalked();
                break;


        }
    }

    @Override
    public void onRefresh()
    {
        pages = 0;
        onLoadDataER(0,values);
    }

    @Override
    public void onMore()
    {
        // For example, with 15 rows loaded the next request asks for 15 rows starting at offset
        // 15, and status 1 appends them.
        pages = entities.size();
        onLoadDataER(1,values);
    }

    /**
     * status 0 replaces the list and completes a refresh, status 1 appends and completes a
     * load-more; messageTag_id selects the tag to filter by.
     */
    private void onLoadDataER(int status,String messageTag_id)
    {
        MainService mainService = new MainService(fetchApplication());
        Log.d("ListTag",messageTag_id);
        mainService.onLoadMessageInfoER(uuidInfoEntity.getUuid(),messageTag_id,
                pages, pageCount, new APIResponse<List<MessageInfoEntity>>(
                this)
        {
            @Override
            public void onSuccess(List<MessageInfoEntity> object)
            {
                super.onSuccess(object);
                // A null result leaves the list as it was; an empty page on load-more shows the
                // no-data toast instead of changing rows.
                if (object != null)
                {
                    if (status == 0)
                    {
                        entities.clear();
                    }
                    entities.addAll(object);
                    adapter.notifyDataSetChanged();

                    if (object.size() == 0 && status == 1)
                    {
                        ToastMessage.getInstance().showToast(
                                MainDetailActivity.this,
                                getString(R.string.noData));
                    }
                }
            }

            @Override
            public void onFailure(String str)
            {
                super.onFailure(str);
                mDialog.dismiss();
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                mDialog.dismiss();
                // The empty image and text are made visible only here, once a request has ended
                // with no rows in the list.
                if (entities.size() == 0)
                {
                    findViewById(R.id.emptyIV).setVisibility(View.VISIBLE);
                    findViewById(R.id.emptyMessage).setVisibility(
                            View.VISIBLE);
                }

                // Reports completion to the pull-down view through the call that matches status.
                if (status == 0)
                {
                    pullDownView.onRefreshComplete();
                } else
                {
                    pullDownView.onNotifyDidMore();
                }

            }
        });
        //获取用户Id
        mainService.getUserInfo(new APIResponse<List<UserInfoEntity>>(this)
        {
            @Override
            public void onSuccess(List<UserInfoEntity> object)
            {
                super.onSuccess(object);
                // This request runs with every load, so infoList grows by the returned users each
                // time, while hasTalked reads only the first entry.
                if (object!=null && object.size()>0)
                {
                    infoList.addAll(object);
                }
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

        // showImage is hidden while the first row is at the top and shown once that row has
        // scrolled out of view.
        if(firstVisibleItem==0)
        {
            showImage.setVisibility(View.GONE);
        }
        else
        {
            showImage.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Asks the service whether the current user and the entity's teacher already have a dialog; a
     * non-empty answer opens WeixinChatDemoActivity with a stored dialog, and an empty one opens
     * ParentChatActivity.
     */
    private void hasTalked()
    {
        MainService mainService = new MainService(fetchApplication());
        mainService.hasTalked(infoList.get(0).getUser_id(),
                uuidInfoEntity.getTeacher_userId(),
                new APIResponse<List<SiXinDialogInfoEntity>>(this)
                {
                    @Override
                    public void onSuccess(List<SiXinDialogInfoEntity> object)
                    {
                        super.onSuccess(object);
                        if(object.size()>0)
                        {
                            siXinInfo.addAll(object);
                            Intent intent = new Intent(MainDetailActivity.this,WeixinChatDemoActivity.class);
                            // siXinInfo keeps the results of earlier calls, so index 0 is the
                            // first dialog this activity ever received.
                            intent.putExtra("siXinInfo",siXinInfo.get(0));
                            startActivity(intent);
                        }else
                        {
                            startActivity(new Intent(MainDetailActivity.this, ParentChatActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(String str)
                    {
                        super.onFailure(str);
                        // A failed request only logs, and no screen opens.
                        Log.d("ListTag","失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

    }

    /*
   * 去除字符串里面所有的空格
   * */
    public String removeAllSpace(String str) {
        // Removes every space, not only those at the ends; it is used to compare the label, which
        // carries a trailing space, with the menu names.
        return str.replace(" ", "");
    }

    /**
     * Adapter for the popup menu; it reads mapList directly, so it works only after showWindow has
     * filled that list.
     */
    class MyAdapter extends BaseAdapter
    {
        private View mView;

        @Override
        public int getCount()
        {
            return mapList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row view when one is given.
            if (convertView == null)
            {
                mView = View.inflate(MainDetailActivity.this, R.layout.popup_item, null);
            } else
            {
                mView = convertView;
            }
            String key = "";
            groupItem = (TextView) mView.findViewById(R.id.tv_list_itemTT);
            Map<String, String> map =mapList.get(position);//根据位置获取对应的hashmap
            // Each map holds one pair, so the loop yields that entry's tag name.
            for(Iterator it = map.keySet().iterator();it.hasNext();)
            {
                key = it.next().toString();
            }
            groupItem.setText(key);
            String resultext =removeAllSpace( mStudentName.getText().toString());
            // If the current label is among the names chosen so far, the row is first unpressed;
            // the check below then presses only the row whose name matches the label.
            for (int i = 0; i < presslist.size(); i++)
            {
                if(presslist.get(i).equals(resultext))
                {
                    groupItem.setPressed(false);
                }
            }
            if (removeAllSpace(mStudentName.getText().toString()).equals(key))
            {
                Log.d("JJJ",""+position);
                groupItem.setPressed(true);
            }

            return mView;
        }
    }
}
