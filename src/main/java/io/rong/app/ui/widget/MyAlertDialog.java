/*
 * AlertDialog subclass that adds nothing beyond construction with a context.
 */
package io.rong.app.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

public class MyAlertDialog extends AlertDialog {

    public MyAlertDialog(Context context) {
        super(context);
    }
}
