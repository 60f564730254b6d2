/*
 * Turns a list of ChatMsgEntity into chat rows for a list view, keeping a reference to the
 * caller's list rather than a copy. getItemViewType and getViewTypeCount split rows into two kinds
 * by msgType, so the list only hands back a recycled row built with the same layout. getView
 * builds a row through ActionActivity only when none is recycled, keeps its four child views in a
 * HolderItemView tag, and fills in text and avatar on every call.
 */
package com.belroto.xxcBox.PrivateLatter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Chat bubbles: the friend's messages on the left, one's own on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * View type numbers; they must stay within 0 to getViewTypeCount() - 1, i.e. 0 and 1.
     */
    private static final int FRIEND = 0;
    private static final int SELF = 1;

    private Context context;
    private List<ChatMsgEntity> data;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the layout chosen in getView: true gives FRIEND and s_chat_left, false
        // gives SELF and s_chat_right.
        return data.get(position).getMsgType() ? FRIEND : SELF;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = data.get(position);
        HolderItemView holderItem;
        // A non-null convertView was made for this same view type, so the holder in its tag
        // matches the layout this entity needs.
        if (convertView == null) {
            ActionActivity view = new ActionActivity(context, entity.getMsgType() ? R.layout.s_chat_left : R.layout.s_chat_right, null);
            holderItem = new HolderItemView();
            holderItem.date = view.findViewById(R.id.s_chat_date);
            holderItem.avatar = view.findViewById(R.id.s_chat_avatar);
            holderItem.name = view.findViewById(R.id.s_chat_name);
            holderItem.text = view.findViewById(R.id.s_chat_text);
            convertView = view.getView();
            // The tag lets later calls for a recycled row skip the four findViewById lookups.
            convertView.setTag(holderItem);
        } else {
            holderItem = (HolderItemView) convertView.getTag();
        }
        holderItem.date.setText(entity.getDate());
        holderItem.name.setText(entity.getName());
        holderItem.text.setText(entity.getMessage());
        //头像
        if (entity.getUserAvatar() == null) {
            // Without an avatar URL a bundled image is used: teacher_female for the friend's
            // messages, parent_male for one's own.
            Picasso.with(context).load(entity.getMsgType() ? R.mipmap.teacher_female : R.mipmap.parent_male).into(holderItem.avatar);
        } else {
            Picasso.with(context).load(entity.getUserAvatar()).into(holderItem.avatar);
        }
        return convertView;
    }

    private final class HolderItemView {
        private TextView date;
        private ImageView avatar;
        private TextView name;
        private TextView text;
    }
}
