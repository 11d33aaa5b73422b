/*
 * Shows short toasts through one static Toast, created on the first call with that call's context;
 * later calls only change its text.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastDialog {
    private static Toast toast = null;

    public static void showToast(Context context, String content) {
        if (toast != null) {
            toast.setText(content);
        } else {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

}
