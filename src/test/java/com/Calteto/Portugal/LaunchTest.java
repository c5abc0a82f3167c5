/*
 * Starts the app the way the launcher does and checks the first screen, a link pushed in the start
 * intent, and the sequence of back presses. The first test resolves the launch intent from the
 * package manager instead of naming MainActivity, so it also checks which activity is the
 * launcher. Dialogs are found with latestDialog() and answered with press(). Each test reads the
 * outcome from whether the activity is finishing or which intent it started.
 */
package com.Calteto.Portugal;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.Calteto.Portugal.activities.ActivityWebView;
import com.Calteto.Portugal.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppHost {

    @Test
    public void launcherOpensTabsRecentStationsCollapsedPlayerAndRefusesThePackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = show(Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());

        // A first page of ten recent stations, two tabs, a collapsed player panel and a hidden ad
        // view make up the expected opening screen.
        waitForRows(list(R.id.recyclerView), 10);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // The refusal appears some time after launch, so the test polls for it; accepting it
        // finishes the activity.
        waitFor("the licence refusal", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog refusal = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.msg_validate), message(refusal));
        press(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedLinkOpensTheWebView() {
        // The nid and external_link extras make MainActivity start ActivityWebView for that link
        // rather than stay on the station list.
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("nid", 0L).putExtra("external_link", "http://radio-app.example/pt/news");
        show(Robolectric.buildActivity(MainActivity.class, pushed).setup().get());
        frames(10);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        // The recorded intent is built into a real ActivityWebView to confirm the link reaches the
        // WebView as its last loaded URL.
        ActivityWebView webView = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
        assertEquals("http://radio-app.example/pt/news",
                shadowOf((android.webkit.WebView) webView.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backClosesDrawerCollapsesPanelThenAsksToExit() {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(60);
        // Back first closes an open drawer and does nothing else.
        main.onBackPressed();
        frames(60);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.lyt_collapse).performClick();
        frames(60);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // With the drawer closed, back collapses an expanded panel before it asks anything.
        main.onBackPressed();
        frames(60);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        // Only with drawer closed and panel collapsed does back open the exit dialog.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.message), message(exit));
        // Neutral keeps the activity; negative starts a home intent without finishing; positive
        // finishes. Each press closes the dialog, so every back press opens a fresh one that is
        // read again through latestDialog().
        press(exit, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        main.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
