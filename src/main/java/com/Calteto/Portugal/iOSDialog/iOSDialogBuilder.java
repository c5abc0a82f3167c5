/*
 * Collects a dialog's texts, buttons and flags through chained setters. build() then makes a new
 * iOSDialog and applies them, so one builder can produce several identical dialogs. By default the
 * dialog is cancelable and the positive label is not bold. The buttons do not close the dialog
 * themselves: each listener receives the dialog and decides.
 */
package com.Calteto.Portugal.iOSDialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Calteto.Portugal.R;

public class iOSDialogBuilder {
    private final Context context;
    private String title, subtitle, positiveLabel, negativeLabel;
    /**
     * cancelable starts as true, so the back key closes the dialog unless setCancelable(false) is
     * called.
     */
    private boolean boldPositiveLabel, cancelable = true;
    private iOSDialogClickListener positiveListener, negativeListener;

    public iOSDialogBuilder(Context context) {
        this.context = context;
    }

    public iOSDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public iOSDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public iOSDialogBuilder setBoldPositiveLabel(boolean bold) {
        this.boldPositiveLabel = bold;
        return this;
    }

    public iOSDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public iOSDialogBuilder setNegativeListener(String label, iOSDialogClickListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public iOSDialog build() {
        final iOSDialog dialog = new iOSDialog(context);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_subtitle)).setText(subtitle);

        Button positive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
        positive.setText(positiveLabel);
        if (boldPositiveLabel) {
            // A null typeface with BOLD asks for the default family in bold.
            positive.setTypeface(null, Typeface.BOLD);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the button is clicked, not at build time, so
                // both listeners must be set before the buttons can be tapped.
                positiveListener.onClick(dialog);
            }
        });

        Button negative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
        negative.setText(negativeLabel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(dialog);
            }
        });
        return dialog;
    }
}
