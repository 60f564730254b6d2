/*
 * Shows one student's profile: avatar, name, age, gender icon, parent phone and a QR code of the
 * class uuid. initTitleBar reads the ClassStudentInfoEntity from the Global.entity extra into
 * classInfoEntity, and initUI and the click listeners read it afterwards. The avatar download and
 * the QR generation each run on a new background thread and pass their bitmap back through
 * runOnUiThread. Tapping the phone opens a confirm dialog that dials, and tapping the focus layout
 * opens the course focus screen for the same class uuid.
 */
package com.belroto.xxcBox.MainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialogPhone;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.CourseFocus.TeacherCourseFocusActivity;
import com.belroto.xxcBox.ErWeiMaProduce.QRCodeUtils;
import com.belroto.xxcBox.Module.Entity.ClassStudentInfoEntity;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StudentDetailActivity extends BaseTitleBarActivity {

    private ClassStudentInfoEntity classInfoEntity;

    private ImageView detailImg;

    private TextView parentName,parentAge,textJigouma;
    private ImageView parentSex;
    private TextViewCustom parentPhone;
    private ImageView imageErweima;//二维码
    /**
     * Set again on each showErWeiMaDialog call; the background thread writes the QR image to this
     * path and the UI thread decodes it from the same path.
     */
    private String filePath;    //生成二维码的文件路径

    private AlertDialog dialog1;

    private LinearLayout focusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_student_detail);
        // initUI reads classInfoEntity, which only initTitleBar assigns, so initTitleBar must have
        // run before this call or the first access throws a NullPointerException.
        this.initUI();

    }
    private void initUI(){
        detailImg = (ImageView) findViewById(R.id.detailImg);
        parentName = $.findViewById(R.id.parentName);
        parentAge = $.findViewById(R.id.parentAge);
        parentSex = $.findViewById(R.id.parentSex);
        parentPhone = $.findViewById(R.id.parentPhone);
        imageErweima = $.findViewById(R.id.imageErweima);
        textJigouma = $.findViewById(R.id.textJigouma);
        focusLayout = $.findViewById(R.id.focus_layout);
        // A null or empty avatar URL falls back to a gender placeholder. Any gender other than
        // "male", including null, gets the female image.
        if (classInfoEntity.getStudent_avatar() == null || classInfoEntity.getStudent_avatar().equals("")) {
            if ("male".equals(classInfoEntity.getStudent_gender())) {
                detailImg.setImageResource(R.mipmap.student_male);
            } else {
                detailImg.setImageResource(R.mipmap.student_female);
            }
        } else {
            // The avatar loads asynchronously, so detailImg stays empty until the download thread
            // posts the bitmap.
            setIcon(classInfoEntity.getStudent_avatar());
        }
        parentName.setText(classInfoEntity.getStudent_name());
        parentAge.setText(classInfoEntity.getStudent_age());
        if ("male".equals(classInfoEntity.getStudent_gender())) {
            parentSex.setImageResource(R.mipmap.icon_gender_boy_3x);
        } else {
            parentSex.setImageResource(R.mipmap.icon_gender_girl_3x);
        }

        //判断是父亲或者是母亲的信息
        if (classInfoEntity.getStudent_kin().equals("father")) {
            parentPhone.setText("父亲: " + classInfoEntity.getStudent_phone());
        } else {
            parentPhone.setText("母亲: " + classInfoEntity.getStudent_phone());
        }

        // Starts QR generation in the background; the uuid set in textJigouma just below is the
        // same text that is encoded in the QR image.
        showErWeiMaDialog();
        textJigouma.setText(classInfoEntity.getStudentClass_uuid());

        //电话通话弹框

        parentPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhoneDialog();
            }
        });

        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent courseIntent = new Intent(StudentDetailActivity.this, TeacherCourseFocusActivity.class);
                // Hands the class uuid to the course focus screen under the key "uuid".
                courseIntent.putExtra("uuid", classInfoEntity.getStudentClass_uuid());
                startActivity(courseIntent);
            }
        });
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        classInfoEntity = (ClassStudentInfoEntity)getIntent().getSerializableExtra(Global.entity);

        titleBar.setTitleText(classInfoEntity.getStudent_name());
    }

    private void callPhoneDialog(){
        CustomDialogPhone dialog = new CustomDialogPhone(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                // Dials only when the phone has non-blank text. ACTION_CALL places the call
                // directly without the dialer asking first, so the app needs the CALL_PHONE
                // permission.
                if (classInfoEntity.getStudent_phone().trim().length() != 0){
                    Intent  phoneIntent = new Intent(
                            "android.intent.action.CALL", Uri.parse("tel:" + classInfoEntity.getStudent_phone()));
                    startActivity(phoneIntent);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        // The label follows the same father/mother rule as the phone text set in initUI.
        if (classInfoEntity.getStudent_kin().equals("father")) {
            dialog.setMessage("父亲");
        } else {
            dialog.setMessage("母亲");
        }
        dialog.setMessagePhone(classInfoEntity.getStudent_phone());
        dialog.setOKText("拨打电话");
    }

    private void setIcon(final String url){
        new Thread(){
            @Override
            public void run() {
                super.run();

                // If the URL is malformed, myFileUrl stays null, the openConnection call in the
                // second try fails, and that catch prints the trace and leaves detailImg as it
                // was.
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmapIs = BitmapFactory.decodeStream(is);
                    // Views may only be changed on the UI thread, so the bitmap is posted there.
                    // If the stream does not decode, the bitmap is null and setting it clears the
                    // image.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailImg.setImageBitmap(bitmapIs);
                        }
                    });
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    //生成二维码并显示

    private void showErWeiMaDialog(){
        final String uuid = classInfoEntity.getStudentClass_uuid();
        // The millisecond timestamp gives each visit a new file name, made of "qr_", the current
        // time and ".jpg", in the directory chosen by getFileRoot.
        filePath = getFileRoot(this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encodes the uuid as a 400 by 400 QR image with the app logo decoded from
                // resources and writes it to filePath; the image is shown only when this returns
                // true.
                boolean success = QRCodeUtils.createQRImage(uuid, 400, 400, BitmapFactory.decodeResource(StudentDetailActivity.this.getResources(),R.mipmap.img_logo_96 ), filePath);
                if (success){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageErweima.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });
                }
            }
        }).start();
    }

    private  String getFileRoot(Context context){
        // Uses the app's external files directory when storage is mounted and that directory
        // exists; otherwise it uses the internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File external = context.getExternalFilesDir(null);
            if (external != null){
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

}
