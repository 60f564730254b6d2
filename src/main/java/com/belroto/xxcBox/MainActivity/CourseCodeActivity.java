/*
 * Displays a student's course code as text and as a QR image, next to the student and class names,
 * all taken from the entity passed in the launching intent. initTitleBar stores that entity and
 * initView reads it, so the title bar setup has to happen first. The QR image is written to a file
 * on a worker thread and its path is passed to the handler. The handler decodes it into the
 * ImageView and then deletes the file.
 */
package com.belroto.xxcBox.MainActivity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.ErWeiMaProduce.QRCodeUtils;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;

import java.io.File;

public class CourseCodeActivity extends BaseTitleBarActivity {

    private TextView className;
    private TextViewCustom studentName;
    private String studentNameText, classNameText, courseCode;
    private ImageView imageCode;
    private UUIDInfoEntity uuidInfoEntity;
    private TextViewCustom studentCode;
    /**
     * Path of the most recent QR file. showErWeiMa sets this field and also keeps a final local
     * copy for its threads.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_course_code);

        initView();
    }

    private void initView() {

        studentNameText = uuidInfoEntity.getStudent_name();
        classNameText = uuidInfoEntity.getClass_name();
        courseCode = uuidInfoEntity.getUuid();

        studentName = $.findViewById(R.id.studentName);
        className = $.findViewById(R.id.className);
        imageCode = $.findViewById(R.id.imageCode);
        studentCode = $.findViewById(R.id.studentCode);

        showErWeiMa();

        studentName.setText(studentNameText);
        className.setText(classNameText);
        studentCode.setText(courseCode);
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);

        uuidInfoEntity = (UUIDInfoEntity) getIntent().getSerializableExtra(Global.entity);
        titleBar.setTitleText("课程码");
    }

    private void showErWeiMa() {
        final String uuid = courseCode;
        // The timestamp makes each file name unique, so every visit writes a new image instead of
        // overwriting an earlier one; the handler deletes it once it is shown.
        final String filePath = getFileRoot(CourseCodeActivity.this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
                this.filePath = filePath;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Encodes the code at 1200 by 1200, passing the img_logo_96 bitmap, and writes the
                // result to filePath. If this reports failure, no message is sent and the image
                // stays empty.
                boolean success = QRCodeUtils.createQRImage(uuid, 1200, 1200,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.img_logo_96), filePath);
                if (success) {

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // This thread only posts the message; the Handler delivers it on the
                            // thread it was created on.
                            Message msg = handler.obtainMessage();
                            msg.obj = filePath;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        }).start();
    }

    /**
     * Prefers the app's external files directory when external storage is mounted and that
     * directory exists; otherwise it uses the internal files directory.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to that thread's looper and may update the ImageView.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            imageCode.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj));
            // The file is removed right after decoding, because the bitmap already holds the
            // pixels.
            new File((String) msg.obj).delete();
        }
    };
}
