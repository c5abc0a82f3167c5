/*
 * Adds nothing to LinearLayoutManager so far: its one constructor passes the context straight to
 * the parent's.
 */
package com.Calteto.Portugal;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
