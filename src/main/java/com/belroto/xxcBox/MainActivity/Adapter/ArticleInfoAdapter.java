/*
 * Adapts a list of articles to rows showing a title, a date, the broadcast icon and an unread dot.
 * A row view is inflated once, its views are kept in a holder stored as the view's tag, and the
 * holder is rebound for each position. A tap on a row goes to the OnItemListener with that row's
 * position. The caller's list is stored, not copied, so its changes show after
 * notifyDataSetChanged.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.ArticleInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

/**
 * Article (校园广播) Adapter
 */
public class ArticleInfoAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleInfoEntity> articleInfo;
    /**
     * Must be set before rows can be tapped, because the click handler calls it without a null
     * check.
     */
    private OnItemListener onItemListener;

    public ArticleInfoAdapter(Context context, List<ArticleInfoEntity> articleInfo) {
        this.context = context;
        this.articleInfo = articleInfo;
    }

    /**
     * 获取接口实例
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public int getCount() {
        return articleInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return articleInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderItemView view;
        if (convertView == null) {
            // A row is inflated only when the ListView has no view to recycle.
            ActionActivity activity = new ActionActivity(context, R.layout.article_item, null);
            view = new HolderItemView();
            view.mTitle = activity.findViewById(R.id.title);
            view.mArticleReceiverStatus = activity.findViewById(R.id.articleReceiver_status);
            view.mCreatedAt = activity.findViewById(R.id.created_at);
            view.setBackGround = activity.findViewById(R.id.setBackGround);
            view.systemImage = activity.findViewById(R.id.system_image);
            view.mLayout = activity.findViewById(R.id.mLayout);
            convertView = activity.getView();
            convertView.setTag(view);
        } else {
            // A recycled row carries the holder made when it was inflated, so no view lookups are
            // repeated.
            view = (HolderItemView) convertView.getTag();
        }
        ArticleInfoEntity articleInfoEntity = articleInfo.get(position);

        // 顶部间隔只在第一行显示
        view.setBackGround.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        view.mTitle.setText(articleInfoEntity.getTitle());
        view.mCreatedAt.setText(articleInfoEntity.getCreated_at());
        // Every field is set on each bind, because a recycled row still shows its previous item.
        // Below, the dot is hidden only for the exact status "read"; a null or any other value
        // shows it, and INVISIBLE keeps its space.
        view.systemImage.setImageResource(R.drawable.icon_xiaoxi_guangbo_3x);
        // 未读文章显示红点
        view.mArticleReceiverStatus.setVisibility("read".equals(articleInfoEntity.getRead_status()) ? View.INVISIBLE : View.VISIBLE);

        // A new listener on each bind captures this position and replaces the one left from the
        // row's previous use.
        view.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * Views of one row, found once at inflation and kept in the row's tag.
     */
    private final class HolderItemView {
        // 文章标题
        private TextViewCustom mTitle;
        // 创建时间
        private TextViewCustom mCreatedAt;
        // 第一行上方的间隔
        private TextView setBackGround;
        // 校园广播图片
        private ImageView systemImage;
        // 接收文章状态
        private ImageView mArticleReceiverStatus;
        /**
         * The clickable container of the row.
         */
        private LinearLayout mLayout;
    }
}
