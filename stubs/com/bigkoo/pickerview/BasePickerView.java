package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the base class of the Android-PickerView library (com.bigkoo.pickerview). It holds
 * only the members the app calls: a dialog with the picker wheels, a title and
 * cancel/confirm buttons; confirm hands the choice to the subclass.
 */
public abstract class BasePickerView {

    protected final Context context;
    private String title = "";

    protected BasePickerView(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /**
     * Opens the picker dialog with the current values.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(createContentView())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .show();
    }

    /**
     * Builds the wheels, set to the current values.
     */
    protected abstract View createContentView();

    /**
     * Reads the wheels and calls the listener.
     */
    protected abstract void onConfirm();
}
