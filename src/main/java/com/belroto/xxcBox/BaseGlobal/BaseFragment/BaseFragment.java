/*
 * Gives app fragments a concrete ApplicationFragment whose fetchApplication simply defers to the
 * superclass.
 */
package com.belroto.xxcBox.BaseGlobal.BaseFragment;

import com.lorsalin.framelibs.Global.AbstractClass.ApplicationFragment;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

public class BaseFragment extends ApplicationFragment {
    @Override
    public BaseApplication fetchApplication() {
        return super.fetchApplication();
    }
}
