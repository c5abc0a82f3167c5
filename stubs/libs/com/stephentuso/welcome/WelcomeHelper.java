// Stand-in for the welcome-screen library's WelcomeHelper: forceShow() just starts the given welcome activity.
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Intent;

public class WelcomeHelper {

    private final Activity activity;
    private final Class<?> activityClass;

    public WelcomeHelper(Activity activity, Class<?> activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }

    public void forceShow() {
        activity.startActivity(new Intent(activity, activityClass));
    }
}
