/*
 * A plain View offering only the two-argument constructor that layout inflation calls.
 */
package com.Calteto.Portugal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The strip behind the status bar at the top of the main screen.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
