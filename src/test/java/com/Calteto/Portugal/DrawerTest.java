/*
 * Drives the main screen's navigation drawer under Robolectric and checks where each entry leads:
 * the favourites list read from the local database, the about page, the rate, add-station and help
 * links, and the recent-stations tabs. Each test starts the app through the inherited launch() and
 * picks an entry through drawer(). It then reads either the fragment shown in fragment_container
 * through top() or the next started intent through next(). After a tap, the static player state in
 * Constant and the running RadioPlayerService show which list playback came from.
 */
package com.Calteto.Portugal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.activities.WelcomeActivity;
import com.Calteto.Portugal.fragments.FragmentAbout;
import com.Calteto.Portugal.fragments.FragmentFavorite;
import com.Calteto.Portugal.fragments.FragmentTabLayout;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.services.RadioPlayerService;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppHost {

    @Test
    public void favouritesListsTheStoredStationsAndATapPlaysFromThatList() {
        // Favourites are stored before launch() so the favourites fragment finds both on its first
        // read, and insertion order puts station 5 in row 0 and station 30 in row 1.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.AddtoFavorite(new ItemRadio("5", "Faro News Radio", "5.png", "http://stream.radio-app.example/pt/stream/5", "News"));
        db.AddtoFavorite(new ItemRadio("30", "Aveiro Sport Live", "30.png", "http://stream.radio-app.example/pt/stream/30", "Sport"));
        launch();
        drawer(R.id.drawer_favorite);
        assertTrue(top() instanceof FragmentFavorite);
        RecyclerView favourites = top().getView().findViewById(R.id.recyclerView);
        // The rows may be bound after the fragment appears, so the test waits for two before
        // reading them.
        waitForRows(favourites, 2);
        assertEquals(2, favourites.getAdapter().getItemCount());
        View row = favourites.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Aveiro Sport Live", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        // Favourite rows hide their overflow button; only laid-out children are checked, which
        // with two rows is the whole list.
        for (int i = 0; i < favourites.getChildCount(); i++) {
            assertEquals(View.GONE, favourites.getChildAt(i).findViewById(R.id.row_overflow).getVisibility());
        }

        // The tap replaces the global playlist with the favourites list (size 2, first id "5",
        // position 1), so the station expected to play is "30" and not a recent-stations entry.
        row.performClick();
        assertEquals(2, Constant.item_radio.size());
        assertEquals("5", Constant.item_radio.get(0).getRadio_id());
        assertEquals(1, Constant.position);
        waitFor("PLAY of the favourite", () -> Constant.simpleExoPlayer != null
                && "30".equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id()));
    }

    @Test
    public void aboutRateAddRadioHelpAndRecent() {
        MainActivity main = launch();
        drawer(R.id.drawer_about);
        assertTrue(top() instanceof FragmentAbout);
        assertTrue(((TextView) top().getView().findViewById(R.id.txt_version)).getText().toString().contains("1.0"));

        drawer(R.id.drawer_rate);
        assertEquals("market://details?id=com.Calteto.Portugal", next().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Calteto.Portugal"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes an intent with no resolver fail; only the web page has a
        // registered handler, so the second rate tap records the web intent the app falls back to.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.drawer_rate);
        assertEquals(web.getData(), next().getData());
        // Checking is switched off again so the remaining links are recorded without registering
        // handlers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        drawer(R.id.drawer_radio_add);
        assertEquals(main.getString(R.string.radio_add), next().getDataString());

        drawer(R.id.drawer_help);
        Intent help = next();
        assertEquals(WelcomeActivity.class.getName(), help.getComponent().getClassName());
        // The recorded help intent is built into a real WelcomeActivity, because a started intent
        // is only recorded and not launched.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, help).setup().get();
        // Each pass checks the current page's title and then presses next; the press after the
        // third page finishes the activity.
        for (int title : new int[]{R.string.help_title_1, R.string.help_title_2, R.string.help_title_3}) {
            assertEquals(welcome.getString(title), ((TextView) welcome.findViewById(R.id.tv_help_title)).getText().toString());
            welcome.findViewById(R.id.btn_next).performClick();
        }
        assertTrue(welcome.isFinishing());

        drawer(R.id.drawer_recent);
        assertTrue(top() instanceof FragmentTabLayout);
        waitForRows(list(R.id.recyclerView), 10);
    }

    /**
     * performIdentifierAction dispatches the item as a selection from the drawer menu, and
     * frames(10) follows so the resulting screen change is in place before the caller inspects it.
     */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        frames(10);
    }

    private Fragment top() {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * getNextStartedActivity removes the oldest recorded intent, so successive drawer taps must be
     * read back in the order they were made.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
