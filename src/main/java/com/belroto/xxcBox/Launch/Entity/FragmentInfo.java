package com.belroto.xxcBox.Launch.Entity;

import android.os.Bundle;

/**
 * A guide page: the fragment class name and its arguments for Fragment.instantiate.
 */
public class FragmentInfo {
    private String name;
    private Bundle bundle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nothing sets arguments for the guide pages, so this stays null.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
