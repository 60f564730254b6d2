/*
 * Binds class student entries into rows showing name, age and a gender icon. It uses the same
 * banner scheme as the notification list, with its own SharedPreferences file. The constructor
 * writes a marker there, row 0 shows the banner and clears it, and later rows hide the banner once
 * the marker is gone.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Module.Entity.ClassStudentInfoEntity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

/**
 * Student Adapter
 */
public class StudentAdapter extends BaseAdapter {
	
	private Context context;
private List<ClassStudentInfoEntity> studentList;
/**
 * Lives in a file named "topTextView", separate from the notification adapter's file, so the two
 * adapters' markers do not affect each other.
 */
private final SharedPreferences topTextView;

public StudentAdapter(Context context, List<ClassStudentInfoEntity> studentList) {
	this.context = context;
	this.studentList = studentList;
	topTextView = context.getSharedPreferences("topTextView", Context.MODE_PRIVATE);
	topTextView.edit().putString("topTextView", "topTextViewed").commit();
}

@Override
public int getCount() {
	return studentList.size();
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
		activity=new ActionActivity(context, R.layout.student_item,null);
		view=new HolderItemView();
		// 学生姓名
		view.studentname=activity.findViewById(R.id.studentname);

		//学生年龄
		view.studentAge=activity.findViewById(R.id.studentAge);

		//性别
		view.imageSex=activity.findViewById(R.id.imageSex);

			// 设置顶部textView 背景颜色
			view.setBackGround = activity.findViewById(R.id.setBackGround);


		convertView=activity.getView();
		//3.获取Holderview 并且缓存对应控件
		convertView.setTag(view);

	}else{
		//4.取出holderview
		view=(HolderItemView)convertView.getTag();
	}
	// Any exception while binding is swallowed and the row is returned partly bound. A null gender
	// gets the girl icon.
	try {
		//5.从json数据集合当提
		ClassStudentInfoEntity entity = studentList.get(position);


		//设置顶部textView 的背景颜色
		String topTextViewing = topTextView.getString("topTextView", "");


		// The marker was read before this clear, so on the first bind of row 0 later rows still
		// see it until they rebind; after that, every non-zero row hides its banner.
		if (position == 0) {
			topTextView.edit().clear().commit();
			view.setBackGround.setVisibility(View.VISIBLE);
		}
		if (topTextViewing.equals("") && position != 0) {
			view.setBackGround.setVisibility(View.GONE);
		}

		//姓名
		view.studentname.setText(entity.getStudent_name());

//学生年龄
		view.studentAge.setText(entity.getStudent_age());

//性别
		if ("male".equals(entity.getStudent_gender())) {
			view.imageSex.setImageResource(R.mipmap.icon_gender_boy_3x);
		} else {
			view.imageSex.setImageResource(R.mipmap.icon_gender_girl_3x);
		}
	}catch (Exception e){


	}

	return convertView;
}


private final class HolderItemView{


	// 姓名
	private TextView studentname;
	//年龄
	private TextViewCustom studentAge;
	//性别
	private ImageView imageSex;
	//设置textview背景显示控件
	private TextView setBackGround;
}

}
