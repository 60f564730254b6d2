/*
 * Shows a list of class messages, each drawn in a recycled row with its type, content, an optional
 * image, a read-status label and a date header. getView fills the row from the entity at that
 * position and tags the image view with the message's first resource URL. refreshImageView later
 * looks that tag up among the visible positions to start loading the bitmap. The date header is
 * shown only on the first row of each calendar day, by comparing each row's parsed creation time
 * with the row above. Row clicks are forwarded to the listener set through setOnItemListener.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Module.Entity.ClassMessageInfoEntity;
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

public class TeDetailAdapter extends AbstractBaseAdapter {
	private List<ClassMessageInfoEntity> classMessage;
	private Context context;
	private OnItemListener onItemListener;
	private ClassMessageInfoEntity classMessageInfoEntity;

	public TeDetailAdapter(Context context, List<ClassMessageInfoEntity> data, AbsListView absListView) {
		super(absListView);
		this.context = context;
		this.classMessage = data;
	}

	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	/**
	 * Called with the first and last visible positions, inclusive; for each, it finds the image
	 * view whose tag is the first resource URL (the tag getView set) and asks it to load that URL.
	 * Any exception, such as an index past the list end, stops the loop, so later positions in the
	 * range are skipped.
	 */
	@Override
	protected void refreshImageView(AbsListView view, int firstImg, int lastImg) throws Exception {
		for (int i = firstImg; i <= lastImg; i++) {
			try {
				ClassMessageInfoEntity item = classMessage.get(i);
				if (item.getMessage_resource() != null && item.getMessage_resource().size() > 0
						&& !Global.isEmpty(item.getMessage_resource().get(0).getUrl())) {
					String tag = item.getMessage_resource().get(0).getUrl();
					// Returns null when the row is scrolled off or recycled to another message, in
					// which case nothing is loaded.
					MyImageView myImageView = (MyImageView) view.findViewWithTag(tag.toString());
					if (myImageView != null) {
						myImageView.setImageUrl(tag.toString());
						myImageView.loadingBitmap();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return classMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private final class HolderItemView {
		private LinearLayout mLayout;
		private TextViewCustom mDetailDate;
		private TextViewCustom mDetailType;
		private TextViewCustom mDetailStatus;
		private TextViewCustom mDetailContent;
		private MyImageView mDetailImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderItemView holder = null;
		if (convertView == null) {
			holder = new HolderItemView();
			ActionActivity axActivity = new ActionActivity(context, R.layout.teacher_tile, null);
			convertView = axActivity.getView();
			holder.mLayout = axActivity.findViewById(R.id.layoutTE);
			holder.mDetailDate = axActivity.findViewById(R.id.detailDateTE);
			holder.mDetailType = axActivity.findViewById(R.id.detailTypeTE);
			holder.mDetailStatus = axActivity.findViewById(R.id.detailStatusTE);
			holder.mDetailContent = axActivity.findViewById(R.id.detailContentTE);
			holder.mDetailImg = axActivity.findViewById(R.id.detailImgTE);
			convertView.setTag(holder);
		} else {
			holder = (HolderItemView) convertView.getTag();
		}

		ClassMessageInfoEntity classMessageInfoEntity = classMessage.get(position);
		holder.mDetailType.setText(classMessageInfoEntity.getMessageTag_name());
		holder.mDetailContent.setText(classMessageInfoEntity.getMessage_content());
		// Only the first resource is shown; an empty list or blank URL hides the image entirely.
		if (classMessageInfoEntity.getMessage_resource() != null
				&& classMessageInfoEntity.getMessage_resource().size() > 0
				&& !Global.isEmpty(classMessageInfoEntity.getMessage_resource().get(0).getUrl())) {
			holder.mDetailImg.setTag(classMessageInfoEntity.getMessage_resource().get(0).getUrl());
			Log.d("MYURL", classMessageInfoEntity.getMessage_resource().get(0).getUrl());
			holder.mDetailImg.setVisibility(View.VISIBLE);
			// A cache hit is shown at once; on a miss the view keeps whatever it had until
			// refreshImageView loads the URL.
			Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
					BaseGlobal.fetchUrlDownName(classMessageInfoEntity.getMessage_resource().get(0).getUrl()));
			if (bitmap != null)
				holder.mDetailImg.setImageBitmap(bitmap);
		} else {
			holder.mDetailImg.setVisibility(View.GONE);
		}

		// Either date can be null when parsing fails; compareDate then returns false.
		Calendar currentDate = getStrToDate(classMessageInfoEntity.getMessage_createdAt());
		Calendar last = null;
		if (position != 0) {
			last = getStrToDate(classMessage.get(position - 1).getMessage_createdAt());
		}

		// Rows on the same day as the previous row hide the header, so the date appears once per
		// day. For example, rows dated 3/5, 3/5 and 3/6 show "3/5", nothing, then "3/6".
		if (position != 0 && compareDate(last, currentDate)) {
			holder.mDetailDate.setVisibility(View.GONE);
		} else if (currentDate != null) {
			holder.mDetailDate.setVisibility(View.VISIBLE);
			// Calendar.MONTH is zero-based, so March (2) shows as 3.
			int m = currentDate.get(Calendar.MONTH) + 1;
			int d = currentDate.get(Calendar.DATE);
			holder.mDetailDate.setText(m + "/" + d);
		} else {
			holder.mDetailDate.setVisibility(View.GONE);
		}
		String readCount = classMessageInfoEntity.getMessage_receiver_read_count();
		int len = readCount.length();
		String totalReceiver = classMessageInfoEntity.getMessage_receiver_count();
		int len1 = totalReceiver.length();
		// Equal strings mean every receiver has read the message, which gives gray styling;
		// otherwise the row turns red and shows the read and total counts.
		if (classMessageInfoEntity.getMessage_receiver_count()
				.equals(classMessageInfoEntity.getMessage_receiver_read_count())) {
			holder.mDetailStatus.setText("全阅");
			holder.mDetailStatus.setTextColor(Color.argb(255, 102, 102, 102));
			holder.mDetailDate.setTextColor(Color.argb(255, 102, 102, 102));
			holder.mLayout.setBackgroundResource(R.drawable.bg_layout_gray);
		} else {
			holder.mDetailStatus
					.setText("已读" + readCount.substring(0, len - 2) + "/" + totalReceiver.substring(0, len1 - 2));
			holder.mDetailStatus.setTextColor(Color.argb(255, 255, 16, 73));
			holder.mDetailDate.setTextColor(Color.argb(255, 255, 16, 73));
			holder.mLayout.setBackgroundResource(R.drawable.bg_layout_red);
		}

		// Set on every bind rather than once, because a recycled row must report its current
		// position.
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

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and time zone; returns null when the text
	 * does not match.
	 */
	private Calendar getStrToDate(String strDate) {
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date newDate = null;
		Calendar cal = null;
		try {
			newDate = formatter.parse(strDate);
			cal = Calendar.getInstance();
			cal.setTime(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	private String getDateToStr(Calendar time) {
		SimpleDateFormat t = new SimpleDateFormat("MM/dd");
		return t.format(time);
	}

	/**
	 * True only when both dates are non-null and share year, month and day of month.
	 */
	private boolean compareDate(Calendar last, Calendar current) {
		return (last != null && current != null && last.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& last.get(Calendar.MONTH) == current.get(Calendar.MONTH)
				&& last.get(Calendar.DATE) == current.get(Calendar.DATE));
	}
}
