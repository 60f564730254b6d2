/*
 * Checks two kinds of start: one with nothing stored, and one whose stored login cannot reach the
 * server. The first test follows the splash to the guide, turns the pager's pages to check which
 * dot is highlighted, and presses the guide's two buttons to see which role number lands in the
 * config preferences. The second points the app's first base URL at a port with nothing listening
 * before starting.
 */
package com.belroto.xxcBox;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.TeacherLoginActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;

import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Nothing stored: the splash, then the guide whose dots follow its three pages; its buttons pick the role. */
    @Test
    public void startShowsGuideWhoseButtonsChooseTheRole() {
        LaunchActivity splash = show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        WelcomeActivity guide = next(WelcomeActivity.class);
        assertTrue(splash.isFinishing());

        ViewPager pager = guide.findViewById(R.id.detailInfoViewPager);
        LinearLayout dots = guide.findViewById(R.id.viewGroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // On each page, the dot with the same index must come from the red drawable and the other
        // two from the blur mipmap; on page 1, for example, dots 0 and 2 are blur.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page ? R.drawable.banner_dian_red : R.mipmap.banner_dian_blur,
                        shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
            }
        }

        // The guide is clicked again after the first button's screen opens, so it must still be
        // usable; the teacher button stores 3 and the parent button stores 4.
        click(guide, R.id.registerBTN);
        next(TeacherLoginActivity.class);
        assertEquals(3, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("login", 0));
        click(guide, R.id.loginBTN);
        next(WXEntryActivity.class);
        assertEquals(4, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("login", 0));
    }

    /** A server out of reach: the start's login fails with the network message, and the guide shows. */
    @Test
    public void unreachableServerGivesNetworkMessage() throws Exception {
        // Port 0 picks a free port, and closing the socket at the end of the try leaves it with no
        // listener, so the start's login connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            BaseApplication.baseUrlArray[0] = "http://127.0.0.1:" + closed.getLocalPort() + "/api/v1";
        }
        storeLogin(3, TEACHER);
        startApp(WelcomeActivity.class);
        toast("网络连接失败，请检查网络");
    }
}
