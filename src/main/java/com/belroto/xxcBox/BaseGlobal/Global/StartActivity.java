/*
 * Declares one call that any implementer can use to start a screen for a result, given an Intent
 * and a request code.
 */
package com.belroto.xxcBox.BaseGlobal.Global;

import android.content.Intent;

public interface StartActivity {
    void startActivityForResult(Intent intent, int requestCode);
}
