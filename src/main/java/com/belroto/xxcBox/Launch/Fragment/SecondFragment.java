/*
 * Second guide page: when attached, the fragment sets its layout through the BaseFragment
 * content-view helper.
 */
package com.belroto.xxcBox.Launch.Fragment;

import android.content.Context;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.BaseFragment;
import com.belroto.xxcBox.R;

/*引导页 第二页*/
public class SecondFragment extends BaseFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContentView(R.layout.second_fragment);
    }
}
