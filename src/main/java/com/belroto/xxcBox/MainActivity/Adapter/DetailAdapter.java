/*
 * Shows message entries for the detail screen, each with type, content, optional picture, read
 * state and a day header. getView fills rows from the entity list and shows a picture only if it
 * is already in NativeImageLoader's memory cache. The row's image view is tagged with the picture
 * URL. refreshImageView, inherited from AbstractBaseAdapter and given the list view at
 * construction, later walks a range of positions. For each, it finds the tagged view and loads the
 * URL with Picasso. The day header compares each row's creation time with the previous row's, so
 * rows depend on list order.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Entity.MessageInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.CustomControl.MyImageView;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseAdapter;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.Other.NativeImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailAdapter extends AbstractBaseAdapter {

	private Context context;
	private List<MessageInfoEntity> entities;
	/**
	 * Used only as refreshImageView's loop cursor; getView declares a local of the same name.
	 */
	private MessageInfoEntity entity;
	private OnItemListener onItemListener;

	/**
	 * The list view goes to the base class, and refreshImageView later receives it to look up
	 * image views by tag.
	 */
	public DetailAdapter(Context context, List<MessageInfoEntity> entities, AbsListView absListView) {
		super(absListView);
		this.context = context;
		this.entities = entities;
	}
	/**
	 *  获取接口实例
	 * @param onItemListener
	 */
	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderItemView view;
		ActionActivity activity;
		if(convertView==null){
			view=new HolderItemView();
			activity=new ActionActivity(context, R.layout.main_detail_item,null);
			convertView=activity.getView();
			view.mLayout=activity.findViewById(R.id.layout);
			view.mDetailDate=activity.findViewById(R.id.detailDate);//通知时间
			view.mDetailType=activity.findViewById(R.id.detailType);//通知类型
			view.mDetailStatus=activity.findViewById(R.id.detailStatus);//通知状态
			view.mDetailContent=activity.findViewById(R.id.detailContent);//通知内容
			view.mDetailImg=activity.findViewById(R.id.detailImg);//通知图像
			convertView.setTag(view);

		}else{
			view=(HolderItemView)convertView.getTag();
		}
		MessageInfoEntity entity=entities.get(position);

		view.mDetailType.setText(entity.getMessageTag_name());
		view.mDetailContent.setText(entity.getMessage_content());
		//显示通知图片
		//加载图片显示
		if (entity.getMessage_resource() != null
				&&entity.getMessage_resource().size() > 0
				&& !Global
				.isEmpty(entity.getMessage_resource()
						.get(0).getUrl())) {
			// The URL is stored as the image view's tag so that refreshImageView can find this
			// view with findViewWithTag. On a cache miss the row shows no picture until that
			// refresh.
			view.mDetailImg.setTag(entity
					.getMessage_resource()
					.get(0).getUrl());
			view.mDetailImg.setVisibility(View.VISIBLE);
			// The cache key is derived from the URL by BaseGlobal.fetchUrlDownName, not the URL
			// itself.
			android.graphics.Bitmap bitmap = NativeImageLoader
					.getInstance()
					.getBitmapFromMemCache(
							BaseGlobal
									.fetchUrlDownName(entity
											.getMessage_resource()
											.get(0).getUrl()));
			if (bitmap != null) {
				view.mDetailImg
						.setImageBitmap(bitmap);
			} else {
				view.mDetailImg.setImageDrawable(null);
			}
		} else {
			view.mDetailImg.setVisibility(View.GONE);
		}

		
		// The date header appears on the first row, or when the day differs from the previous
		// row's. An unparseable time hides the header.
		Calendar currentDate = getStrToDate(entity
				.getMessage_createdAt());

		Calendar lastDate = null;
		if (position != 0) {
			lastDate = getStrToDate(entities.get(position - 1)
					.getMessage_createdAt());
		}

		// Position 0 always takes the else branch, so the first row shows its header whenever its
		// time parses.
		if (position != 0 && compareDate(lastDate, currentDate)) {
			view.mDetailDate.setVisibility(View.GONE);
		} else {
			if (currentDate != null) {
				view.mDetailDate.setVisibility(View.VISIBLE);
				// Calendar.MONTH is zero-based, so January's 0 is shown as 1; the text is month,
				// slash, day with no zero padding.
				int month = currentDate.get(Calendar.MONTH) + 1;
				int day = currentDate.get(Calendar.DATE);
				view.mDetailDate.setText(month + "/" + day);
			} else {
				view.mDetailDate.setVisibility(View.GONE);
			}
		}

		// The header colour follows this row's own unread-today count, even when the header itself
		// is hidden.
		if(entity.getToday_message_unread_count()>0){
			view.mDetailDate.setTextColor(Color.argb(0xff, 0xff, 0x10, 0x49));

		}else{
			view.mDetailDate.setTextColor(Color.argb(0xff, 0x66, 0x66, 0x66));
		}


		// Only the exact string "unread" counts as unread; any other value, including null, is
		// shown as read.
		if ("unread".equals(entity.getMessageUuid_status())) {
			view.mDetailStatus.setText("未读");
			view.mDetailStatus.setTextColor(Color.argb(0xff, 0xff, 0x10, 0x49));
			view.mLayout.setBackgroundResource(R.drawable.bg_layout_red);
		} else {
			view.mDetailStatus.setText("已读");
			view.mDetailStatus.setTextColor(Color.argb(0xff, 0x66, 0x66, 0x66));
			view.mLayout.setBackgroundResource(R.drawable.bg_layout_gray);
		}

		// Runs after the read-state block, so for article entries it overrides that block's
		// background and always blanks the status text; getTag must be non-null here. Only unread
		// entries whose tag name is "校园广播" get the blue background.
		if(entity.getTag().equals("article")) {
			Log.d("MyClick","校园广播来了");
			if ("unread".equals(entity.getMessageUuid_status())&&"校园广播".equals(entity.getMessageTag_name())) {
				view.mLayout.setBackgroundResource(R.drawable.bg_layout_blue);
				view.mDetailStatus.setText("");
				Log.d("MyClick","校园广播来了1");
			} else {
				view.mLayout.setBackgroundResource(R.drawable.bg_layout_gray);
				view.mDetailStatus.setText("");
			}
		}
		// Each bind replaces the listener, so taps report the row's current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemListener != null) {
					onItemListener.onItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	// 对比两个日历变量的年、月和日是否相等
	private boolean compareDate(Calendar lastDate, Calendar currentDate) {
		// True only when both calendars exist and share year, month and day; two times on the same
		// day at different hours compare equal, and a null on either side gives false.
		if (lastDate != null && currentDate != null
				&& lastDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
				&& lastDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
				&& lastDate.get(Calendar.DATE) == currentDate.get(Calendar.DATE)) {
			return true;
		}
		return false;
	}

	@Override
	protected void refreshImageView(AbsListView view, int start, int end) throws Exception {
		// Covers start up to end, excluding end; when i equals the list size the last entity is
		// used, so an end one past the list reuses the final item instead of throwing.
		for (int i = start; i < end; i++) {
			try {
				Log.d("MyClick",i+"校园广播来了小红1");
				Log.d("MyClick",end+"校园广播来了小红2");
				Log.d("MyClick",start+"校园广播来了小红3");
				if (i == entities.size()) {
					entity = entities.get(i - 1);
				} else {
					entity = entities.get(i);
				}

				if(entity.getMessage_resource()!=null&&entity.getMessage_resource()
						.size()>0&& !Global
						.isEmpty(entity.getMessage_resource()
								.get(0).getUrl())) {
					String path = entity.getMessage_resource().get(0).getUrl();
					// Finds the image view that getView tagged with this URL; if that row is off
					// screen or reused for another URL, nothing is found and no load starts.
					MyImageView myImageView = (MyImageView) view.findViewWithTag(path.toString());
					if (myImageView != null) {
						Picasso.with(context).load(path).into(myImageView);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 出错后停止刷新剩余的图片
				break;
			}
		}

	}

	// 将字符串转为时间格式
	private Calendar getStrToDate(String time) {
		// Expects "yyyy-MM-dd HH:mm:ss"; a string that does not parse yields null rather than
		// throwing, which callers treat as "no header".
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Calendar calendar = null;
		try {
			Date date = formatter.parse(time);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	// 将时间转为字符串格式
	private String getDateToStr(Calendar time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
		return formatter.format(time);
	}

	private final class HolderItemView {
		private TextViewCustom mDetailDate;
		private TextViewCustom mDetailType;
		private TextViewCustom mDetailStatus;
		private TextViewCustom mDetailContent;
		private MyImageView mDetailImg;
		private LinearLayout mLayout;
	}

}
