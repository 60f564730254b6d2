/*
 * Binds a list of course entities to the home screen's list rows, each showing class name,
 * admission time, student, school, a coloured class status and an unread-message badge. getView
 * builds or reuses a row, fills it from the entity at that position, and attaches three click
 * handlers. Two of them open other screens with the same entity as an extra. The third passes taps
 * on the row area to an OnItemListener set through setOnItemListener. The list is held by
 * reference and read both at bind time and at click time.
 */
package com.belroto.xxcBox.MainActivity.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.CourseFuctionActivity;
import com.belroto.xxcBox.MainActivity.MainDetailActivity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.OnItemListener;
import com.lorsalin.framelibs.Global.ActionActivity;

import java.util.List;

/**
 *   首页Listview的自定义类
 */
public class CourseAdapter extends BaseAdapter implements OnItemListener {

    //加载角标 的 高宽
    private static final int IMAGE_HALFWIDTH =40;
    private Context context;
    /**
     * Not copied: getCount, getView and the click handlers all read this same list, so changes
     * made by its owner show up on the next bind or click.
     */
    private List<UUIDInfoEntity> entities;
    /**
     * May stay null; then taps on the row area only change its focus and clickable flags.
     */
    private OnItemListener onItemListener;
    private android.graphics.Bitmap logo;
    private  UUIDInfoEntity  entity;

    public CourseAdapter(Context context, List<UUIDInfoEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    //获取接口实例
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, as getItemId returns 0; the handlers below index the
        // list directly instead of going through these.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous click listeners can reach the row's views.
        final HolderItemView view;
        ActionActivity activity;
        // A row is built only when no recycled view is offered. Its child views are looked up once
        // and kept in the holder stored as the row's tag, so the else branch relies on every
        // recycled view having come from this method.
        if (convertView == null) {
            activity=new ActionActivity(context, R.layout.main_item,null);
            view=new HolderItemView();
            view.mClassName= activity.findViewById(R.id.class_newname);//最新课程名称
            view.classState= activity.findViewById(R.id.classState);    //班级状态
            view.mImage= activity.findViewById(R.id.imageView);			 //二维码图像
            view.mGroup= activity.findViewById(R.id.group);			//整个Listview item 区域布局
            view.mLiner= activity.findViewById(R.id.liner);			//整个Listview item 区域布局
            view.mEnterSchoolTime= activity.findViewById(R.id.enterSchoolTime);//学生入学时间
            view.mName= activity.findViewById(R.id.name);			 //学生姓名
            view.mSchoolName= activity.findViewById(R.id.schoolName);//学校名称
            view.mCourseNew= activity.findViewById(R.id.courseNew); //最新课程区域按钮
            view.mMessageNum= activity.findViewById(R.id.messageNum);//最新课程通知数目显示区域
            convertView=activity.getView();
             //3.获取Holderview 并且缓存对应控件
             convertView.setTag(view);
        }else {
            //4.取出holderview
             view= (HolderItemView) convertView.getTag();
        }
           //5.从数据集合当题
           UUIDInfoEntity entity = entities.get(position);
        //6.设置显示的内容
        view.mClassName.setText(entity.getClass_name());
        view.mEnterSchoolTime.setText(entity.getAdmission_time()+"入学");
        view.mName.setText(entity.getStudent_name());
        view.mSchoolName.setText(entity.getOrganization_name());
        // Set on every bind because a recycled row would otherwise keep whatever the previous item
        // left.
        view.mLiner.setBackgroundResource(R.drawable.bg_layout_gray_white);

        // Only the four known status strings change the label and colour; any other value leaves
        // the text and colour from the row's previous use. equals is called on the status, so it
        // must be non-null.
        if (entity.getClass_status().equals("prepare")) {
            view.classState.setText("预开班");
            view.classState.setTextColor(Color.parseColor("#CD9B1D"));
        } else if (entity.getClass_status().equals("active")) {
            view.classState.setText("开课中");
            view.classState.setTextColor(Color.parseColor("#3399ff"));
        } else if (entity.getClass_status().equals("stop")) {
            view.classState.setText("停班中");
            view.classState.setTextColor(Color.parseColor("#FF3030"));
        } else if (entity.getClass_status().equals("finish")) {
            view.classState.setText("已毕业");
            view.classState.setTextColor(Color.parseColor("#d0d0d0"));
        }
        //二维码事件
        view.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row area is made unclickable while the intent is built and sent, and made
                // clickable again right after.
                view.mGroup.setClickable(false);
                view.mGroup.setFocusable(true);
                Intent intent = new Intent(context, CourseFuctionActivity.class);
                // The item is re-read from the list at click time, not taken from the binding.
                intent.putExtra(Global.entity,entities.get(position));
                context.startActivity(intent);
                /**
                 * 执行后重新启用button的单击事件
                 */
                view.mGroup.setClickable(true);
                view.mGroup.setFocusable(true);
            }
        });
        //最新课程事件
        view.mCourseNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainDetailActivity.class);
                // For this putExtra call to compile, UUIDInfoEntity must be Serializable or
                // Parcelable; the receiving screen reads it under the Global.entity key.
                intent.putExtra(Global.entity,entities.get(position));
                context.startActivity(intent);
            }
        });
        //对角标的设置
        if (entity.getMessage_unreadCount() > 0) {
            Log.d("syso","二维码");
            view.mMessageNum.setVisibility(View.VISIBLE);
            // The badge is capped: 150 unread shows "99", while 5 shows "5".
            if (entity.getMessage_unreadCount() > 99) {
                view.mMessageNum.setText("99");
            } else {
                //保证mMessageNum始终为String型 否则消息数对应不上
                view.mMessageNum.setText(entity.getMessage_unreadCount() + "");
            }
            view.mGroup.setBackgroundResource(R.drawable.bg_layout_red);
        } else {
            view.mMessageNum.setVisibility(View.GONE);
            view.mGroup.setBackgroundResource(R.drawable.bg_layout_gray);
        }

        // Listeners are replaced on every bind, and each captures the current final position, so a
        // recycled row reports the position it now shows.
        view.mGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clickable is restored only when a listener is present, but focusable is cleared
                // on every tap.
                if (onItemListener != null) {
                    view.mGroup.setClickable(true);
                }
                view.mGroup.setFocusable(false);
                if (onItemListener != null) {
                    onItemListener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * @param view     点击的View
     * @param position 被点击的View的索引值
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Caches one row's child views so rebinding a recycled row needs no further lookups.
     */
    private final class HolderItemView{
        private TextViewCustom mClassName;
        private TextViewCustom classState;
        private ImageView mImage;
        private LinearLayout mGroup;
        private LinearLayout mLiner;
        private TextViewCustom mEnterSchoolTime;
        private TextViewCustom mName;
        private TextViewCustom mSchoolName;
        private TextViewCustom mCourseNew;
        private TextViewCustom mMessageNum;
    }

}
