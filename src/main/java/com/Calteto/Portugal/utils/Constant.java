/*
 * Static fields hold one set of player values for the whole process; AppHost resets all but
 * is_app_open and simpleExoPlayer before each test.
 */
package com.Calteto.Portugal.utils;

import com.Calteto.Portugal.models.ItemRadio;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

/**
 * Player state shared by the activity, the fragments and RadioPlayerService.
 */
public class Constant {

    // the play list and the selected station in it
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    /**
     * Index into item_radio; it only means something while it is below the list's size.
     */
    public static int position = 0;
    // true: live radio
    public static Boolean radio_type = true;
    public static Boolean is_playing = false;
    public static Boolean is_app_open = false;
    public static String metadata = "";
    public static SimpleExoPlayer simpleExoPlayer;
}
