/*
 * Callback that reports a tapped view and its list position.
 */
package com.belroto.xxcBox.SettingActivity;

import android.view.View;

public interface OnItemListener {
	void onItemClick(View view, int position);
}
