package com.belroto.xxcBox.TeacherSendMessageActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;

/**
 * Preview of the chosen picture at extra "ID" of the message being written; "删除" takes it out of
 * Bimp (SendMessageActivity's grid shows the rest when it comes back).
 */
public class PhotoActivity extends BaseTitleBarActivity {

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.s_photo_activity);
        ImageView image = $.findViewById(R.id.s_photo_image);
        image.setImageBitmap(Bimp.bmp.get(id));
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        id = getIntent().getIntExtra("ID", 0);
        titleBar.setTitleText((id + 1) + "/" + Bimp.bmp.size());
        titleBar.setRightText("删除");
        CustomTitleBarBackControl.ring_tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bmp holds the decoded first max paths of drr: all three shrink together
                Bimp.bmp.remove(id);
                Bimp.drr.remove(id);
                Bimp.max--;
                finish();
            }
        });
    }
}
