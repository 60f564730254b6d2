package com.lorsalin.framelibs.Global.WebAPI;

import android.content.Context;

import com.lorsalin.framelibs.CustomControl.ToastMessage;

/**
 * Callback of one server call (see BaseWebAPI). T is read from the anonymous subclass: a List of
 * entities is converted from the answer's data; Object, String or a raw subclass get the data as
 * JSON text. All methods run on the main thread; onFinish always comes last.
 */
public class APIResponse<T> {

    private final Context context;

    public APIResponse(Context context) {
        this.context = context;
    }

    /** Called before the request is sent. */
    public void onStart() {
    }

    public void onSuccess(T object) {
    }

    /** The server's message for a code other than 0, or a network error text; shown as a toast. */
    public void onFailure(String message) {
        ToastMessage.getInstance().showToast(context, message);
    }

    /** Called after onSuccess or onFailure. */
    public void onFinish() {
    }
}
