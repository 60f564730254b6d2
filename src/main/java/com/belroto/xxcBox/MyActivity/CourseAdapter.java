/*
 * Feeds a ListView with one row per UUIDInfoEntity, showing organization, student name and class
 * name with a status label. The constructor stores "topTextViewed" in the "topTextView"
 * preferences file, and getView reads and clears that flag so row 0 shows its setBackGround view
 * while later rows hide it. CourseFocusActivity writes and clears the same file and key, so both
 * lists act on one shared flag.
 */
package com.belroto.xxcBox.MyActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
    private Context context;
    private List<UUIDInfoEntity> entities;
    private final SharedPreferences topTextView;

    public CourseAdapter(Context context, List<UUIDInfoEntity> entities) {
        this.context = context;
        this.entities = entities;
        topTextView = context.getSharedPreferences("topTextView", context.MODE_PRIVATE);
        // Rows at other positions bound before row 0 leave setBackGround as it is; once row 0
        // clears the flag, later rows read an empty string and hide it.
        topTextView.edit().putString("topTextView", "topTextViewed").commit();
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
        HolderItemView holderItem = null;
        // A new row keeps its HolderItemView as the tag, so a recycled convertView reuses the
        // looked-up views.
        if (null == convertView) {
            ActionActivity actionActivity = new ActionActivity(context, R.layout.course_item, null);
            holderItem = new HolderItemView();
            holderItem.mSettingSchool = actionActivity.findViewById(R.id.settingSchool);
            holderItem.mSettingName = actionActivity.findViewById(R.id.settingName);
            holderItem.mSettingClass = actionActivity.findViewById(R.id.settingClass);
            holderItem.setBackGround = actionActivity.findViewById(R.id.setBackGround);
            convertView = actionActivity.getView();
            convertView.setTag(holderItem);
        } else {
            holderItem = (HolderItemView) convertView.getTag();
        }
        try {
            UUIDInfoEntity entity = entities.get(position);
            // The flag is read before row 0 clears it, so row 0 shows the marker whatever the
            // value; e.g. row 0 binds and clears the flag, then binding row 3 reads "" and sets it
            // GONE.
            String topTextViewing = topTextView.getString("topTextView", "");
            if (position == 0) {
                topTextView.edit().clear().commit();
                holderItem.setBackGround.setVisibility(View.VISIBLE);
            }
            if (topTextViewing.equals("") && position != 0) {
                holderItem.setBackGround.setVisibility(View.GONE);
            }
            holderItem.mSettingSchool.setText(entity.getOrganization_name());
            holderItem.mSettingName.setText(entity.getStudent_name());
            // Only prepare, active, stop and finish set a label; any other status sets no text, so
            // the row keeps its previous text, and a null status throws and is absorbed by the
            // empty catch.
            if (entity.getClass_status().equals("prepare")) {
                holderItem.mSettingClass.setText(entity.getClass_name() + " (预开班)");
            } else if (entity.getClass_status().equals("active")) {
                holderItem.mSettingClass.setText(entity.getClass_name() + " (开课中)");
            } else if (entity.getClass_status().equals("stop")) {
                holderItem.mSettingClass.setText(entity.getClass_name() + " (停班中)");
            } else if (entity.getClass_status().equals("finish")) {
                holderItem.mSettingClass.setText(entity.getClass_name() + " (已毕业)");
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    private final class HolderItemView {
        private TextViewCustom mSettingSchool;
        private TextViewCustom mSettingName;
        private TextViewCustom mSettingClass;
        private TextView setBackGround;
    }
}
