/*
 * Base for the Robolectric tests. One ApiServer serves the whole JVM, the player state in Constant
 * is reset before each test, and after each test the player service is stopped and static UI state
 * is cleared. Tests advance time with frame, which hands recorded service starts to a single
 * RadioPlayerService controller, idles the main looper for 17 ms of simulated time and draws the
 * shown activity. waitFor repeats frames until its condition holds or 20 s of real time pass, and
 * PacedAudioTrack ties audio playback to the same simulated clock.
 */
package com.Calteto.Portugal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.activities.BasicActivity;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.fragments.FragmentRadio;
import com.Calteto.Portugal.server.ApiServer;
import com.Calteto.Portugal.services.RadioPlayerService;
import com.Calteto.Portugal.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app here: the replacement web API, the main looper with frames drawn, and the
 * services the app starts (Robolectric records startService; this delivers each intent to RadioPlayerService), and
 * an audio output that plays at the sample rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PacedAudioTrack.class)
public abstract class AppHost {

    /**
     * Robolectric's AudioTrack takes every byte at once and counts it as played, even while paused: ExoPlayer then
     * drains its whole buffer while rebuffering and stays BUFFERING for good. This one holds its buffer size and
     * plays it at the sample rate while playing, by the simulated clock (16-bit PCM, as the stations send).
     */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;
        /**
         * queued and played count frames; at is the uptime of the last head call, and -1 before
         * the first, so the first call only starts the clock.
         */
        private long queued, played, at = -1;

        @Implementation
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            // Both write paths use only the size; the audio bytes themselves are never kept.
            return accept(size);
        }

        @Implementation
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return accept(size);
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            return (int) head();
        }

        @Implementation
        protected void flush() {
            // Resetting both counts together leaves the full capacity free for the next write.
            queued = played = 0;
        }

        private synchronized int accept(int bytes) {
            // Bytes per frame at 2 bytes a sample, so stereo gives 4.
            int frame = track.getChannelCount() * 2;
            // Capacity is the track's buffer or a quarter second, whichever is larger, minus the
            // frames not yet played: at 44,100 Hz with a smaller buffer that is 11,025, and with
            // 3,000 queued and 1,000 played, 9,025 are free.
            long room = Math.max(track.getBufferSizeInFrames(), track.getSampleRate() / 4) - (queued - head());
            // Whole frames only, and 0 once the buffer is full: 4,002 bytes in stereo with room to
            // spare return 4,000.
            long frames = Math.min(bytes / frame, Math.max(room, 0));
            queued += frames;
            return (int) frames * frame;
        }

        private synchronized long head() {
            long now = SystemClock.uptimeMillis();
            // Advances only while PLAYING, by elapsed ms times the sample rate: 20 ms at 48,000 Hz
            // adds 960 frames, and never goes past queued.
            if (at >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                played = Math.min(queued, played + (now - at) * track.getSampleRate() / 1000);
            }
            // at moves on even while paused, so paused time is never counted later.
            at = now;
            return played;
        }
    }

    /**
     * Static, so the server outlives each test instance; it is started once and never stopped
     * here.
     */
    protected static ApiServer server;
    protected Activity activity;
    private Canvas canvas;
    private ServiceController<RadioPlayerService> service;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        // Constant is static, so values left by the previous test would otherwise carry into this
        // one.
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.radio_type = true;
        Constant.is_playing = false;
        Constant.metadata = "";
    }

    @After
    public void stopHost() {
        // Stops a running player with the same STOP action the app uses, then delivers it at once,
        // since no frame follows.
        if (RadioPlayerService.getInstance() != null) {
            RuntimeEnvironment.getApplication().startService(
                    new Intent(RuntimeEnvironment.getApplication(), RadioPlayerService.class).setAction("com.Calteto.Portugal.action.STOP"));
            deliverServiceIntents();
        }
        BasicActivity.hideLoading();
        // The static field would otherwise keep the last test's adapter into the next test.
        FragmentRadio.adapterRadio = null;
    }

    protected MainActivity launch() {
        return show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    protected <T extends Activity> T show(T activity) {
        this.activity = activity;
        View decor = activity.getWindow().getDecorView();
        // At least one pixel each way, because a bitmap cannot have zero size and the decor may
        // not be laid out yet.
        canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        return activity;
    }

    /** One frame: started services get their intents, the main looper runs 17 ms, the screen is drawn. */
    protected void frame() {
        // Delivered before the looper runs, so a service started by a click reacts within the same
        // frame.
        deliverServiceIntents();
        shadowOf(Looper.getMainLooper()).idleFor(17, TimeUnit.MILLISECONDS);
        if (activity != null) {
            activity.getWindow().getDecorView().draw(canvas);
        }
        try {
            // A short real pause lets real threads, such as network calls, progress between
            // frames, because the simulated clock does not move them.
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time because the condition may wait on network threads that
        // simulated time does not advance.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            frame();
        }
    }

    protected RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    protected void waitForRows(RecyclerView recyclerView, int count) {
        waitFor(count + " rows", () -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() >= count);
        // Two more frames after the count is reached let the new rows be laid out and drawn.
        frames(2);
    }

    /** The view shows the drawable made from that resource. */
    protected boolean shows(int id, int drawable) {
        // Compares the resource id that the image's drawable was created from, read through its
        // shadow.
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == drawable;
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of an AlertDialog; its listener runs through the main looper. */
    protected void press(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        // The frame runs the listener posted to the looper, so callers see its effects once press
        // returns.
        frame();
    }

    protected static String message(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void deliverServiceIntents() {
        Intent intent;
        // One controller serves every intent: it is created on the first, reused while the service
        // keeps an instance, and destroyed once an intent leaves getInstance null, so the next
        // start creates a fresh service.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(RadioPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            if (RadioPlayerService.getInstance() == null) {
                service.destroy();
                service = null;
            }
        }
    }
}
