package com.belroto.xxcBox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.Fragment.NewsFragment;

import org.junit.Test;

public class MessagesTest extends AppTest {
    @Test
    public void probe() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        home.findViewById(R.id.s_tab2).performClick();
        settle(1500);
        ListView list = home.findViewById(R.id.courseListViewTE) == null ? null : ((com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView) home.findViewById(R.id.courseListViewTE)).getListView();
        System.out.println("PROBE count=" + list.getCount() + " children=" + list.getChildCount());
        dump(home.getWindow().getDecorView(), "");
    }

    private void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println("PROBE " + ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
