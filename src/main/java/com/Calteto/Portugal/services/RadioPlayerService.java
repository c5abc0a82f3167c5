/*
 * Started with an intent whose action chooses the step: play, toggle, next, previous or stop. Each
 * play drops the old player and builds a new one for station, and the player's listener sends
 * buffering, play state and song titles to the activity. The service enters the foreground with a
 * notification only once sound is playing, and leaves it on error or stop. START_NOT_STICKY stops
 * the system from restarting it after it is killed.
 */
package com.Calteto.Portugal.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.Constant;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Plays the selected station. MainActivity sets the station on the object from createInstance()
 * and then starts the Android-created service, so the state lives in static fields that both
 * objects share (the player itself in Constant.simpleExoPlayer). Player callbacks arrive on the
 * main looper and are reported to the MainActivity given in initialize/initNewContext.
 */
public class RadioPlayerService extends Service {

    private static final String CHANNEL_ID = "radio_player";
    private static final int NOTIFICATION_ID = 1;

    private static RadioPlayerService instance;
    private static Context context;
    private static ItemRadio station;
    /**
     * The last stream title seen. It is reset on every play, so the first title of a new station
     * is passed on even if it matches the old one.
     */
    private static String title = "";

    public static RadioPlayerService getInstance() {
        return instance;
    }

    public static RadioPlayerService createInstance() {
        instance = new RadioPlayerService();
        return instance;
    }

    /**
     * Must be called before the PLAY action, because play() builds no player while station is
     * null.
     */
    public void initialize(Context context, ItemRadio station) {
        RadioPlayerService.context = context;
        RadioPlayerService.station = station;
    }

    public static void initNewContext(Context context) {
        RadioPlayerService.context = context;
    }

    public ItemRadio getPlayingRadioStation() {
        return station;
    }

    public boolean isPlaying() {
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.isPlaying();
    }

    private static MainActivity activity() {
        // Returns null whenever the context is not a MainActivity, which is why every callback
        // checks it before touching the screen.
        return context instanceof MainActivity ? (MainActivity) context : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as an unknown action: nothing happens.
        String action = intent == null ? null : intent.getAction();
        if ("com.Calteto.Portugal.action.PLAY".equals(action)) {
            play();
        } else if ("com.Calteto.Portugal.action.TOGGLE_PLAYPAUSE".equals(action)) {
            // After an error the player was stopped and is idle, so a toggle builds a fresh player
            // instead of flipping playWhenReady on that one.
            if (Constant.simpleExoPlayer == null || Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                play();
            } else {
                Constant.simpleExoPlayer.setPlayWhenReady(!Constant.simpleExoPlayer.getPlayWhenReady());
            }
        } else if ("com.Calteto.Portugal.action.NEXT".equals(action)) {
            // Keeps the position in range. With 5 stations at position 4, the test 4 > 4 fails and
            // nothing changes; at position 3 it moves to 4.
            if (Constant.item_radio.size() - 1 > Constant.position) {
                Constant.position++;
                station = Constant.item_radio.get(Constant.position);
                play();
            }
        } else if ("com.Calteto.Portugal.action.PREVIOUS".equals(action)) {
            if (Constant.position > 0) {
                Constant.position--;
                station = Constant.item_radio.get(Constant.position);
                play();
            }
        } else if ("com.Calteto.Portugal.action.STOP".equals(action)) {
            // Tears down in sequence: release the player, reset the play button, drop the
            // foreground state with its notification, stop, then clear instance so getInstance
            // returns null.
            releasePlayer();
            if (activity() != null) {
                activity().changePlayPause(false);
            }
            stopForeground(true);
            stopSelf();
            instance = null;
        }
        return START_NOT_STICKY;
    }

    private void releasePlayer() {
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.stop();
            // Nulling the shared field makes isPlaying report false and tells play and toggle that
            // no player exists.
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
    }

    private void play() {
        // Releasing first keeps a single player alive; when station is null, this still leaves
        // playback stopped.
        releasePlayer();
        title = "";
        if (station == null) {
            return;
        }
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        Constant.simpleExoPlayer = player;
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (activity() != null) {
                    activity().setBuffer(state == Player.STATE_BUFFERING);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean playing) {
                if (playing) {
                    showNotification();
                }
                if (activity() != null) {
                    if (playing) {
                        activity().setBuffer(false);
                    }
                    activity().changePlayPause(playing);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // stop leaves the player idle but not released, which the toggle action treats as
                // needing a new player. A null message becomes the text "null" through
                // String.valueOf.
                player.stop();
                stopForeground(true);
                if (activity() != null) {
                    activity().setBuffer(false);
                    activity().changePlayPause(false);
                }
                Toast.makeText(getApplicationContext(), String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                for (int i = 0; i < metadata.length(); i++) {
                    if (metadata.get(i) instanceof IcyInfo) {
                        String t = ((IcyInfo) metadata.get(i)).title;
                        // Only a non-empty title that differs from the last one is passed on, so
                        // repeated metadata causes no updates.
                        if (!TextUtils.isEmpty(t) && !t.equals(title)) {
                            title = t;
                            if (activity() != null) {
                                activity().changeSongName(t);
                            }
                            // While playback is paused the notification is not refreshed, so a new
                            // title cannot put the service back into the foreground.
                            if (player.isPlaying()) {
                                showNotification();
                            }
                        }
                    }
                }
            }
        });
        // The listener is attached before these calls so it sees the first state changes; prepare
        // followed by play starts loading and playing at once.
        player.setMediaItem(MediaItem.fromUri(station.getRadio_url()));
        player.prepare();
        player.play();
    }

    private void showNotification() {
        // Notification channels exist only from Android O. Creating a channel that already exists
        // has no further effect, so this can run on every notification; IMPORTANCE_LOW makes no
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Calling startForeground again with the same id replaces the shown notification, which is
        // how title updates appear; setOnlyAlertOnce keeps those updates quiet.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(station.getRadio_name())
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, and returning null refuses binding.
        return null;
    }
}
