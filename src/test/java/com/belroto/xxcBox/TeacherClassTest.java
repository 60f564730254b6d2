package com.belroto.xxcBox;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TeacherClassTest extends AppTest {
    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        until("active", () -> names(home, 0).size() == 2);
        click(home, R.id.finish_radio);
        until("finish", () -> names(home, 3).size() == 1);
        System.out.println(names(home, 3));
        click(home, R.id.stop_radio);
        until("stop", () -> names(home, 2).size() == 1);
        click(home, R.id.active_radio);
        click(row(home, 0, "少儿美术A班"));
        ClassManagerActivity cm = next(ClassManagerActivity.class);
        System.out.println(text(cm.getWindow().getDecorView(), R.id.studentNum) + text(cm.getWindow().getDecorView(), R.id.classStatus));
        click(cm, R.id.classStatus);
        View d = dialog().getWindow().getDecorView();
        ListView lv = d.findViewById(android.R.id.list);
        System.out.println("rows " + lv.getChildCount());
        click(lv.getChildAt(1).findViewById(R.id.message_typeS));
        click(d.findViewById(R.id.dOK));
        toast("修改成功");
        System.out.println(server.data().getAsJsonArray("classes").get(0));
        click(home, R.id.prepare_radio);
        until("prepare", () -> names(home, 1).size() == 2);
        click(home, R.id.active_radio);
        until("active", () -> names(home, 0).size() == 1);
    }

    private View page(TEMainActivity home, int i) {
        Fragment cf = home.getSupportFragmentManager().findFragmentById(R.id.s_content);
        Fragment f = cf.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.myvp + ":" + i);
        return f == null ? null : f.getView();
    }

    private List<String> names(TEMainActivity home, int i) {
        List<String> out = new ArrayList<>();
        View p = page(home, i);
        if (p != null) texts(p, R.id.s_class_name, out);
        return out;
    }

    private View row(TEMainActivity home, int i, String name) {
        List<View> out = new ArrayList<>();
        find(page(home, i), name, out);
        return (View) out.get(0).getParent();
    }

    private void texts(View v, int id, List<String> out) {
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    private void find(View v, String text, List<View> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }
}
