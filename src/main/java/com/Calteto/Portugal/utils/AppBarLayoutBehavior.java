package com.Calteto.Portugal.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The behaviour of the main screen's app bar in its CoordinatorLayout.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
