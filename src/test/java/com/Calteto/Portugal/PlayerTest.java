/*
 * Plays stations from the recent list and checks the player controls, the RadioPlayerService and
 * the shared ExoPlayer held in Constant. start() launches and waits for ten rows. tapRow() scrolls
 * a row into view and taps it, which fills Constant.item_radio and Constant.position.
 * waitPlaying() polls until the player, the service and the collapsed bar all agree on the
 * station, and assertStopped() checks that quitting, by exit dialog or sleep timer, removes both
 * the service and the player.
 */
package com.Calteto.Portugal;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.server.ApiServer;
import com.Calteto.Portugal.services.RadioPlayerService;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.SharedPref;
import com.Calteto.Portugal.utils.SleepTimeReceiver;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppHost {

    @Test
    public void tappedStationPlaysWithItsNamesAndStreamTitleAndPlayButtonPausesAndResumes() throws Exception {
        start();
        tapRow(2);
        ItemRadio station = at(2);
        waitPlaying(station);
        // The test server's request log shows that this station's stream path was fetched.
        assertTrue(server.requests().contains("stream/" + station.getRadio_id()));
        assertTrue(shows(R.id.img_player_play, R.drawable.ic_pause_white));
        assertEquals(station.getRadio_name(), text(R.id.txt_radio_name_expand));
        // The expected metadata is read from the server's station data, so the check follows
        // whatever title that data gives the stream.
        String title = title(station.getRadio_id());
        waitFor("the stream title", () -> title.equals(text(R.id.txt_metadata)));
        assertEquals(title, text(R.id.txt_metadata_expand));

        // The play button toggles: the first press pauses (isPlaying and playWhenReady both false,
        // play icon shown), and the second resumes the same station.
        click(R.id.img_player_play);
        waitFor("the pause", () -> shows(R.id.img_player_play, R.drawable.ic_play_arrow_white));
        assertFalse(Constant.simpleExoPlayer.isPlaying());
        assertFalse(Constant.simpleExoPlayer.getPlayWhenReady());
        click(R.id.img_player_play);
        waitPlaying(station);
        assertTrue(shows(R.id.img_player_play, R.drawable.ic_pause_white));
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursAndStopAtTheEnds() {
        start();
        tapRow(0);
        waitPlaying(at(0));
        // The instance is kept to prove that previous at index 0 neither replaces the player nor
        // moves the position.
        SimpleExoPlayer first = Constant.simpleExoPlayer;
        click(R.id.img_player_previous);
        frames(10);
        assertEquals(0, Constant.position);
        assertSame(first, Constant.simpleExoPlayer);
        assertEquals(at(0).getRadio_name(), text(R.id.txt_radio_name));

        click(R.id.img_player_next);
        waitPlaying(at(1));
        // The expanded panel has its own next and previous buttons, and they move the same shared
        // position as the collapsed ones.
        click(R.id.img_previous_expand);
        waitPlaying(at(0));

        // With ten stations loaded, last is 9, and nine quick presses walk from position 0 to 9
        // before a single wait for the final station.
        int last = Constant.item_radio.size() - 1;
        for (int i = 0; i < last; i++) {
            click(R.id.img_next_expand);
        }
        waitPlaying(at(last));
        SimpleExoPlayer end = Constant.simpleExoPlayer;
        // At the last index, next leaves the position, the player instance and the shown name
        // unchanged.
        click(R.id.img_player_next);
        frames(10);
        assertEquals(last, Constant.position);
        assertSame(end, Constant.simpleExoPlayer);
        assertEquals(at(last).getRadio_name(), text(R.id.txt_radio_name));
    }

    @Test
    public void exitDialogQuitEndsPlaybackAndTheService() {
        MainActivity main = start();
        tapRow(1);
        waitPlaying(at(1));
        // what Android reports while the service runs (Robolectric lists none unless told)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, RadioPlayerService.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // The instance is kept because Constant.simpleExoPlayer is cleared on quit, and
        // assertStopped() needs the old player to check that it went idle.
        SimpleExoPlayer player = Constant.simpleExoPlayer;
        main.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertStopped(player);
    }

    @Test
    public void sleepTimerSchedulesShowsCountdownStopsAndWhenDueEndsPlayback() {
        MainActivity main = start();
        tapRow(3);
        waitPlaying(at(3));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        SharedPref pref = new SharedPref(main);

        click(R.id.img_timer);
        AlertDialog picker = (AlertDialog) latestDialog();
        // The minutes seek bar is the first child of frameLayout in the picker; progress 5 must
        // show as "5" plus the minutes label.
        SeekBar minutes = (SeekBar) ((FrameLayout) picker.findViewById(R.id.frameLayout)).getChildAt(0);
        minutes.setProgress(5);
        assertEquals("5 " + main.getString(R.string.min), ((TextView) picker.findViewById(R.id.txt_minutes)).getText().toString());
        // now is read just before confirming, so the trigger should be 5 × 60000 = 300000 ms
        // later, with 3000 ms allowed for the time the press takes.
        long now = System.currentTimeMillis();
        press(picker, DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The timer is an exact RTC wakeup alarm aimed at SleepTimeReceiver, and SharedPref keeps
        // both the on flag and the same trigger time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(300000, alarm.getTriggerAtMs() - now, 3000);
        assertTrue(pref.getIsSleepTimeOn());
        assertEquals(alarm.getTriggerAtMs(), pref.getSleepTime());

        // While a timer is on, the same button opens a countdown instead of the picker; it reads
        // 00:05:00 or 00:04:59 depending on whether a second has passed, and its positive button
        // cancels the alarm and clears the flag.
        click(R.id.img_timer);
        AlertDialog countdown = (AlertDialog) latestDialog();
        String left = ((TextView) countdown.findViewById(R.id.txt_time)).getText().toString();
        assertTrue(left, left.equals("00:05:00") || left.equals("00:04:59"));
        press(countdown, DialogInterface.BUTTON_POSITIVE);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(pref.getIsSleepTimeOn());

        // a new timer (the picker's 1 minute) runs out
        click(R.id.img_timer);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        SimpleExoPlayer player = Constant.simpleExoPlayer;
        // Firing the alarm delivers it at once, and the receiver ends playback the same way
        // quitting does and clears the timer flag.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertStopped(player);
        assertFalse(pref.getIsSleepTimeOn());
    }

    @Test
    public void panelExpandsForFavouriteShareAndVolumeThenCollapses() {
        MainActivity main = start();
        tapRow(4);
        ItemRadio station = at(4);
        waitPlaying(station);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);

        // Expanding shows the full player at about full opacity and hides the collapsed bar.
        click(R.id.lyt_collapse);
        frames(60);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_expand).getVisibility());
        assertEquals(1f, main.findViewById(R.id.ll_expand).getAlpha(), 0.05f);
        assertEquals(View.GONE, main.findViewById(R.id.lyt_collapse).getVisibility());

        DatabaseHandler favourites = new DatabaseHandler(main);
        // The star stores the playing station in the database and fills the icon; a second press
        // removes it and restores the outline.
        click(R.id.img_favorite);
        assertEquals(station.getRadio_name(), favourites.getFavRow(station.getRadio_id()).get(0).getRadio_name());
        assertTrue(shows(R.id.img_favorite, R.drawable.ic_star_white));
        click(R.id.img_favorite);
        assertFalse(favourites.checkFav(station.getRadio_id()));
        assertTrue(shows(R.id.img_favorite, R.drawable.ic_star_outline));

        click(R.id.img_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(station.getRadio_name()));

        click(R.id.img_volume);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar volume = popup.getContentView().findViewById(R.id.seek_bar_volume);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The target level is 2, or 3 when the volume is already 2, so the check can only pass if
        // the seek bar actually changes STREAM_MUSIC.
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2 ? 3 : 2;
        volume.setProgress(level);
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        popup.dismiss();

        // The collapse button reverses the expansion: collapsed bar visible, expanded layout gone.
        click(R.id.img_collapse);
        frames(60);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_collapse).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_expand).getVisibility());
    }

    private MainActivity start() {
        MainActivity main = launch();
        waitForRows(list(R.id.recyclerView), 10);
        return main;
    }

    private void tapRow(int position) {
        RecyclerView rows = list(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and given frames before the tap.
        rows.scrollToPosition(position);
        frames(2);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Reads the global list that the last tap installed, not the adapter, so it matches what the
     * player steps through.
     */
    private static ItemRadio at(int position) {
        return Constant.item_radio.get(position);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The station's player is ready and playing, and the collapsed bar names it. */
    private void waitPlaying(ItemRadio station) {
        waitFor(station.getRadio_name() + " playing", () -> Constant.simpleExoPlayer != null
                && Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_READY && Constant.simpleExoPlayer.isPlaying()
                && RadioPlayerService.getInstance() != null
                && station.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())
                && station.getRadio_name().equals(text(R.id.txt_radio_name)));
    }

    private void assertStopped(SimpleExoPlayer player) {
        // The service instance disappearing is the signal that it stopped; after that, the shared
        // player must be cleared, the old instance idle and not playing, and the button back to
        // the play icon.
        waitFor("the service to stop", () -> RadioPlayerService.getInstance() == null);
        assertNull(Constant.simpleExoPlayer);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertFalse(player.isPlaying());
        assertTrue(shows(R.id.img_player_play, R.drawable.ic_play_arrow_white));
    }

    /** The stream's ICY title in the replacement server's data. */
    private static String title(String radioId) throws Exception {
        // The resource is looked up relative to ApiServer's package, so this reads the same data
        // the test server serves.
        JSONArray stations = new JSONArray(new String(
                ApiServer.class.getResourceAsStream("stations.json").readAllBytes(), StandardCharsets.UTF_8));
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("radio_id").equals(radioId)) {
                return stations.getJSONObject(i).getString("title");
            }
        }
        // An id that is missing from the data fails the test instead of returning a title.
        throw new AssertionError("no station " + radioId);
    }
}
