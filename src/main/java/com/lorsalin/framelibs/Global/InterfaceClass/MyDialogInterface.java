package com.lorsalin.framelibs.Global.InterfaceClass;

/**
 * Buttons of a confirm dialog.
 */
public interface MyDialogInterface {
    void onClickYes();

    void onClickCancel();
}
