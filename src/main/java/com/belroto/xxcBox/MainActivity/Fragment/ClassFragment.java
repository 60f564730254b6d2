/*
 * Hosts four child fragments in a paging view and switches between them through a custom radio
 * group. onCreate builds the fragments once, in a fixed order. The radio buttons' IDs map onto
 * that order by index, and selecting one recolors the tab labels, shows only that tab's underline
 * and jumps the pager to the matching page. The inflated root view is cached across view
 * re-creation and detached from any old parent before it is returned.
 */
package com.belroto.xxcBox.MainActivity.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.MyRadioGroup;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.MyViewPager;
import com.belroto.xxcBox.MainActivity.TeacherFragment.ActiveFragment;
import com.belroto.xxcBox.MainActivity.TeacherFragment.FinishFragment;
import com.belroto.xxcBox.MainActivity.TeacherFragment.PrepareFragment;
import com.belroto.xxcBox.MainActivity.TeacherFragment.StopFragment;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassFragment extends ApplicationFragment {
	private MyRadioGroup myRadioGroup;
	/**
	 * Order is significant: indices 0 to 3 are what the radio handler passes to setCurrentItem.
	 */
	private List<Fragment> list;
	private ActiveFragment activeFragment;
	private PrepareFragment prepareFragment;
	private StopFragment stopFragment;
	private FinishFragment finishFragment;
	private View view;
	private MyViewPager myvp;
	private ImageView articleSpot;
	private TextView broadCast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than onCreateView, so the same fragment instances survive the
		// view being rebuilt.
		list = new ArrayList<Fragment>();
		activeFragment = new ActiveFragment();
		prepareFragment = new PrepareFragment();
		stopFragment = new StopFragment();
		finishFragment = new FinishFragment();
		list.add(activeFragment);
		list.add(prepareFragment);
		list.add(stopFragment);
		list.add(finishFragment);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once; later calls reuse the cached view and its current state.
		if (view == null) {
			view = inflater.inflate(R.layout.class_fragemt, null);
		}
		// A reused view may still be attached to the previous container, and returning it while
		// attached would fail when it is added again.
		ViewGroup vp = (ViewGroup) view.getParent();
		if (vp != null) {
			vp.removeView(view);
		}

		// Runs on every onCreateView, so a new adapter and listener are bound each time the view
		// is returned.
		initView();
		return view;
	}

	private void initView() {
		broadCast = (TextView) view.findViewById(R.id.broad_cast);
		articleSpot = (ImageView) view.findViewById(R.id.articleReceiver_status);
		final RadioButton activeRadio = (RadioButton) view.findViewById(R.id.active_radio);
		final RadioButton prepareRadio = (RadioButton) view.findViewById(R.id.prepare_radio);
		final RadioButton stopRadio = (RadioButton) view.findViewById(R.id.stop_radio);
		final RadioButton finishRadio = (RadioButton) view.findViewById(R.id.finish_radio);
		final TextView activeText = (TextView) view.findViewById(R.id.active_text);
		final TextView prepareText = (TextView) view.findViewById(R.id.prepare_text);
		final TextView stopText = (TextView) view.findViewById(R.id.stop_text);
		final TextView finishText = (TextView) view.findViewById(R.id.finish_text);
		final View activeLine = view.findViewById(R.id.active_line);
		final View prepareLine = view.findViewById(R.id.prepare_line);
		final View stopLine = view.findViewById(R.id.stop_line);
		final View finishLine = view.findViewById(R.id.finish_line);
		myvp = (MyViewPager) view.findViewById(R.id.myvp);
		myRadioGroup = (MyRadioGroup) view.findViewById(R.id.learn_list_radio);
		// Uses the child fragment manager because the pages are fragments nested inside this
		// fragment.
		myvp.setAdapter(new MyPager(getChildFragmentManager()));
		myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Each case highlights one label in the accent color, grays the other three, and
				// shows only that tab's underline. The false argument switches pages without the
				// scroll animation.
				switch (checkedId) {
				case R.id.active_radio:
					activeText.setTextColor(Color.parseColor("#ff1049"));
					prepareText.setTextColor(Color.parseColor("#9a9a9a"));
					stopText.setTextColor(Color.parseColor("#9a9a9a"));
					finishText.setTextColor(Color.parseColor("#9a9a9a"));
					activeLine.setVisibility(View.VISIBLE);
					prepareLine.setVisibility(View.GONE);
					stopLine.setVisibility(View.GONE);
					finishLine.setVisibility(View.GONE);
					myvp.setCurrentItem(0, false);
					break;

				case R.id.prepare_radio:
					activeText.setTextColor(Color.parseColor("#9a9a9a"));
					prepareText.setTextColor(Color.parseColor("#ff1049"));
					stopText.setTextColor(Color.parseColor("#9a9a9a"));
					finishText.setTextColor(Color.parseColor("#9a9a9a"));
					activeLine.setVisibility(View.GONE);
					prepareLine.setVisibility(View.VISIBLE);
					stopLine.setVisibility(View.GONE);
					finishLine.setVisibility(View.GONE);
					myvp.setCurrentItem(1, false);
					break;
				case R.id.stop_radio:
					activeText.setTextColor(Color.parseColor("#9a9a9a"));
					prepareText.setTextColor(Color.parseColor("#9a9a9a"));
					stopText.setTextColor(Color.parseColor("#ff1049"));
					finishText.setTextColor(Color.parseColor("#9a9a9a"));
					activeLine.setVisibility(View.GONE);
					prepareLine.setVisibility(View.GONE);
					stopLine.setVisibility(View.VISIBLE);
					finishLine.setVisibility(View.GONE);
					myvp.setCurrentItem(2, false);
					break;
				case R.id.finish_radio:
					activeText.setTextColor(Color.parseColor("#9a9a9a"));
					prepareText.setTextColor(Color.parseColor("#9a9a9a"));
					stopText.setTextColor(Color.parseColor("#9a9a9a"));
					finishText.setTextColor(Color.parseColor("#ff1049"));
					activeLine.setVisibility(View.GONE);
					prepareLine.setVisibility(View.GONE);
					stopLine.setVisibility(View.GONE);
					finishLine.setVisibility(View.VISIBLE);
					myvp.setCurrentItem(3, false);
					break;
				default:
					break;
				}

			}
		});

	}

	// 定义一个继承FragmentPagerAdapter类的PagerAdapter
	private class MyPager extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter keeps pages it has created in the fragment manager, so getItem is
		 * only consulted for a page that has not been added yet.
		 */
		public MyPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance from the shared list rather than constructing a new
			// fragment.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

}
