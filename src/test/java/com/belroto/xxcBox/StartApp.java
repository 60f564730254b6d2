/*
 * Its single test keeps following every activity the app starts until none has appeared for a
 * while, so the report describes whichever screen the app settles on. printTexts walks that
 * screen's view tree depth-first to print its texts.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.xxcBox.Launch.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -Pstart test): starts the school server replacement, launches the app's
 * launcher activity under Robolectric, follows the activities it starts, then prints the front
 * activity with its visible texts and writes a screenshot to target/start.png.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("School server replacement: " + server.baseUrl());
        Activity front = show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        System.out.println("started .Launch.LaunchActivity (splash)");
        // The first wait is 4 seconds and each new activity pushes the end to 3 seconds after it.
        // For example, starts at 1 s and 2.5 s move the end to 5.5 s.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            // Posted main-thread work is run before the queue of started activities is checked.
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent from the queue, so each started activity
            // is built only once.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                System.out.println("started " + intent.getComponent().getShortClassName());
                // The intent's class is loaded by reflection and must be an Activity subclass;
                // setup takes it through create, start and resume.
                front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                end = System.currentTimeMillis() + 3000;
            }
            // The short sleep lets background threads make progress between looper passes.
            Thread.sleep(20);
        }
        View root = front.getWindow().getDecorView();
        System.out.println("Front activity: " + front.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private void printTexts(View view) {
        // Invisible or gone views are skipped together with all of their children, and empty texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
