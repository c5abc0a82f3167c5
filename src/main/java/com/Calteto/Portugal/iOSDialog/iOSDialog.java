/*
 * Drops the window title before setContentView, as Android requires for requestWindowFeature, then
 * inflates the dialog_ios layout.
 */
package com.Calteto.Portugal.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.Calteto.Portugal.R;

// A plain dialog with a title, a subtitle and two buttons, filled in by iOSDialogBuilder
public class iOSDialog extends Dialog {

    public iOSDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ios);
    }
}
