/*
 * Checks the station lists: the recent list's offline state, retry and paging; the row overflow
 * menu's favourite and share actions, synced with the test server for a logged-in user; the
 * category tab with its in-category search; and the search screen. Connectivity is turned off and
 * back on through the shadow ConnectivityManager, with the original NetworkInfo kept for
 * restoring. The row helpers read bound view holders, so callers scroll first when a row may be
 * off screen. popupItem() and choose() open row 0's overflow menu and run its listener as a tap
 * would.
 */
package com.Calteto.Portugal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.fragments.FragmentCategory;
import com.Calteto.Portugal.fragments.FragmentCategoryDetail;
import com.Calteto.Portugal.fragments.FragmentSearch;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationListTest extends AppHost {

    @Test
    public void offlineRetryLoadsRecentStationsAndPageTwoAddsEachOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept for restoring; a null active network makes the app
        // treat itself as offline from launch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        frames(5);
        RecyclerView recent = list(R.id.recyclerView);
        View noNetwork = activity.findViewById(R.id.lyt_no_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        // Pressing play while offline only raises the not-connected toast.
        activity.findViewById(R.id.img_player_play).performClick();
        assertEquals(activity.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());

        // The network is back, but nothing reloads until retry is pressed, so the list stays empty
        // for the next two taps.
        shadowOf(cm).setActiveNetworkInfo(online);
        // no station yet: the star has nothing to store
        activity.findViewById(R.id.img_favorite).performClick();
        assertTrue(new DatabaseHandler(activity).getAllData().isEmpty());
        // nothing loaded yet: the collapsed bar still names the app, which means no station is chosen
        activity.findViewById(R.id.fab_play).performClick();
        assertEquals(activity.getString(R.string.no_radio_selected), ShadowToast.getTextOfLatestToast());
        // Retry loads the first page of ten and hides the no-network view.
        activity.findViewById(R.id.btn_failed_retry).performClick();
        waitForRows(recent, 10);
        assertEquals(View.GONE, noNetwork.getVisibility());

        // Scrolling far past the end asks for the next page. Twenty rows, twenty entries in
        // item_radio and twenty distinct ids together show that page two appended each station
        // exactly once.
        recent.scrollBy(0, 100000);
        waitForRows(recent, 20);
        assertEquals(20, recent.getAdapter().getItemCount());
        Set<String> ids = new HashSet<>();
        for (ItemRadio radio : Constant.item_radio) {
            ids.add(radio.getRadio_id());
        }
        assertEquals(20, Constant.item_radio.size());
        assertEquals(20, ids.size());
        // Row 19 is scrolled into view so that its holder exists before its name is read.
        recent.scrollToPosition(19);
        frames(2);
        assertEquals("Faro Music FM", name(recent, 19));
    }

    @Test
    public void overflowAddsAndRemovesAFavouriteOnTheServerAndShares() {
        // The server account and the SharedPref login are set before launch, so favourite changes
        // are sent to the server for this email.
        String email = "overflow@lists.pt";
        server.addAccount(email, "Ana", "secret");
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setLogined(true);
        pref.setEmail(email);
        MainActivity main = launch();
        RecyclerView recent = list(R.id.recyclerView);
        waitForRows(recent, 10);
        DatabaseHandler db = new DatabaseHandler(main);
        // Tapping row 2 makes it the playing station, while the overflow actions below act on row
        // 0, whose id is 36.
        row(recent, 2).performClick();
        frame();
        assertEquals(2, Constant.position);

        // The menu title follows the stored state: the set option before adding and the unset
        // option after.
        MenuItem favourite = popupItem(recent, R.id.menu_context_favorite);
        assertEquals(main.getString(R.string.option_set_favorite), favourite.getTitle().toString());
        choose(favourite);
        assertTrue(db.checkFav("36"));
        assertEquals(main.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        // The local database changes at once, but the server update arrives later, hence the
        // polling.
        waitFor("Add_Favorites", () -> server.favourites(email).contains("36"));
        // the player's star follows the playing station, not the first row
        assertTrue(shows(R.id.img_favorite, R.drawable.ic_star_outline));

        favourite = popupItem(recent, R.id.menu_context_favorite);
        assertEquals(main.getString(R.string.option_unset_favorite), favourite.getTitle().toString());
        choose(favourite);
        assertFalse(db.checkFav("36"));
        waitFor("Del_Favorites", () -> server.favourites(email).isEmpty());
        assertTrue(shows(R.id.img_favorite, R.drawable.ic_star_outline));

        choose(popupItem(recent, R.id.menu_context_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with row 0's station name followed by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Guarda Sport Live\n"));
    }

    @Test
    public void categoryTabOpensThatCategoryAndSearchesInsideIt() {
        launch();
        Fragment tabs = top();
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The category list lives in a child fragment of the tab fragment's pager, so it is found
        // by type among the child fragments after switching to page 1.
        RecyclerView categories = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentCategory) {
                categories = f.getView().findViewById(R.id.recyclerView);
            }
        }
        waitForRows(categories, 3);
        assertEquals(3, categories.getAdapter().getItemCount());
        // Category rows are TextViews themselves, and row 1 is Music.
        assertEquals("Music", ((TextView) row(categories, 1)).getText().toString());
        // Tapping a category replaces the tabs with FragmentCategoryDetail as the top fragment.
        row(categories, 1).performClick();
        frames(5);

        assertTrue(top() instanceof FragmentCategoryDetail);
        RecyclerView stations = top().getView().findViewById(R.id.recyclerView);
        waitForRows(stations, 10);
        assertEquals(10, stations.getAdapter().getItemCount());
        // Only laid-out rows are checked, and every one must carry the Music category.
        for (int i = 0; i < stations.getChildCount(); i++) {
            assertEquals("Music", ((TextView) stations.getChildAt(i).findViewById(R.id.row_category)).getText().toString());
        }

        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("porto", true);
        waitFor("one match", () -> stations.getAdapter().getItemCount() == 1);
        frames(2);
        assertEquals("Porto Music FM", name(stations, 0));

        // a search without results leaves no earlier row behind
        View empty = top().getView().findViewById(R.id.lyt_empty);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("zzz", true);
        waitFor("no rows", () -> stations.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void searchActionFindsStationsClearsAndGoesBack() {
        MainActivity main = launch();
        waitForRows(list(R.id.recyclerView), 10);
        Fragment tabs = top();
        ((Toolbar) tabs.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        frames(5);
        Fragment search = top();
        assertTrue(search instanceof FragmentSearch);
        EditText query = search.getView().findViewById(R.id.et_search);
        View clear = search.getView().findViewById(R.id.bt_clear);

        // Submitting an empty query only shows the input toast.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.msg_search_input), ShadowToast.getTextOfLatestToast());
        // Any text makes the clear button visible.
        query.setText("lisboa");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // offline the no-network view shows; the retry online finds the stations and hides it
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View failed = search.getView().findViewById(R.id.lyt_no_network);
        assertEquals(View.VISIBLE, failed.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        search.getView().findViewById(R.id.btn_failed_retry).performClick();
        RecyclerView results = search.getView().findViewById(R.id.recyclerView);
        // The retry online returns three stations, all named with the Lisboa prefix.
        waitForRows(results, 3);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(3, results.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(name(results, i).startsWith("Lisboa "));
        }
        // a search without results: the empty view alone, no spinner, no earlier rows
        View empty = search.getView().findViewById(R.id.lyt_empty);
        query.setText("zzz");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.getView().findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Clear empties the field and hides itself; back then pops the search and shows the same
        // tab fragment instance again.
        clear.performClick();
        assertEquals("", query.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        main.onBackPressed();
        frames(5);
        assertSame(tabs, top());
        assertTrue(tabs.isVisible());
    }

    private Fragment top() {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(RecyclerView list, int position) {
        // Throws on an off-screen position, since no holder is bound there; callers scroll first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.row_name)).getText().toString();
    }

    private static MenuItem popupItem(RecyclerView list, int id) {
        // Always opens row 0's overflow, whatever row is playing, so the menu actions apply to the
        // first station.
        row(list, 0).findViewById(R.id.row_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
    }

    private void choose(MenuItem item) {
        // The shadow keeps the latest popup's listener, which is called directly with the item;
        // frame() then lets the resulting UI updates run before assertions.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
        frame();
    }
}
