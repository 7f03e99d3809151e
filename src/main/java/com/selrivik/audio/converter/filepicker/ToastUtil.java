/*
 * Keeps one helper bound to the application context and shows short toasts through it. getInstance
 * builds a new instance when the application context passed in differs by identity from the cached
 * one. The cached helper therefore holds no activity.
 */
package com.selrivik.audio.converter.filepicker;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through the application context.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private final Context context;

    private ToastUtil(Context context) {
        this.context = context;
    }

    public static ToastUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ToastUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
