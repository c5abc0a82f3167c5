/*
 * Wraps the "setting" preferences file with typed getters and setters, all writing through apply,
 * so the change is written to disk in the background while reads see it at once. The sleep timer
 * is three keys that are always written together: a flag, an end time in wall-clock milliseconds
 * and an id, where false, 0 and 0 mean no timer. The two colours come from resources, not from the
 * file.
 */
package com.Calteto.Portugal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.Calteto.Portugal.R;

/**
 * The app's stored settings: login state, user name and e-mail, the sleep timer, and the two theme colours.
 */
public class SharedPref {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean isLogined() {
        return sharedPreferences.getBoolean("logined", false);
    }

    public void setLogined(boolean logined) {
        sharedPreferences.edit().putBoolean("logined", logined).apply();
    }

    public String getUserName() {
        return sharedPreferences.getString("user_name", "");
    }

    public void setUserName(String name) {
        sharedPreferences.edit().putString("user_name", name).apply();
    }

    public String getEmail() {
        return sharedPreferences.getString("email", "");
    }

    public void setEmail(String email) {
        sharedPreferences.edit().putString("email", email).apply();
    }

    /**
     * One edit holds all three keys, so the flag, end time and id of a timer are stored together
     * rather than one by one.
     */
    public void setSleepTime(Boolean isTimerOn, long sleepTime, int id) {
        sharedPreferences.edit()
                .putBoolean("isTimerOn", isTimerOn)
                .putLong("sleepTime", sleepTime)
                .putInt("sleepTimeID", id)
                .apply();
    }

    public Boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("isTimerOn", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleepTime", 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt("sleepTimeID", 0);
    }

    /**
     * Turns off a timer whose end time has already passed.
     */
    public void setCheckSleepTime() {
        // With no timer the stored time is 0, which is always in the past, so this also rewrites
        // values that are already off.
        if (getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0, 0);
        }
    }

    public int getFirstColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public int getSecondColor() {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }
}
