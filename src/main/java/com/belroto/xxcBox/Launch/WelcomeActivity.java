/*
 * Guide screen that pages through three introduction fragments with a row of dot indicators, and
 * offers two entry buttons. initView wires the buttons and attaches a DetailInfoAdapter to the
 * still-empty fragments list. addFragment then fills that list, notifies the adapter and builds
 * one dot per page. Each button first saves a login type in the "config" preferences, 3 before
 * opening teacher login and 4 before opening the WeChat entry screen. LaunchActivity reads that
 * type on the next start.
 */
package com.belroto.xxcBox.Launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Launch.Adapter.DetailInfoAdapter;
import com.belroto.xxcBox.Launch.Entity.FragmentInfo;
import com.belroto.xxcBox.Launch.Fragment.FirstFragment;
import com.belroto.xxcBox.Launch.Fragment.SecondFragment;
import com.belroto.xxcBox.Launch.Fragment.ThirdFragment;
import com.belroto.xxcBox.LoginActivity.TeacherLoginActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户引导页面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener{

    // 控件
    private TextViewCustom mRegisterBTN; // 教师注册按钮
    private TextViewCustom mLoginBTN; // 登录按钮

    //ViewPager相关fields
    private LinearLayout group;  //ViewGroup相关fields
    private ViewPager detailInfoViewPager;
    /**
     * Shared with the adapter by reference, so entries added here become pages once
     * notifyDataSetChanged is called.
     */
    private List<FragmentInfo> fragments;
    private DetailInfoAdapter adapter;

    private SharedPreferences config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        config = getSharedPreferences("config", Context.MODE_PRIVATE);

        initView();
    }

    private void initView() {
        //注册控件
        mRegisterBTN = $.findViewById(R.id.registerBTN);
        mRegisterBTN.setOnClickListener(this);
        mLoginBTN = $.findViewById(R.id.loginBTN);
        mLoginBTN.setOnClickListener(this);

        //ViewPager
        fragments = new ArrayList<FragmentInfo>();
        group = $.findViewById(R.id.viewGroup);
        detailInfoViewPager = $.findViewById(R.id.detailInfoViewPager);
        adapter = new DetailInfoAdapter(getSupportFragmentManager(), this, fragments);
        detailInfoViewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one, so all three guide pages stay
        // created while swiping.
        detailInfoViewPager.setOffscreenPageLimit(3);
        DetailInfoChangeListener listener = new DetailInfoChangeListener();
        detailInfoViewPager.addOnPageChangeListener(listener);
        addFragment();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()){
            // Both buttons commit the login type synchronously, so it is stored before the next
            // screen opens.
            case R.id.registerBTN: // 注册按钮
                // 本地记录登录方式
                config.edit().putInt("login", 3).commit();

                intent.setClass(this, TeacherLoginActivity.class);
                break;

            case R.id.loginBTN: // 登录按钮
                // 本地记录登录方式
                config.edit().putInt("login", 4).commit();

                intent.setClass(this, WXEntryActivity.class);
                break;

            default:
                break;
        }

        // This activity is not finished here, so it stays beneath the screen it opens.
        startActivity(intent);
    }

    /**
     * 添加Fragment
     */
    private void addFragment() {
        FragmentInfo firstInfo = new FragmentInfo();
        firstInfo.setName(FirstFragment.class.getName());
        fragments.add(firstInfo);

        FragmentInfo secondInfo = new FragmentInfo();
        secondInfo.setName(SecondFragment.class.getName());
        fragments.add(secondInfo);

        FragmentInfo thirdInfo = new FragmentInfo();
        thirdInfo.setName(ThirdFragment.class.getName());
        fragments.add(thirdInfo);

        // Needed because the list changed after setAdapter; ViewPager requires the adapter to
        // report changes to its count.
        adapter.notifyDataSetChanged();

        initViewPager();
        detailInfoViewPager.setCurrentItem(0);
    }

    /**
     * 初始化TAB，加入点切换
     */
    private void initViewPager() {
        // Old dots are cleared first, so a second call does not add a second row; then one
        // ImageView with 10 px side padding is added per page.
        group.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(WelcomeActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setPadding(10, 0, 10, 0);
            group.addView(imageView);
        }
        showSelectDot(0);
    }
    /**
     * 切换tab选中状态
     */
    private void showSelectDot(int selectPosition){
        // Marks only the child at selectPosition with the red dot; with three dots and position 1,
        // dot 1 is red and dots 0 and 2 use the blurred image.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) group.getChildAt(i);
            if(i == selectPosition){
                imageView.setImageResource(R.drawable.banner_dian_red);
            }else{
                imageView.setImageResource(R.mipmap.banner_dian_blur);
            }
        }
    }

    /**
     * Keeps the dot row in step with swipes; only page selection matters here, so the scroll
     * callbacks are empty.
     */
    public class DetailInfoChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            showSelectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }



}
