/*
 * Holds the text of one BottomDialog row; addItem shows it and passes it back on a tap.
 */
package com.belroto.xxcBox.BaseGlobal.Global.bean;

/**
 * One row of a BottomDialog.
 */
public class DialogListViewItem {
    private String text;

    public DialogListViewItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
