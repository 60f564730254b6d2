/*
 * Binds notification entries into article rows showing title, creation time, a fixed system image
 * and an unread marker. A string flag in a private SharedPreferences file is set when the adapter
 * is created and cleared when row 0 is bound. Each row's top banner view depends on that flag and
 * on whether it is row 0. Taps on a row's layout go to the OnItemListener set through
 * setOnItemListener.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.NotificationInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

/**
 * Notification Adapter
 */
public class NotificationInfoAdapter extends BaseAdapter {
	
	private Context context;
private List<NotificationInfoEntity> notificationInfo;
	private NotificationInfoEntity notificationInfoEntity;
private OnItemListener onItemListener;
/**
 * Holds the marker shared between the constructor and getView; commit writes it synchronously
 * before the constructor returns.
 */
private final SharedPreferences topTextView;

public NotificationInfoAdapter(Context context, List<NotificationInfoEntity> notificationInfo) {
	this.context = context;
	this.notificationInfo = notificationInfo;
	// The constructor writes a marker that getView clears when row 0 binds. The file is this
	// adapter's own, so constructing another adapter does not reset it.
	topTextView = context.getSharedPreferences("notificationTopTextView", Context.MODE_PRIVATE);
	topTextView.edit().putString("topTextView", "topTextViewed").commit();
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
	return notificationInfo.size();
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
		activity=new ActionActivity(context, R.layout.article_item,null);
		view=new HolderItemView();
		// 文章标题
		view.mTitle=activity.findViewById(R.id.title);

		// 接收文章 状态
		view.mArticleReceiverStatus=activity.findViewById(R.id.articleReceiver_status);

		// 文章日期
		view.mCreatedAt=activity.findViewById(R.id.created_at);
			// 设置顶部textView 背景颜色
			view.setBackGround = activity.findViewById(R.id.setBackGround);
			view.systemImage = activity.findViewById(R.id.system_image);
			view.mLayout = activity.findViewById(R.id.mLayout);


		convertView=activity.getView();
		//3.获取Holderview 并且缓存对应控件
		convertView.setTag(view);

	}else{
		//4.取出holderview
		view=(HolderItemView)convertView.getTag();
	}
	NotificationInfoEntity notificationInfoEntity=notificationInfo.get(position);

	//设置顶部textView 的背景颜色
	String topTextViewing = topTextView.getString("topTextView","");
	Log.d("Teacher",topTextViewing+"老师2"+position);

	// Row 0 always shows the banner. Another row hides it only after the marker is gone; a
	// non-zero row bound before row 0 keeps the banner state its recycled view already had.
	if(position==0){
		topTextView.edit().clear().commit();
		view.setBackGround.setVisibility(View.VISIBLE);
	}
	if(topTextViewing.equals("")&&position!=0){
		view.setBackGround.setVisibility(View.GONE);
	}
	// 校园广播标题
	view.mTitle.setText(notificationInfoEntity.getTitle());

	// 创建时间
	view.mCreatedAt.setText(notificationInfoEntity.getCreated_at());
	// The same bundled drawable is loaded into every row, whatever the entry.
	Picasso.with(context).load(R.drawable.img_text_3x).into(view.systemImage);
	// 设置图片点击接收文章 后位置显示
	if (notificationInfoEntity.getRead_status().equals("read")) {
		view.mArticleReceiverStatus.setVisibility(View.INVISIBLE);
	} else {
		view.mArticleReceiverStatus.setVisibility(View.VISIBLE);
	}


	//对自定义listview的监控
	view.mLayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onItemListener != null) {
				onItemListener.onItemClick(v, position);
			}
		}
	});
	return convertView;
}


private final class HolderItemView{
	// 文章标题
	private TextViewCustom mTitle;
	// 创建时间
	private TextViewCustom mCreatedAt;
	//设置textview背景显示控件
	private TextView setBackGround;
	//校园广播图片
	private ImageView systemImage;
	//接收文章状态
	private ImageView mArticleReceiverStatus;
	//把5个变量放在一个LinearLayout 中
	private LinearLayout mLayout;
}

}
