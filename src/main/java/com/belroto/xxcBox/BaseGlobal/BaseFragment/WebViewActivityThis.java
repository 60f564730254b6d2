/*
 * Hosts a WebViewFragment. onCreate copies the message, share and title extras from the launching
 * intent into the fragment's arguments, under the same keys ApplicationTitleBarFragment reads. It
 * then swaps the fragment into OtherContent and, when a TAGNAME extra is present, posts a "see"
 * statistic for the message. Missing string extras are copied as null, and STATUS defaults to
 * false.
 */
package com.belroto.xxcBox.BaseGlobal.BaseFragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.AbstractClass.ApplicationActivity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class WebViewActivityThis extends ApplicationActivity {
    private WebViewFragment webViewFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otheractivity);
        Bundle bundle=new Bundle();
        bundle.putString("TITLE",getIntent().getStringExtra("TITLE"));
        bundle.putString("URL",getIntent().getStringExtra("URL"));
        bundle.putString("context",getIntent().getStringExtra("context"));
        bundle.putString("message_id",getIntent().getStringExtra("message_id"));
        bundle.putString("message_createdAt",getIntent().getStringExtra("message_createdAt"));
        bundle.putString("TAG",getIntent().getStringExtra("TAG"));
        bundle.putString("TAGNAME",getIntent().getStringExtra("TAGNAME"));
        bundle.putString("IMAGEURL",getIntent().getStringExtra("IMAGEURL"));
        bundle.putString("STEXT",getIntent().getStringExtra("STEXT"));
        bundle.putString("SURL",getIntent().getStringExtra("SURL"));
        bundle.putString("STITLE",getIntent().getStringExtra("STITLE"));
        bundle.putBoolean("STATUS", getIntent().getBooleanExtra("STATUS", false));
        webViewFragment=new WebViewFragment();
        webViewFragment.setArguments(bundle);
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in OtherContent before adding this one.
        transaction.replace(R.id.OtherContent,webViewFragment);
        transaction.commit();
        // The statistic is sent only for launches that name a source. The extra is passed as the
        // source and "see" as the tag.
        if(getIntent().getStringExtra("TAGNAME")!=null) {
            tongJiData(getIntent().getStringExtra("message_id"), getIntent().getStringExtra("TAGNAME"), "see");
        }
    }
    /**
     * Plain delegation, so back behaviour is the activity default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The server reply is only cast to String and logged, and failures have no effect on the
     * screen.
     */
    private void tongJiData(String id, String source, String tag) {

        MainService service = new MainService((MyApplication) fetchApplication());
        service.tongJiData(id,source,tag,new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                String data = (String) object;
                Log.d("HUSIM",data);
            }
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }
}
