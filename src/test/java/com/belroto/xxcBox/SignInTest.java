package com.belroto.xxcBox;

import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void logoutFromParentSettings() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        String session = session();
        home.findViewById(R.id.s_tab3).performClick();
        click(home, R.id.my_set);
        ParentSetActivity set = next(ParentSetActivity.class);
        click(set, R.id.logout);
        click(dialog().findViewById(R.id.dialogOK));
        next(WelcomeActivity.class);
        assertTrue(home.isFinishing() && set.isFinishing());
        until("the server to end the session", () -> !known(session));
    }

    private String session() {
        for (Cookie cookie : new PersistentCookieStore(app).getCookies()) {
            if (cookie.getName().equals("XXC_SESSION")) return cookie.getValue();
        }
        throw new AssertionError("no session");
    }

    /** Whether the server still answers the session as signed in. */
    private boolean known(String session) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/user/whoAmI.json").openConnection();
            c.setRequestProperty("Cookie", "XXC_SESSION=" + session);
            try (InputStream in = c.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":0");
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
