/*
 * Holds the Volley queue for the whole process. The instance is stored in onCreate, so getInstance
 * returns null before the Application starts. The queue is made on the first request and bound to
 * the application context, so it outlives any activity.
 */
package com.Calteto.Portugal.activities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(req);
    }
}
