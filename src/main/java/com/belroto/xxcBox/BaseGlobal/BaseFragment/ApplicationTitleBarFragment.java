/*
 * Builds a base fragment that places a title bar above a content area and turns the bar's right
 * icon into a delete button or a share button, depending on its arguments and a stored preference.
 * onAttach sets the layout. onCreate reads the message and share arguments, measures the message's
 * age in whole hours and wires the icon. Subclasses then add their content through
 * setContentViewFun. Deleting withdraws the message through MainService unless it is 24 or more
 * hours old. Sharing probes the image URL, picks a cached, downloaded or bundled image, opens the
 * share panel and posts a click statistic through tongJi.
 */
package com.belroto.xxcBox.BaseGlobal.BaseFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.belroto.xxcBox.BaseGlobal.CustomControl.MyDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Module.Entity.Tongji_click_logsEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the title bar's back-click callback, so the bar's left button reaches onLeftClick.
 */
public abstract class ApplicationTitleBarFragment extends ApplicationFragment implements CustomTitleBarBackControl.OnTitleBarBackListenClick {

    /**
     * Preference file whose int "parent" must equal 4, together with a matching title, for
     * onCreate to enable delete mode.
     */
    private SharedPreferences parent;
    private String title;
    private ImageView imageView_share;
    protected CustomTitleBarBackControl titleBar;
    private LinearLayout group;
    private String messageTag_share;
    private String share_image_url;
    private String share_text;
    private String share_url;
    private String messageId;
    private String messageCreatedAt;
    private String share_title;
    /**
     * Whole hours between messageCreatedAt and now, truncated. It stays 0 when the timestamp fails
     * to parse.
     */
    private long hour;
    private String time;
    private List<Tongji_click_logsEntity> tongJiList = new ArrayList<>();
    private String context;
    /**
     * conn and mybitmap are shared between getBitmap and its download thread. mybitmap is static,
     * so every instance writes the same slot.
     */
    private HttpURLConnection conn;
    private static Bitmap mybitmap;
    private Bitmap bitmap;
    private Bitmap bitmapIs;
    private Bitmap bmp;
    private UMImage image;
    /**
     * Receives a marker entry just before each share attempt.
     */
    private SharedPreferences UmengSh;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The layout is set here, before onCreate, so the lookups there can find titleBar,
        // imageView_share and group.
        setContentView(R.layout.title_bar_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = getContext().getSharedPreferences("parent", Context.MODE_PRIVATE);
        UmengSh = getContext().getSharedPreferences("UmengSh", Context.MODE_PRIVATE);
        titleBar = $.findViewById(R.id.titleBar);
        imageView_share = $.findViewById(R.id.imageView_share);

        titleBar.setOnTitleBarBackListenClick(this);
        titleBar.setVisibility(View.VISIBLE);
        group = $.findViewById(R.id.group);
        // These keys match the ones WebViewActivityThis copies from its intent extras. Absent
        // extras arrive as null.
        title = getArguments().getString("TITLE");
        messageTag_share = getArguments().getString("TAG");
        share_image_url = getArguments().getString("IMAGEURL");
        share_text = getArguments().getString("STEXT");
        share_url = getArguments().getString("SURL");
        messageId = getArguments().getString("message_id");
        messageCreatedAt = getArguments().getString("message_createdAt");
        share_title = getArguments().getString("STITLE");
        context = getArguments().getString("context");
        // between stays 0 if either parse throws, which makes hour 0 and selects the delete dialog
        // rather than the alert.
        long between = 0;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date begin = dfs.parse(messageCreatedAt);
            Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting now and parsing it back drops the milliseconds, so both instants are
            // compared at whole-second resolution.
            time = dateFormat.format(date);
            Date end = dfs.parse(time);
            between = (end.getTime() - begin.getTime());// 得到两者的毫秒数
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Integer division: a difference of 90,000,000 ms gives 90,000,000 / 3,600,000 = 25 hours,
        // which later selects the alert dialog.
        hour = between / (60 * 60 * 1000);
        // Delete mode needs both the stored value 4 and this exact title. Otherwise share mode
        // applies only when TAG is "1", and any other TAG leaves the icon without listeners.
        if (parent.getInt("parent", 0) == 4 && (title.equals("消息详情"))) {
            imageView_share.setBackgroundResource(R.mipmap.icon_delete_normal);
            imageView_share.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.mipmap.icon_delete_click);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.mipmap.icon_delete_normal);
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires after the pressed-image swap.
                    return false;
                }
            });
            imageView_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MyZOULE", hour + "走了ww");
                    // Messages 24 or more hours old only get an informational dialog. Younger ones
                    // can be withdrawn.
                    if (hour >= 24) {
                        showAlertDialog();
                    } else {
                        showDeleteDialog();
                    }
                }
            });
        } else if (messageTag_share.equals("1")) {
            imageView_share.setBackgroundResource(R.mipmap.icon_share_blackx);
            imageView_share.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.mipmap.icon_share_red_3x);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.mipmap.icon_share_blackx);
                    }
                    // As in delete mode, false keeps the click listener working.
                    return false;
                }
            });

            imageView_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MyZOULE", "走了1");
                    // commit() writes the marker synchronously, before the share flow starts.
                    UmengSh.edit().putString("UmengShare", "UmengHared").commit();
                    // checkedURL both opens the share panel and returns the image it chose.
                    image=checkedURL(share_image_url);
                 }
            });
        }
    }

    /**
     * Shows a dialog whose single confirm button only dismisses it; no server call is made.
     */
    private void showAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_time, null);
        TextViewCustom confirm = (TextViewCustom) view.findViewById(R.id.confirm);
        final MyDialog myDialog = new MyDialog(getContext(), 0, 0, view, R.style.customNoTitleDialog);
        myDialog.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Confirmation before withdrawing messageId on the server. On success the dialog is closed and
     * the hosting activity finished; on failure a toast is shown and the dialog stays open.
     */
    private void showDeleteDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.delete_dialog, null);
        TextViewCustom confirm = (TextViewCustom) view.findViewById(R.id.dOK);
        TextViewCustom dCancel = (TextViewCustom) view.findViewById(R.id.dCancel);
        final MyDialog myDialog = new MyDialog(getContext(), 0, 0, view, R.style.customNoTitleDialog);
        myDialog.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MainService is built for each confirm tap, so repeated taps each send
                // their own withdraw request.
                MainService service = new MainService((MyApplication) fetchApplication());
                service.withdrawMessage(messageId, new APIResponse(getContext()) {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        ToastMessage.getInstance().showToast(ApplicationTitleBarFragment.this.getContext(), "删除成功");
                        myDialog.dismiss();
                        ApplicationTitleBarFragment.this.getActivity().finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        ToastMessage.getInstance().showToast(ApplicationTitleBarFragment.this.getContext(), "删除失败");
                    }
                });
            }
        });
        // Cancel closes the dialog without contacting the server.
        dCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    //获取网络图片
    public Bitmap getBitmap(String path) throws Exception {
        // Opens the connection on the caller's thread and runs the request on a separate thread
        // with a 400 ms connect timeout. Only a 200 response is decoded; other codes and
        // exceptions leave mybitmap null.
        URL url = new URL(path);
        Log.d("MLPOPPPP4", path);
        conn = (HttpURLConnection) url.openConnection();
        // Cleared first, so a failed download cannot return a bitmap left from an earlier call.
        mybitmap = null;
        Thread download = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    conn.setConnectTimeout(400);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        mybitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        download.start();
        // Waits for the download, so the bitmap is this call's, or null when it failed.
        download.join();
        return mybitmap;
    }

    /**
     * Posts a click statistic. A non-null result replaces tongJiList's contents, while a null
     * result or a failure leaves the previous contents in place.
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
            public void onFailure(String message) {
                super.onFailure(message);
            }
        });
    }

    /**
     * Inflates layoutResID through ActionActivity and appends it to group at full size. group is
     * assigned in onCreate, so call this after onCreate. Each call adds another child rather than
     * replacing the existing one.
     */
    public void setContentViewFun(int layoutResID) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ActionActivity actionActivity = new ActionActivity(getActivity(), layoutResID, null);
        group.addView(actionActivity.getView(), params);
    }

    /**
     * Same as the layout variant, but adds a view that is already built.
     */
    public void setContentViewFun(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        group.addView(view, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyZOULE", "走了2");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish a share started from this fragment
        // and report to umShareListener.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passed twice to setListenerList in every share. Only onCancel does anything, and it just
     * logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d("MyZOULE", "走了5");
        }
    };

    @Override
    public void onLeftClick() {
        // The title bar's left button behaves like the system back key.
        getActivity().onBackPressed();
    }

    /**
     * Chooses the image to share in three steps: a background thread checks whether url answers
     * HTTP 200, the caller sleeps 400 ms, and then it reads the result. If the check passed and
     * the cache holds the bitmap, the bitmap is scaled to 290x290 and shared at once. If the check
     * passed without a cached copy, another thread downloads, scales and shares on the UI thread.
     * Otherwise the bundled logo is shared.
     */
    public UMImage checkedURL(final String url) {
        // An array, so the anonymous thread can write a result the caller reads. It stays false
        // unless the check saw HTTP_OK before the sleep ends, so a slow or failed check selects
        // the logo branch.
        final boolean[] value = {false};
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL myurl = new URL(url);
                    HttpURLConnection urlConn = (HttpURLConnection) myurl.openConnection();
                    if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        value[0] = false;
                    } else {
                        value[0] = true;
                    }
                    urlConn.disconnect();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        try {
            // Blocks the calling thread, which is the UI thread when reached from the share click.
            Thread.sleep(400);
            if (value[0]) {
                // Cache lookup keyed by the name BaseGlobal.fetchUrlDownName gives for url; null
                // means the bitmap is not cached.
                Bitmap loadedImage =
                        NativeImageLoader.getInstance().getBitmapFromMemCache(BaseGlobal.fetchUrlDownName(url));
                Log.d("MLPOPPPP2", url);
                if (loadedImage != null) {
                    Log.d("MLPOPPPP3", share_image_url);
                    bmp = Bitmap.createScaledBitmap(loadedImage, 290, 290, true);
                    image = new UMImage(getActivity(), bmp);
                    // All three branches use the same four targets and the same text, title, URL
                    // and listener.
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                            {
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
                            };
                    new ShareAction(getActivity()).setDisplayList(displaylist)
                            .withText(share_text).withTitle(share_title).withTargetUrl(share_url)
                            .withMedia(image).setListenerList(umShareListener, umShareListener).open();
                    Log.d("MyZOULE", "猪八戒222");
                } else {
                    // Network reads cannot run on the UI thread, so the download happens here and
                    // only opening the share panel is posted back with runOnUiThread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            URL myFileUrl = null;
                            try {
                                myFileUrl = new URL(url);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            try {
                                // If the URL failed to parse, myFileUrl is still null here, the
                                // call throws, and the catch below logs it without sharing.
                                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                bitmapIs = BitmapFactory.decodeStream(is);
                                is.close();
                                Log.d("MLPOPPPP6", url);
                                bmp = Bitmap.createScaledBitmap(bitmapIs, 290, 290, true);
                                // checkedURL does not wait for this thread, so its return value in
                                // this branch is whatever image holds when it returns.
                                image = new UMImage(getActivity(), bmp);
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                                                {
                                                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
                                                };
                                        new ShareAction(getActivity()).setDisplayList(displaylist)
                                                .withText(share_text).withTitle(share_title).withTargetUrl(share_url)
                                                .withMedia(image).setListenerList(umShareListener, umShareListener).open();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }else {
                // Fallback when the URL check did not report HTTP 200 in time: the bundled logo
                // resource is shared instead.
                image=new UMImage(getActivity(),BitmapFactory.decodeResource(getResources(),R.mipmap.icon_logo_3x));
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                            {
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
                            };
                    new ShareAction(getActivity()).setDisplayList(displaylist)
                            .withText(share_text).withTitle(share_title).withTargetUrl(share_url)
                            .withMedia(image).setListenerList(umShareListener, umShareListener).open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every branch, including before the background download finishes.
        tongJi("", messageId, "");
        return image;
    }

}
