/*
 * On the alarm it sends the STOP action to RadioPlayerService only while an instance exists, so no
 * service is started just to be stopped, and then clears the timer keys in either case.
 */
package com.Calteto.Portugal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Calteto.Portugal.services.RadioPlayerService;

/**
 * The sleep timer's alarm: stops the playback and turns the stored timer off.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RadioPlayerService.getInstance() != null) {
            Intent stop = new Intent(context, RadioPlayerService.class);
            stop.setAction("com.Calteto.Portugal.action.STOP");
            context.startService(stop);
        }
        new SharedPref(context).setSleepTime(false, 0, 0);
    }
}
