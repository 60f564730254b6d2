/*
 * Fills a list of conversation rows. getView either reuses a row or builds a new one, and keeps
 * the row's child views in a HolderItemView stored as the row's tag. It then writes the friend's
 * name, last message, avatar, formatted time and unread badge from the entity at that position.
 * The entity list is held by reference, so changes the caller makes appear on the next refresh.
 * Each tap on a row's group is forwarded with its current position to the listener given to
 * setOnItemListener, and that listener must be set before any row is tapped.
 */
package com.belroto.xxcBox.PrivateLatter.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds each SiXinDialogInfoEntity in dialogs to one chat_item row. Taps on a row's group
 * layout go to the OnItemListener with that row's position.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor, not copied. getCount and getView read it at call
     * time, so it must not shrink between a refresh and the rows being drawn.
     */
    private List<SiXinDialogInfoEntity> dialogs;
    private Context context;
    private OnItemListener onItemListener;
    private Activity activity;
    private Bitmap bitmapIs;
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public MessageAdapter(Activity activity, Context context, List<SiXinDialogInfoEntity> dialogs) {
        this.context = context;
        this.activity = activity;
        this.dialogs = dialogs;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when entries are inserted into or removed from
        // dialogs.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderItemView holderItem = null;

        // A null convertView means no recycled row is available. The row is then built once, its
        // children are looked up once and kept in the holder, and the holder is stored as the tag
        // so later reuse skips every findViewById.
        if (convertView == null) {
            ActionActivity view = new ActionActivity(context, R.layout.chat_item, null);
            holderItem = new HolderItemView();
            holderItem.chat_name = view.findViewById(R.id.chat_name);
            holderItem.chat_content = view.findViewById(R.id.chat_content);
            holderItem.chat_time = view.findViewById(R.id.chat_time);
            holderItem.chat_image = view.findViewById(R.id.chat_image);
            holderItem.group = view.findViewById(R.id.group);
            holderItem.messageNum = view.findViewById(R.id.messageNum);
            // The root view from getView is what gets tagged and returned to the list, not the
            // ActionActivity object itself.
            convertView = view.getView();
            convertView.setTag(holderItem);
        } else {
            holderItem = (HolderItemView) convertView.getTag();
        }
        //昵称
        if (dialogs.get(position).getFriend_userName().length()>12) {
            holderItem.chat_name.setText(dialogs.get(position).getFriend_userName().substring(0,12)+"..");
        }else{
            holderItem.chat_name.setText(dialogs.get(position).getFriend_userName());
        }
        //信息内容
        holderItem.chat_content.setText(dialogs.get(position).getLast_content());
        Log.d("MyNUM5t5",dialogs.get(position).getFriend_userAvatar()+"看看"+position);
        //头像
        if (dialogs.get(position).getFriend_userAvatar()==null) {
            Picasso.with(context).load(R.mipmap.teacher_female).into(holderItem.chat_image);
        }else {
            Picasso.with(context).load(dialogs.get(position).getFriend_userAvatar()).into(holderItem.chat_image);
        }
        //时间 对时间的格式进行类型转换
        try {
            // The time is shown as "MM/dd HH:mm". If parsing fails, chat_time is left empty.
            holderItem.chat_time.setText(convertToString(convertToDate(dialogs.get(position).getLast_sentTime())));
        } catch (Exception e) {
            e.printStackTrace();
            holderItem.chat_time.setText("");
        }
        //消息数量
        String num=dialogs.get(position).getUnread_count();
        // The unread count is parsed after its last two characters are dropped, so a value such as
        // "12.0" becomes 12. The string must have at least two characters and a numeric remainder,
        // because this parse is outside the try block and a failure would throw out of getView.
        if ((Integer.parseInt(num.substring(0,num.length()-2)))>0) {  //如果未处理消息超过0条显示数字消息小红点
            Log.d("MyNUM5t5",position+"中斤斤计较5");
            Log.d("MyNUM",dialogs.get(position).getUnread_count()+"哈哈哈1");
            holderItem.messageNum.setVisibility(View.VISIBLE);
            // Counts above 99 are shown as "99", so 150 shows 99, while counts from 1 to 99 show
            // the number itself.
            if ((Integer.parseInt(num.substring(0,num.length()-2)))>99) {  // 如果超过99条置换成99
                holderItem.messageNum.setText("99");
            }else holderItem.messageNum.setText(""+(Integer.parseInt(num.substring(0,num.length()-2))));
        }else  {    //未处理消息为0的话隐藏数字消息
            Log.d("MyNUM",dialogs.get(position).getUnread_count()+"哈哈哈");
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
            // messages lay out alike.
            holderItem.messageNum.setVisibility(View.INVISIBLE);
        }


        // The click listener is set on every call, not only when the row is built, because a
        // recycled row must report the position it shows now. The final copy lets the anonymous
        // class reach the holder.
        final HolderItemView view=holderItem;
        holderItem.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    view.group.setClickable(true);
                }
                view.group.setFocusable(false);
                onItemListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    private final class HolderItemView {
        private TextViewCustom chat_name;
        private TextViewCustom chat_content;
        private TextViewCustom chat_time;
        private TextViewCustom messageNum;
        private ImageView chat_image;
        private LinearLayout group;
    }

    /**
     * Uses the default locale and time zone. A new formatter per call means no SimpleDateFormat
     * instance is shared, since that class is not thread-safe.
     */
    public static String convertToString(Date date) {
        //设置日期转换格式
        DateFormat df = new SimpleDateFormat("MM/dd HH:mm");
        return df.format(date);
    }

    /**
     * The text must start with the pattern year-month-day hour:minute:second. Otherwise parse
     * throws a ParseException, which getView catches to blank the time.
     */
    public static Date convertToDate(String strDate) throws Exception {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(strDate);
    }
}
