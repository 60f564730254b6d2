/*
 * A plain ListView that ListViewPullDownView creates in code through its only constructor.
 */
package com.lorsalin.framelibs.CustomControl.RefreshListView;

import android.content.Context;
import android.widget.ListView;

/**
 * The list inside ListViewPullDownView.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }
}
