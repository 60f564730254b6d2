/*
 * Binds a list of UUIDInfoEntity records to rows that show organization, student and class names,
 * each row with a delete icon that reports its position to a listener. Each row is inflated once
 * from class_set_item through ActionActivity. Its views are cached in a holder stored as the
 * view's tag, so recycled rows skip the lookups.
 */
package com.belroto.xxcBox.SettingActivity.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

public class ClassAdapter extends BaseAdapter {

	private Context context;
	private List<UUIDInfoEntity> entities;
	/**
	 * Optional, and read only when the icon is tapped, so it can be set after rows are built;
	 * while it is null, taps on the delete icon do nothing.
	 */
	private OnItemListener deleteClick;

	public ClassAdapter(Context context, List<UUIDInfoEntity> entities){
		this.context=context;
		this.entities=entities;
	}

	public void setDeleteClick(OnItemListener deleteClick) {
		this.deleteClick = deleteClick;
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
		// A null convertView means a fresh row; otherwise the holder from the earlier inflate is
		// reused.
		if(convertView== null){
			ActionActivity $ = new ActionActivity(context, R.layout.class_set_item, null);
			holderItem = new HolderItemView();
			holderItem.mSettingSchool = $.findViewById(R.id.settingSchool);
			holderItem.mSettingName = $.findViewById(R.id.settingName);
			holderItem.mSettingClass = $.findViewById(R.id.settingClass);
			holderItem.mSettingDel = $.findViewById(R.id.settingDel);
			convertView = $.getView();
			convertView.setTag(holderItem);
		}else{
			holderItem = (HolderItemView) convertView.getTag();
		}
		// Any exception while binding, such as a position past the list end, is swallowed, and the
		// row is returned unchanged, so a recycled row keeps its previous text.
		try {
			UUIDInfoEntity entity = entities.get(position);
			holderItem.mSettingSchool.setText(entity.getOrganization_name());
			holderItem.mSettingName.setText(entity.getStudent_name());
			holderItem.mSettingClass.setText(entity.getClass_name());
			// The listener is replaced on every bind so the captured position matches the row now
			// shown rather than the one the recycled view first held.
			holderItem.mSettingDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteClick != null) {
						deleteClick.onItemClick(v,position);
					}
				}
			});

		} catch (Exception ex) {
		}
		return convertView;
	}

	private final class HolderItemView {
		private TextViewCustom mSettingSchool;
		private TextViewCustom mSettingName;
		private TextViewCustom mSettingClass;
		private ImageView mSettingDel;
	}
}
