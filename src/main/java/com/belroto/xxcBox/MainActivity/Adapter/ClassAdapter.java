/*
 * Adapts a teacher's list of classes to rows with the same pattern: inflate once, keep the holder
 * in the tag, rebind per position. Each bind sets the class name, a head count cut from the size
 * string, and a status label with its colour. A row tap reports its position to the
 * OnItemListener.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

/**
 * Teacher's classes of one status: name, size and status of each class; a row click goes to the
 * OnItemListener.
 */
public class ClassAdapter extends BaseAdapter {

    private Context context;
    private List<ClassInfoEntity> classTable;
    /**
     * Must be set before rows can be tapped, because the click handler calls it without a null
     * check.
     */
    private OnItemListener onItemListener;

    public ClassAdapter(Context context, List<ClassInfoEntity> classTable) {
        this.context = context;
        this.classTable = classTable;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public int getCount() {
        return classTable.size();
    }

    @Override
    public Object getItem(int position) {
        return classTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderItemView holderItem;
        // A row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            ActionActivity view = new ActionActivity(context, R.layout.s_class_item, null);
            holderItem = new HolderItemView();
            holderItem.group = view.findViewById(R.id.s_class_group);
            holderItem.className = view.findViewById(R.id.s_class_name);
            holderItem.classSize = view.findViewById(R.id.s_class_size);
            holderItem.classState = view.findViewById(R.id.s_class_state);
            convertView = view.getView();
            convertView.setTag(holderItem);
        } else {
            holderItem = (HolderItemView) convertView.getTag();
        }
        ClassInfoEntity entity = classTable.get(position);
        holderItem.className.setText(entity.getClass_name());
        // class_size arrives as "30.0"
        String size = entity.getClass_size();
        // Drops the last two characters, so "30.0" becomes "30" and is shown as "30人". "30.50"
        // would give "30.5", and a value shorter than two characters makes substring throw.
        holderItem.classSize.setText(size.substring(0, size.length() - 2) + "人");
        // Maps prepare, active, stop and finish to a label and colour. A null status throws
        // NullPointerException. Any other value leaves the label and colour of a recycled row, or
        // the layout default on a new one.
        if (entity.getClass_status().equals("prepare")) {
            holderItem.classState.setText("预开班");
            holderItem.classState.setTextColor(Color.parseColor("#CD9B1D"));
        } else if (entity.getClass_status().equals("active")) {
            holderItem.classState.setText("开课中");
            holderItem.classState.setTextColor(Color.parseColor("#3399ff"));
        } else if (entity.getClass_status().equals("stop")) {
            holderItem.classState.setText("停班中");
            holderItem.classState.setTextColor(Color.parseColor("#FF3030"));
        } else if (entity.getClass_status().equals("finish")) {
            holderItem.classState.setText("已毕业");
            holderItem.classState.setTextColor(Color.parseColor("#d0d0d0"));
        }
        // A new listener on each bind captures this position, replacing the one from the row's
        // previous use.
        holderItem.group.setOnClickListener(new View.OnClickListener() {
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
        private LinearLayout group;
        private TextView className;
        private TextView classSize;
        private TextView classState;
    }
}
