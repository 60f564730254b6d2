/*
 * Shows a paged list of messages for one class, which arrives as a serialized ClassInfoEntity,
 * with pull-to-refresh, load-more and a popup that filters by message tag. onCreate starts the tag
 * request and then binds the list to the static classMessage list. Every page request goes through
 * onLoadDataER, which clears that list when status is 0 and appends to it when status is 1.
 * Choosing a popup row stores the tag name in key and its id in values, and later refreshes reuse
 * values as the filter. Tapping a message opens a web view, or a no-network screen when
 * isNetworkConnected returns false.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.belroto.xxcBox.MainActivity.Adapter.TeDetailAdapter;
import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.Module.Entity.ClassMessageInfoEntity;
import com.belroto.xxcBox.Module.Entity.Message_tagEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.RefreshListView.CustomListView;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TEDetailActivity
		extends
			BaseActivity
		implements
			View.OnClickListener,
			ListViewPullDownView.OnPullDownListener,
			AbsListView.OnScrollListener
{
	private View emptyView;
	private ImageView mDetailBack, teaLogoTE, showImage;
	private MessageDialog mDialog;
	private CustomListView listView;
	private ListViewPullDownView pullDownView;
	private TeDetailAdapter adapter;
	private ClassInfoEntity classInfoEntity;
	/**
	 * Static, so every instance of this activity shares it, as does any class that reads
	 * TEDetailActivity.classMessage. The adapter is built over this same list object, so it must
	 * be cleared and filled in place rather than reassigned.
	 */
	public static List<ClassMessageInfoEntity> classMessage = new ArrayList<ClassMessageInfoEntity>();
	/**
	 * Paging argument sent with pageCount (15) to onLoadClassInfoER. onRefresh resets it to 0, and
	 * onMore sets it to the number of messages already held, so 30 loaded messages send 30.
	 */
	private int pages = 0;
	private int pageCount = 15;
	private TextViewCustom studentNameTE;
	/**
	 * Name and id of the tag chosen last in the popup. Both start as "", so loads before any
	 * choice send an empty tag id.
	 */
	String key = "";
	String values = "";
	private ListView lvPopupList;
	private PopupWindow pwMyPopWindow;
	/**
	 * Each entry is a one-key map from tag name to tag id. That is why the click handler and
	 * getView walk the key set to read the single key.
	 */
	private List<Map<String, String>> mapList;
	/**
	 * Every tag name chosen so far, appended on each popup click, duplicates included.
	 */
	List<String> presslist = new ArrayList<>();
	private int xPos;
	private View layout;
	private SharedPreferences parent;
	List<Message_tagEntity> listTag = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tedetail);
		// The dialog stays up until onLoadDataER's onFinish or onFailure, or a back press,
		// dismisses it.
		mDialog = new MessageDialog(this, "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e", true, false);
		mDialog.show();
		try
		{
			Thread.sleep(100);

		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Writes the int 4 under key "parent" in the private preferences file "parent". The same
		// editor is reused later to store class_id.
		parent = this.getSharedPreferences("parent",
				this.MODE_PRIVATE);
		parent.edit().putInt("parent", 4).commit();
		classInfoEntity = (ClassInfoEntity) getIntent()
				.getSerializableExtra(Global.entity);
		// The tag request is asynchronous. The message list is cleared before initUI builds the
		// adapter over it.
		initData();
		classMessage.clear();
		initUI();
	}

	/**
	 * Rebuilds the tag popup on every tap of the title and anchors it below the tapped view.
	 */
	private void initPopupWindow(View parent)
	{
		layout = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.teacher_popwin, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		mapList = new ArrayList<Map<String, String>>();
		// The first row has an empty id, so choosing it loads messages with messageTag_id "".
		Map<String, String> map = new Hashtable<String, String>();
		mapList.add(map);
		map.put("\u5168\u90e8", "");
		Log.d("MYTag", "\u5168\u90e8");
		// listTag is filled asynchronously by initData. If the popup opens before that response
		// arrives, only the first entry is listed.
		for (int i = 0; i < listTag.size(); i++)
		{
			Map<String, String> map2 = new Hashtable<String, String>();
			map2.put(listTag.get(i).getName(), listTag.get(i).getMessageTag_id());
			Log.d("ListTag.get(i)", listTag.get(i).getMessageTag_id());
			Log.d("ListTag.get(i)", listTag.get(i).getName());
			mapList.add(map2);
		}
		Log.d("MYTag", "\u5168\u90e81");
		lvPopupList.setAdapter(new MyAdapter());
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Reads the row's single name and id into the key and values fields, which later
				// onRefresh and onMore calls reuse.
				Map<String, String> map = mapList
						.get(position);
				Set<String> keys = map.keySet();
				for (Iterator it = keys.iterator(); it.hasNext();)
				{
					key = it.next().toString();
					values = map.get(key);
				}
				studentNameTE.setText(key + " ");
				pwMyPopWindow.dismiss();
				// Clearing the list and resetting pages makes the following status-0 load replace
				// the list instead of appending to it.
				classMessage.clear();
				pages = 0;
				onLoadDataER(0, values);
				listView.setAdapter(adapter);
				presslist.add(key);

				adapter.notifyDataSetChanged();
			}
		});
		// Measuring with a zero spec gives the list's natural size. The height multiplies the
		// measured height plus 10 by the row count, so a 40px measurement with 3 rows gives 150.
		lvPopupList.measure(0, 0);
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth() + 20);
		pwMyPopWindow.setHeight(
				(lvPopupList.getMeasuredHeight() + 10) * mapList.size());

		pwMyPopWindow.setBackgroundDrawable(
				getResources().getDrawable(R.drawable.group_bg));
		pwMyPopWindow.setOutsideTouchable(true);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The horizontal shift depends on the length of the last chosen name in key. Before any
		// choice key is "", so the else branch applies. On a 1080px-wide display a 4-character key
		// gives 1080/14 + 7 = 77 + 7 = 84, and the popup is shifted 84px left.
		if (key.length() == 4)
		{
			xPos = manager.getDefaultDisplay().getWidth() / 14 + 7;
		} else if (key.length() == 5)
		{
			xPos = manager.getDefaultDisplay().getWidth() / 10;

		} else if (key.length() == 6)
		{
			xPos = manager.getDefaultDisplay().getWidth() / 16;
		}else if (key.length() == 3)
			{
				xPos = manager.getDefaultDisplay().getWidth() /13 ;
			} else if (key.length() >6)
		{
			xPos = manager.getDefaultDisplay().getWidth() / 16 - 78;
		} else
		{
			xPos = manager.getDefaultDisplay().getWidth() / 8 - 3;
		}

		pwMyPopWindow.showAsDropDown(parent, -xPos, 0);
	}

	/**
	 * Lists the names in mapList and marks as pressed the row whose name matches the current
	 * title.
	 */
	class MyAdapter
			extends
				BaseAdapter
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
			if (convertView == null)
			{
				mView = View.inflate(TEDetailActivity.this,
						R.layout.teacher_poptext, null);
			} else
			{
				mView = convertView;
			}
			TextView groupItem = (TextView) mView
					.findViewById(R.id.tv_list_item);
			String key = "";
			Map<String, String> map = mapList.get(position);
			Set<String> keys = map.keySet();
			for (Iterator it = keys.iterator(); it.hasNext();)
			{
				key = it.next().toString();

			}
			groupItem.setText(key);
			// The title was set as key + " ", so spaces are stripped before comparing with names.
			// If the title matches any earlier choice, this row is first unpressed, then pressed
			// again only if its own name equals the title.
			String resultext = removeAllSpace(
					studentNameTE.getText().toString());
			for (int i = 0; i < presslist.size(); i++)
			{
				if (presslist.get(i).equals(resultext))
				{
					groupItem.setPressed(false);
				}
			}
			if (removeAllSpace(studentNameTE.getText().toString())
					.equals(key))
			{
				Log.d("JJJ", position + "");

				groupItem.setPressed(true);
			}

			return mView;
		}

	}

	/**
	 * Fetches the tag list for the class's organization. Results land in listTag only when the
	 * response is non-empty.
	 */
	private void initData()
	{
		String organization_id = classInfoEntity.getOrganization_id();
		Log.d("organization_id", classInfoEntity.getOrganization_id());
		MainService service = new MainService(fetchApplication());
		service.getMessageTag(organization_id,
				new APIResponse<List<Message_tagEntity>>(this) {
					@Override
					public void onSuccess(List<Message_tagEntity> object)
					{
						super.onSuccess(object);
						Log.d("MessageTag_id", "\u53ef\u4ee51");
						if (object != null && object.size() > 0)
						{
							for (int i = 0; i < object.size(); i++)
							{
								Log.d("MessageTag_id",
										object.get(i).getMessageTag_id());
							}
							// Tags are appended and never cleared here, so this relies on
							// initData running once per instance.
							listTag.addAll(object);
							Log.d("MessageTag_id", listTag.size() + "");
							Log.d("MessageTag_id", "\u53ef\u4ee52");
						}
					}
				});
	}

	private void initUI()
	{
		// Views are looked up through the $ helper from BaseActivity.
		mDetailBack = $.findViewById(R.id.detailBackTE);
		studentNameTE = $.findViewById(R.id.studentNameTE);
		studentNameTE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				initPopupWindow(v);
			}
		});
		mDetailBack.setOnClickListener(this);
		teaLogoTE = $.findViewById(R.id.teaLogoTE);
		teaLogoTE.setOnClickListener(this);
		showImage = $.findViewById(R.id.showImg);
		pullDownView = $
				.findViewById(R.id.detailListViewTE);
		pullDownView.setOnPullDownListener(this);
		listView = pullDownView.getListView();
		addEmptyView();
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(getResources()
				.getDimensionPixelOffset(R.dimen.divider));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter holds the static classMessage list, so onLoadDataER only has to change that
		// list and call notifyDataSetChanged.
		adapter = new TeDetailAdapter(this, classMessage, listView);
		adapter.setOnItemListener(new OnItemListener() {
			@Override
			public void onItemClick(View view, int position)
			{
				adapter.notifyDataSetChanged();
				// Both branches pass title, URL, content and STATUS false. Only the connected
				// branch also passes message_id and message_createdAt.
				if (isNetworkConnected(TEDetailActivity.this))
				{
					Log.d("MyClick", "\u6765\u4e86");
					Intent intent = new Intent(TEDetailActivity.this,
							WebViewActivityThis.class);
					intent.putExtra("TITLE", "\u6d88\u606f\u8be6\u60c5");
					intent.putExtra("URL",
							classMessage.get(position).getMessage_detail_url());
					intent.putExtra("context",
							classMessage.get(position).getMessage_content());
					intent.putExtra("message_id",
							classMessage.get(position).getMessage_id());
					intent.putExtra("message_createdAt",
							classMessage.get(position).getMessage_createdAt());

					intent.putExtra("STATUS", false);
					startActivity(intent);
				} else
				{
					Intent noInternet = new Intent(TEDetailActivity.this,
							NoInternetActivity.class);
					noInternet.putExtra("TITLE", "\u6d88\u606f\u8be6\u60c5");
					noInternet.putExtra("URL",
							classMessage.get(position).getMessage_detail_url());
					noInternet.putExtra("context",
							classMessage.get(position).getMessage_content());
					noInternet.putExtra("STATUS", false);
					startActivity(noInternet);
				}

			}

		});
		adapter.setScrollListener(this);
		listView.setAdapter(adapter);
		// No other step in onCreate requests messages. The first page depends on the pull-down
		// view's callbacks into onRefresh or onMore.
		pullDownView.setHideFooter();
		pullDownView.onMoreClick();

	}

	@Override
	public void onBackPressed()
	{
		mDialog.dismiss();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.detailBackTE :
			finish();
			break;
		case R.id.teaLogoTE :
			// Classes with status "finish" get a toast instead of the send screen. Otherwise
			// class_id is both saved in preferences and passed as an extra.
			if (classInfoEntity.getClass_status().equals("finish"))
			{
				ToastMessage.getInstance().showToast(this, "\u5df2\u6bd5\u4e1a\u73ed\u4e0d\u80fd\u53d1\u5e03\u6d88\u606f");
			} else
			{
				parent.edit()
						.putString("class_id", classInfoEntity.getClass_id())
						.commit();
				Intent intent = new Intent(this, SendMessageActivity.class);
				intent.putExtra("class_id", classInfoEntity.getClass_id());
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Reloads from offset 0 with the current tag filter whenever the activity comes back to
		// the foreground, for example after returning from the send screen.
		onRefresh();
	}

	@Override
	public void onRefresh()
	{
		pages = 0;
		onLoadDataER(0, values);
	}

	@Override
	public void onMore()
	{
		pages = classMessage.size();

		onLoadDataER(1, values);
	}

	/**
	 * status 0 replaces the list and ends the refresh animation. status 1 appends and ends the
	 * load-more footer. A status-1 page with no items also shows the noData toast.
	 */
	private void onLoadDataER(final int status, String messageTag_id)
	{
		MainService service = new MainService(fetchApplication());
		service.onLoadClassInfoER(classInfoEntity.getClass_id(), messageTag_id,
				pages, pageCount,
				new APIResponse<List<ClassMessageInfoEntity>>(this) {
					@Override
					public void onSuccess(List<ClassMessageInfoEntity> object)
					{
						super.onSuccess(object);
						// A null response leaves the list unchanged, but onFinish still runs the
						// empty-view and footer handling.
						if (object != null)
						{
							if (status == 0)
							{
								classMessage.clear();
							}
							classMessage.addAll(object);
							adapter.notifyDataSetChanged();

							if (object.size() == 0 && status == 1)
							{
								ToastMessage.getInstance().showToast(
										TEDetailActivity.this,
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

						// The empty image and message are only ever made visible here and never
						// hidden again in this class.
						if (classMessage.size() == 0)
						{
							findViewById(R.id.emptyIV).setVisibility(View.VISIBLE);
							findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
						}
						if (status == 0)
						{
							pullDownView.onRefreshComplete();
						} else
						{
							pullDownView.onNotifyDidMore();
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// showImage is hidden only while the first row is at the top, and shown as soon as the
		// list scrolls past it.
		if (firstVisibleItem == 0)
		{
			showImage.setVisibility(ImageView.GONE);
		} else
		{
			showImage.setVisibility(ImageView.VISIBLE);
		}
	}

	private void addEmptyView()
	{
		ActionActivity action = new ActionActivity(this,
				R.layout.teacher_notmessage, null);
		emptyView = action.getView();
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
	}

	public boolean isNetworkConnected(Context context)
	{
		// Returns false for a null context or when there is no active network, so those cases take
		// the no-network branch.
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public String removeAllSpace(String str)
	{
		// Removes only plain space characters. Other whitespace such as tabs is left in place.
		return str.replace(" ", "");
	}
}
