package com.lorsalin.framelibs.Global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds an inflated layout (or an existing view tree) and finds views in it. Not an Activity.
 */
public class ActionActivity {

    private final View view;

    public ActionActivity(Context context, int layoutResID) {
        this(context, layoutResID, null);
    }

    public ActionActivity(Context context, int layoutResID, ViewGroup root) {
        view = LayoutInflater.from(context).inflate(layoutResID, root);
    }

    /**
     * Searches an existing view tree, including views added to it later.
     */
    public ActionActivity(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }
}
