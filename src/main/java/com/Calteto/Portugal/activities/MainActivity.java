/*
 * Main screen of a radio player. It hosts a navigation drawer that swaps fragments into one
 * container, and a sliding-up player panel whose collapsed bar and expanded screen mirror the
 * state of RadioPlayerService. A play request goes through clickPlay and getRadioFromServer, which
 * refresh the stream address and then send an action intent to the service. The public methods
 * changePlayPause, changeText, changeSongName, setBuffer and seekBarUpdate redraw the panel, and
 * setIfPlaying calls them on startup. The station list, current index, station type, metadata and
 * player are shared through static fields of Constant, so panel code reads Constant.item_radio at
 * Constant.position. The activity also runs a sleep timer through AlarmManager, a volume popup,
 * database-backed favourites, banner and native ads, and a package-name check against a server.
 */
package com.Calteto.Portugal.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.fragments.FragmentAbout;
import com.Calteto.Portugal.fragments.FragmentFavorite;
import com.Calteto.Portugal.fragments.FragmentRadio;
import com.Calteto.Portugal.fragments.FragmentTabLayout;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.services.RadioPlayerService;
import com.Calteto.Portugal.utils.AppBarLayoutBehavior;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.GDPR;
import com.Calteto.Portugal.utils.SleepTimeReceiver;
import com.Calteto.Portugal.utils.StatusBarView;
import com.Calteto.Portugal.utils.Tools;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.stephentuso.welcome.WelcomeHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import id.solodroid.nativetemplateslibrary.NativeTemplateStyle;
import id.solodroid.nativetemplateslibrary.TemplateView;

import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BasicActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Local favourites store. The star button adds and removes rows here, and checkFav reads it to
     * choose the star icon.
     */
    DatabaseHandler databaseHandler;

    ActionBarDrawerToggle actionBarDrawerToggle;
    FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    NavigationView navigationView;
    StatusBarView statusBarView;
    /**
     * True once the panel has reached full expansion, false once it is back at offset 0.
     * onPanelSlide uses it to tell whether a partial slide started from the expanded or the
     * collapsed state.
     */
    Boolean isExpand = false;

    SlidingUpPanelLayout slidingUpPanelLayout;

    ImageButton img_collapse;
    RoundedImageView img_player;

    ImageButton img_next;
    ImageButton img_previous;

    ImageButton img_play;
    FloatingActionButton fab_play_expand;

    ImageButton img_next_expand;
    ImageButton img_previous_expand;

    View lyt_music_screen;

    RelativeLayout lyt_collapse;
    RelativeLayout lyt_expand;

    LinearLayout lyt_collapse_color;

    TextView txt_name;
    TextView txt_song;
    ImageButton img_favorite;

    TextView txt_radio_expand;
    TextView txt_song_expand;
    TextView txt_radio_music_song;

    ImageView img_radio;
    ImageView img_music_background;

    // music visualizer image
    EqualizerView equalizerView;

    private AdView adView;

    LinearLayout lyt_player_expand;
    LinearLayout lyt_play_collapse;
    ProgressBar progressBar;
    ProgressBar progressBarCollapse;

    SeekBar seek_bar_song;
    TextView txt_duration;
    TextView txt_total_duration;
    RelativeLayout lyt_seek_bar;
    /**
     * Bundle key under which onSaveInstanceState stores selectedIndex and onCreate reads it back.
     */
    private static final String SELECTED_TAG = "selected_index";
    /**
     * Static, so every instance of this activity shares it. It is the drawer menu position that
     * gets re-checked after recreation. This class assigns it only in onCreate, when there is no
     * saved state.
     */
    private static int selectedIndex = 0;
    private WelcomeHelper welcomeScreen;
    ImageButton img_share, img_timer, img_volume;

    Tools tools;

    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    /**
     * The request code that onRequestPermissionsResult switches on.
     */
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Created while the activity is constructed, so it posts to the main thread. It carries the
     * one-second run loop that moves the song seek bar.
     */
    private Handler seekHandler = new Handler();
    /**
     * Posts the once-per-second countdown refresh of updateTimer while the sleep-timer dialog is
     * shown.
     */
    Handler handler = new Handler();

    /**
     * setContentView must come before every findViewById below. Constant.is_app_open is set here
     * and cleared in onDestroy, and seekBarUpdate checks it so its repeating loop stops after the
     * activity is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        welcomeScreen = new WelcomeHelper(this, WelcomeActivity.class);
        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Swaps in the custom AppBarLayoutBehavior through the coordinator layout params, so the
        // tab app bar scrolls by that behavior's rules.
        layoutParams.setBehavior(new AppBarLayoutBehavior());
        Constant.is_app_open = true;

        // Rate prompt thresholds: 3 install days, 10 launches and a reminder interval of 2. Debug
        // mode is off, so the normal conditions apply. The button callback only logs which button
        // was pressed.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

        databaseHandler = new DatabaseHandler(this);

        sharedPref.setCheckSleepTime();

        // tools and databaseHandler must exist before initComponent, because its network checks
        // and favourite listeners use them at once.
        tools = new Tools(MainActivity.this);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header is the first header view of the navigation view. Its info block is
        // forced visible.
        View headerLayout = navigationView.getHeaderView(0);
        RelativeLayout lyt_drawer_header_info = headerLayout.findViewById(R.id.lyt_drawer_header_info);
        lyt_drawer_header_info.setVisibility(View.VISIBLE);

        drawerLayout = findViewById(R.id.drawer_layout);

        // On recreation the fragment manager restores the shown fragment by itself, so only the
        // drawer check mark is reapplied. Adding FragmentTabLayout again here would stack a second
        // copy in the container. On a fresh start the index resets to 0 and the tab fragment is
        // added once.
        if (savedInstanceState != null) {
            // getItem throws if the saved index is not a valid menu position. Index 0 needs at
            // least one drawer item.
            MenuItem menuItem = navigationView.getMenu().getItem(savedInstanceState.getInt(SELECTED_TAG));
            menuItem.setChecked(true);
        } else {
            selectedIndex = 0;
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentTabLayout(), COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();
        }

        statusBarView = findViewById(R.id.statusBar);

        initComponent();

        // Consent status is refreshed before loadBannerAd, which builds its request from the GDPR
        // helper's ad bundle.
        GDPR.updateConsentStatus(this);
        loadBannerAd();
        // Runs after initComponent, so a notification link can open over an already bound player
        // panel.
        pushNotificationHandler();
        validate();
    }

    /**
     * Notification payload filled by pushNotificationHandler. An id of 0 and an empty page_url
     * both mean nothing was passed.
     */
    long id = 0;
    String page_url = "";
    Boolean isCancelled = false;

    /**
     * Reads the "nid" and "external_link" extras only when "nid" is present, then checks them 100
     * ms later on the main thread. The web view opens only when id is 0 and the link is non-null,
     * non-empty and not the "no_url" marker. For example, a launcher start has no "nid", so
     * page_url stays "" and only the log line runs.
     */
    public void pushNotificationHandler() {
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0);
            page_url = getIntent().getStringExtra("external_link");
        }
        // A fresh Handler created here posts to the main thread, so startActivity runs there after
        // the short delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (!isCancelled) {
                    if (id != 0) {

                    } else if (page_url != null && !page_url.equals("") && !page_url.equals("no_url")) {
                        // handle open url
                        Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                        intent.putExtra("url", page_url);
                        startActivity(intent);

                    } else {
                        Log.d("NOTIF", "do nothing");
                    }
                }

            }
        }, 100);
    }

    /**
     * Binds every panel view, shows an offline placeholder if needed, mirrors any running playback
     * through setIfPlaying, wires all listeners and finally asks for permissions. fragmentManager
     * is stored first because onNavigationItemSelected and onBackPressed use this field.
     */
    public void initComponent() {

        fragmentManager = this.getSupportFragmentManager();

        // Sliding Up Panel
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);
        img_music_background = findViewById(R.id.img_music_background);
        equalizerView = findViewById(R.id.equalizer_view);

        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);
        seek_bar_song = findViewById(R.id.seek_bar_song);

        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);

        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);
        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);
        img_play = findViewById(R.id.img_player_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);

        txt_name = findViewById(R.id.txt_radio_name);
        txt_song = findViewById(R.id.txt_metadata);

        fab_play_expand = findViewById(R.id.fab_play);

        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);
        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);

        lyt_player_expand = findViewById(R.id.lyt_player_expand);
        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);

        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);
        lyt_expand = findViewById(R.id.ll_expand);
        // The expanded screen starts fully transparent, and onPanelSlide raises its alpha with the
        // slide offset so it fades in over the collapsed bar.
        lyt_expand.setAlpha(0.0f);

        // Offline, the station name lines show the app name. The play buttons later treat that
        // text as meaning no station has been chosen yet, and the seek bar is hidden.
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }

        // Must run after the view lookups above, because it writes the play icons, texts,
        // favourite star and seek bar.
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger is lifted, not on every progress change. The bar value
            // and the current station's duration, parsed by Tools.calculateTime, go to
            // Tools.getSeekFromPercentage, and the shared player seeks to the result. An empty
            // list, a missing player or an unparsable duration throws, and the exception is
            // printed so the bar simply stays where the user left it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                try {
                    Constant.simpleExoPlayer.seekTo((int) Tools.getSeekFromPercentage(progress,
                            Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the collapsed bar expands the panel, the same result as dragging it up.
        lyt_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        lyt_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Only the collapsed bar starts a drag, so touches on the expanded controls do not move
        // the panel.
        slidingUpPanelLayout.setDragView(lyt_collapse);

        slidingUpPanelLayout.setShadowHeight(0);

        // Cross-fades the two panel layouts by slide offset. For example, rising from collapsed at
        // offset 0.25, the expanded view is shown with alpha 0.25 and the bar keeps alpha 0.75.
        // Offset 0 hides the expanded view and clears isExpand. Any offset of 1 or more hides the
        // bar and sets isExpand.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0.0f) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);
                } else if (slideOffset > 0.0f && slideOffset < 1.0f) {
                    // Coming down from full expansion, the bar was hidden at offset 1, so it has
                    // to be made visible again before its alpha can show it.
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                        lyt_collapse.setAlpha(1.0f - slideOffset);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(0.0f + slideOffset);
                        lyt_collapse.setAlpha(1.0f - slideOffset);
                    }
                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });

        // Three guards in order: with no network a toast is shown, and while txt_name still shows
        // the app name no station has been picked. Otherwise the current Constant.position and
        // station type are replayed through clickPlay, which plays, switches or toggles.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tools.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else if (txt_name.getText().equals(getString(R.string.app_name))) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay(Constant.position, Constant.radio_type);
                }
            }
        });

        // The expanded play button applies the same guards and the same call as the collapsed one,
        // so both always act alike.
        fab_play_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tools.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else if (txt_name.getText().equals(getString(R.string.app_name))) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay(Constant.position, Constant.radio_type);
                }
            }
        });

        // Both next buttons and both previous buttons go through togglePlayPosition, which does
        // nothing when the station list is empty.
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_next_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        img_previous_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        // While a sleep timer is stored as on, the dialog shows the remaining time with a stop
        // button. Otherwise the dialog for picking minutes opens.
        img_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getIsSleepTimeOn()) {
                    openTimeDialog();
                } else {
                    openTimeSelectDialog();
                }
            }
        });

        // Shares only when a station list is loaded. The four text parts come from string
        // resources run through Html.fromHtml, so markup in them becomes plain text. The message
        // is: share text, station name, "on" text, app name, a blank line, content, then a store
        // link built from this package name.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.item_radio.size() > 0) {
                    String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                    String radio_text = Html.fromHtml(getResources().getString(R.string.share_radio_text)).toString();
                    String app_name = Html.fromHtml(getResources().getString(R.string.app_name)).toString();
                    String text_on = Html.fromHtml(getResources().getString(R.string.share_text_on)).toString();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, radio_text + " " + Constant.item_radio.get(Constant.position).getRadio_name()
                            + " " + text_on + " " + app_name + "\n\n" + content + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(intent);
                }
            }
        });

        img_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Opens the volume popup anchored to this button.
        img_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeVolume();

            }
        });

        // Toggles the favourite only while online and a station list is loaded. With no stored
        // row, the station's id, name, image, url and category are saved and the star is filled.
        // With a row whose id matches, it is removed and the star outlined.
        img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tools.isNetworkAvailable() && Constant.item_radio.size() > 0) {

                    // Looks up stored rows by the current station's id. An empty result means it
                    // is not a favourite yet.
                    List<ItemRadio> data = databaseHandler.getFavRow(Constant.item_radio.get(Constant.position).getRadio_id());
                    if (data.size() == 0) {
                        databaseHandler.AddtoFavorite(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id(),
                                Constant.item_radio.get(Constant.position).getRadio_name(),
                                Constant.item_radio.get(Constant.position).getRadio_image(),
                                Constant.item_radio.get(Constant.position).getRadio_url(),
                                Constant.item_radio.get(Constant.position).getCategory_name()));

                        Toast.makeText(getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));
                    } else {
                        // Deletes only when the first returned row's id equals the station id.
                        // Otherwise the star and the database stay as they are.
                        if (data.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {
                            databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));
                            Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
                        }
                    }
                }
            }
        });
        // Runs last, so the permission prompt appears only after the panel is fully wired.
        checkPermission();
    }

    /**
     * Saves only the drawer index. Fragments and player state are restored by the framework and by
     * setIfPlaying.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAG, selectedIndex);
    }

    /**
     * Returning true tells NavigationView to show the item as selected, and false leaves the
     * selection unchanged. The recent item always reloads the tab fragment, while favourites and
     * about load only when they are not already checked, so tapping the current screen does not
     * rebuild it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.drawer_recent:
                loadFrag(new FragmentTabLayout(), fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_favorite:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    FragmentFavorite fragment = new FragmentFavorite();
                    // The new screen slides in from the end edge and slides out toward the start
                    // edge.
                    fragment.setEnterTransition(new Slide(Gravity.END));
                    fragment.setExitTransition(new Slide(Gravity.START));
                    loadFrag(fragment, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_about:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    FragmentAbout fragment = new FragmentAbout();
                    fragment.setEnterTransition(new Slide(Gravity.END));
                    fragment.setExitTransition(new Slide(Gravity.START));
                    loadFrag(fragment, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_rate:
                String app_url = getPackageName();
                // Tries the store app's market URI first. If no activity can handle it,
                // ActivityNotFoundException is caught and the store web page is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_url)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_url)));
                }
                hideKeyboard();
                return true;
            // Opens the address held in the radio_add string resource in an external viewer, and
            // returns false so the drawer check mark does not move to this item.
            case R.id.drawer_radio_add:
                if (!menuItem.isChecked()) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse((getResources().getString(R.string.radio_add)))));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            case R.id.drawer_help:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Shows the welcome screens again even if they have already been seen.
                welcomeScreen.forceShow();
                return true;
            case R.id.signUpOrLogin:
                startActivity(new Intent(this, LoginActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            default:
                return false;
        }
    }

    /**
     * Links a toolbar to the drawer. syncState makes the toggle icon match whether the drawer is
     * open now. The two overrides only forward to the base class.
     */
    public void setupNavigationDrawer(Toolbar mToolbar) {
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Clears the back stack and shows f1 in the container, so drawer navigation never leaves a
     * trail of screens. A null manager falls back to this activity's support manager. popBackStack
     * is asynchronous and pops one entry per call, so two entries queue two pops before the
     * replace commits.
     */
    public void loadFrag(Fragment f1, FragmentManager fm) {
        if (fm == null) {
            try {
                fm = getSupportFragmentManager();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, f1);
        ft.commit();
    }

    /**
     * Does nothing when the station list is empty. If no service instance exists yet, one is
     * created and set up with the current station first. category and logoUrl are set ahead from
     * the neighbouring station for artwork, and stay unchanged at either end of the list. Moving
     * the index is left to whatever handles the NEXT or PREVIOUS action.
     */
    private void togglePlayPosition(Boolean isNext) {
        if (Constant.item_radio.size() > 0) {
            if (RadioPlayerService.getInstance() == null)
                RadioPlayerService.createInstance().initialize(this, Constant.item_radio.get(Constant.position));

            Intent intent = new Intent(this, RadioPlayerService.class);

            if (isNext) {
                if (Constant.item_radio.size() - 1 > Constant.position) {
                    category = Constant.item_radio.get(Constant.position + 1).getCategory_name();
                    logoUrl = "http://radio-app.example/pt/upload/" + Constant.item_radio.get(Constant.position + 1).getRadio_image();
                }
                intent.setAction("com.Calteto.Portugal.action.NEXT");
            } else {
                if (Constant.position > 0) {
                    category = Constant.item_radio.get(Constant.position - 1).getCategory_name();
                    logoUrl = "http://radio-app.example/pt/upload/" + Constant.item_radio.get(Constant.position - 1).getRadio_image();
                }
                intent.setAction("com.Calteto.Portugal.action.PREVIOUS");
            }
            startService(intent);
        }
    }

    /**
     * Shared artwork state. changeSongName compares category with the stream metadata to tell a
     * song title from a genre label, and logoUrl is the station image loaded whenever no song
     * cover is found.
     */
    String category = "";
    String logoUrl = "";

    /**
     * Stores position and type in Constant before reading the list, so the rest of the activity
     * sees the new selection at once. Then the station's stream address is refreshed from the
     * server.
     */
    public void clickPlay(int pos, Boolean radio_type) {
        Constant.radio_type = radio_type;
        Constant.position = pos;
        category = Constant.item_radio.get(Constant.position).getCategory_name();
        logoUrl = "http://radio-app.example/pt/upload/" + Constant.item_radio.get(Constant.position).getRadio_image();
        getRadioFromServer(Constant.item_radio.get(Constant.position));
    }

    /**
     * Asks the server for the station's details by id. A non-empty radio_url replaces the stored
     * one. When the service is already playing this same station the action is TOGGLE_PLAYPAUSE.
     * For a different station, no playing station or no service instance, the service is set up
     * with this station and sent PLAY. A JSON error or network error makes the same choice with
     * the stored address, so playback does not depend on the lookup. A null response sends
     * nothing.
     */
    private void getRadioFromServer(final ItemRadio radio) {

        String url = "http://radio-app.example/pt/api/get_radioDetail?radio_id=" + radio.getRadio_id() + "&api_key=YOUR_API_KEY";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {

                        String url = response.getString("radio_url");

                        if (!TextUtils.isEmpty(url)) {
                            radio.setRadio_url(url);
                        }
                        Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                        if (RadioPlayerService.getInstance() != null) {
                            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                                if (!radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                                    RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                                    intent.setAction("com.Calteto.Portugal.action.PLAY");
                                } else {
                                    intent.setAction("com.Calteto.Portugal.action.TOGGLE_PLAYPAUSE");
                                }
                            } else {
                                RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                                intent.setAction("com.Calteto.Portugal.action.PLAY");
                            }
                        } else {
                            RadioPlayerService.createInstance().initialize(MainActivity.this, radio);
                            intent.setAction("com.Calteto.Portugal.action.PLAY");
                        }
                        startService(intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                        if (RadioPlayerService.getInstance() != null) {
                            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                                if (!radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                                    RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                                    intent.setAction("com.Calteto.Portugal.action.PLAY");
                                } else {
                                    intent.setAction("com.Calteto.Portugal.action.TOGGLE_PLAYPAUSE");
                                }
                            } else {
                                RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                                intent.setAction("com.Calteto.Portugal.action.PLAY");
                            }
                        } else {
                            RadioPlayerService.createInstance().initialize(MainActivity.this, radio);
                            intent.setAction("com.Calteto.Portugal.action.PLAY");
                        }
                        startService(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                if (RadioPlayerService.getInstance() != null) {
                    if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                        if (!radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                            RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                            intent.setAction("com.Calteto.Portugal.action.PLAY");
                        } else {
                            intent.setAction("com.Calteto.Portugal.action.TOGGLE_PLAYPAUSE");
                        }
                    } else {
                        RadioPlayerService.getInstance().initialize(MainActivity.this, radio);
                        intent.setAction("com.Calteto.Portugal.action.PLAY");
                    }
                } else {
                    RadioPlayerService.createInstance().initialize(MainActivity.this, radio);
                    intent.setAction("com.Calteto.Portugal.action.PLAY");
                }
                startService(intent);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The flag is stored in Constant first, because changeText reads Constant.is_playing. Views
     * are looked up again if null. While playing, texts follow the service's current station,
     * which may differ from Constant.position. When stopped they follow the list entry. If the
     * service instance is missing while playing, the exception is caught and the views are left as
     * they were.
     */
    public void changePlayPause(Boolean is_playing) {
        Constant.is_playing = is_playing;
        try {
            if (img_play == null) {
                img_play = findViewById(R.id.img_player_play);
            }
            if (fab_play_expand == null) {
                fab_play_expand = findViewById(R.id.fab_play);
            }
            if (equalizerView == null) {
                equalizerView = findViewById(R.id.equalizer_view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            if (is_playing) {
                ItemRadio currentlyPlayingRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
                if (currentlyPlayingRadio != null) {
                    changeText(currentlyPlayingRadio);
                    changeFav(currentlyPlayingRadio);
                    img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                    fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                    equalizerView.animateBars();
                }
            } else {
                if (Constant.item_radio.size() > 0) {
                    changeText(Constant.item_radio.get(Constant.position));
                    changeFav(Constant.item_radio.get(Constant.position));
                }
                img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
                equalizerView.stopBars();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the star from the database using only the station id.
     */
    public void changeFav(ItemRadio item_radio) {
        checkFav(item_radio.getRadio_id());
    }

    /**
     * A filled star means the id is stored as a favourite, an outline means it is not. The view is
     * looked up again if the field is null.
     */
    public void checkFav(String id) {
        if (img_favorite == null) {
            try {
                img_favorite = findViewById(R.id.img_favorite);
            } catch (Exception e) {
                return;
            }
        }
        boolean check = databaseHandler.checkFav(id);
        if (check) {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));
        } else {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
        }
    }

    /**
     * Constant.radio_type true is a live station: the metadata line, the sleep timer button and a
     * refresh of the FragmentRadio list are shown, and the seek bar is hidden. False is a track
     * with a length: the total duration and the seek bar are shown, and the timer is hidden. Both
     * name lines always get the station name. When nothing is playing, the category replaces any
     * metadata on the subtitle lines.
     */
    public void changeText(ItemRadio currentlyPlayingRadio) {
        if (img_timer == null) {
            img_timer = findViewById(R.id.img_timer);
        }
        if (txt_song_expand == null) {
            txt_song_expand = findViewById(R.id.txt_metadata_expand);
        }
        if (lyt_seek_bar == null) {
            lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        }
        if (txt_name == null) {
            txt_name = findViewById(R.id.txt_radio_name);
        }
        if (txt_radio_expand == null) {
            txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        }
        if (txt_song == null) {
            txt_song = findViewById(R.id.txt_metadata);
        }
        if (Constant.radio_type) {
            changeSongName(Constant.metadata);
            txt_song_expand.setVisibility(View.VISIBLE);
            img_timer.setVisibility(View.VISIBLE);
            lyt_seek_bar.setVisibility(View.GONE);
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }
        } else {
            txt_total_duration.setText(currentlyPlayingRadio.getDuration());

            txt_radio_music_song.setText("");
            txt_song.setText("");
            txt_song_expand.setText(currentlyPlayingRadio.getRadio_name());
            txt_song_expand.setVisibility(View.INVISIBLE);
            img_timer.setVisibility(View.GONE);
            lyt_seek_bar.setVisibility(View.VISIBLE);
        }
        txt_name.setText(currentlyPlayingRadio.getRadio_name());
        txt_radio_expand.setText(currentlyPlayingRadio.getRadio_name());
        if (!Constant.is_playing) {
            txt_song.setText(currentlyPlayingRadio.getCategory_name());
            txt_song_expand.setText(currentlyPlayingRadio.getCategory_name());
        }
    }

    /**
     * Loads logoUrl into three targets: a blurred background (radius 25, sampling 1), a large
     * cover with 8 dp rounded corners, and the small bar cover resized to the row image size and
     * centre-cropped. An empty logoUrl leaves all three with whatever image they had.
     */
    private void setlogo() {

        if (!TextUtils.isEmpty(logoUrl)) {
            if (img_music_background != null) {
                Picasso.with(this)
                        .load(logoUrl)
                        .transform(new BlurTransformation(this, 25, 1))
                        .placeholder(R.drawable.ic_artwork)
                        .into(img_music_background);
            }
            if (img_radio != null) {
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();
                Picasso.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.ic_artwork)
                        .transform(transformation)
                        .into(img_radio);
            }
            if (img_player != null) {
                Picasso.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.ic_artwork)
                        .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                        .centerCrop()
                        .into(img_player);
            }
        }
    }

    /**
     * Looks up the metadata title with the iTunes search API, limited to one song result, and
     * shows its artwork in the same three views setlogo uses. An empty result list, a JSON error
     * or a network error falls back to the activity's logoUrl field, and to nothing if that is
     * empty. The request is async, so the views are looked up first and the callbacks only write
     * into them.
     */
    public void setAlbumArtworkFromItunes(String fullTitle, String logoUrl) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        // Spaces become '+' in the query term, e.g. "Artist - Song" becomes "Artist+-+Song"; other
        // reserved characters are percent-encoded.
        String url_song = Uri.encode(fullTitle.trim(), " ").replaceAll(" ", "+");
        String url = "https://itunes.apple.com/search?term=";
        int[] artworkSizes = new int[]{600, 450, 300, 200, 150};

        url += url_song + "&entity=song&limit=1";

        if (img_music_background == null) {
            img_music_background = findViewById(R.id.img_music_background);
        }
        if (img_radio == null) {
            img_radio = findViewById(R.id.img_cover_large);
        }
        if (img_player == null) {
            img_player = findViewById(R.id.img_cover_small);
        }
        Log.d("url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String iconUrl = "";
                    // A missing "results" array throws JSONException, which goes to the logo
                    // fallback below.
                    JSONArray results = response.getJSONArray("results");
                    if (results.length() > 0) {
                        JSONObject result = (JSONObject) results.get(0);

                        try {
                            iconUrl = result.getString("artworkUrl100");

                            // try the larger artwork sizes first
                            for (int i = 0; i < artworkSizes.length; i++) {
                                // Builds each candidate by swapping the size in the file name, for
                                // example ".../100x100bb.jpg" becomes ".../600x600bb.jpg" on the
                                // first pass, then 450, 300, 200 and 150. The first candidate that
                                // checkForUrl accepts is kept.
                                String latestUrl = iconUrl.replaceAll("100x100bb.jpg", "100x100bb.jpg".replaceAll("100", artworkSizes[i] + ""));
                                System.out.println(latestUrl);
                                if (checkForUrl(latestUrl)) {
                                    System.out.println("latestUrl:True");
                                    iconUrl = latestUrl;
                                    break;

                                }
                            }
                        } catch (Exception e) {
                            Log.d("url", "60");
                            iconUrl = result.getString("artworkUrl60");
                        }

                        Picasso.with(MainActivity.this)
                                .load(iconUrl)
                                .transform(new BlurTransformation(MainActivity.this, 25, 1))
                                .placeholder(R.drawable.ic_artwork)
                                .into(img_music_background);

                        Picasso.with(MainActivity.this)
                                .load(iconUrl)
                                .placeholder(R.drawable.ic_artwork)
                                .transform(transformation)
                                .into(img_radio);

                        // The found cover goes into the small view without the resize and centre
                        // crop used for the station logo.
                        Picasso.with(MainActivity.this)
                                .load(iconUrl)
                                .placeholder(R.drawable.ic_artwork)
                                .into(img_player);

                    } else {
                        if (!TextUtils.isEmpty(MainActivity.this.logoUrl)) {
                            Picasso.with(MainActivity.this)
                                    .load(MainActivity.this.logoUrl)
                                    .transform(new BlurTransformation(MainActivity.this, 25, 1))
                                    .placeholder(R.drawable.ic_artwork)
                                    .into(img_music_background);

                            Picasso.with(MainActivity.this)
                                    .load(MainActivity.this.logoUrl)
                                    .placeholder(R.drawable.ic_artwork)
                                    .transform(transformation)
                                    .into(img_radio);

                            Picasso.with(MainActivity.this)
                                    .load(MainActivity.this.logoUrl)
                                    .placeholder(R.drawable.ic_artwork)
                                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                                    .centerCrop()
                                    .into(img_player);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(MainActivity.this.logoUrl)) {
                        Picasso.with(MainActivity.this)
                                .load(MainActivity.this.logoUrl)
                                .transform(new BlurTransformation(MainActivity.this, 25, 1))
                                .placeholder(R.drawable.ic_artwork)
                                .into(img_music_background);

                        Picasso.with(MainActivity.this)
                                .load(MainActivity.this.logoUrl)
                                .placeholder(R.drawable.ic_artwork)
                                .transform(transformation)
                                .into(img_radio);

                        Picasso.with(MainActivity.this)
                                .load(MainActivity.this.logoUrl)
                                .placeholder(R.drawable.ic_artwork)
                                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                                .centerCrop()
                                .into(img_player);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!TextUtils.isEmpty(MainActivity.this.logoUrl)) {
                    Picasso.with(MainActivity.this)
                            .load(MainActivity.this.logoUrl)
                            .transform(new BlurTransformation(MainActivity.this, 25, 1))
                            .placeholder(R.drawable.ic_artwork)
                            .into(img_music_background);
                    Picasso.with(MainActivity.this)
                            .load(MainActivity.this.logoUrl)
                            .placeholder(R.drawable.ic_artwork)
                            .transform(transformation)
                            .into(img_radio);

                    Picasso.with(MainActivity.this)
                            .load(MainActivity.this.logoUrl)
                            .placeholder(R.drawable.ic_artwork)
                            .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                            .centerCrop()
                            .into(img_player);
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * URL parses the string and openConnection builds a connection object without contacting the
     * host. So true means the text is a well-formed URL with a protocol Java handles, and false
     * means a malformed URL or unsupported protocol.
     */
    private boolean checkForUrl(String latestUrl) {
        try {
            new URL(latestUrl).openConnection();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the metadata globally, then shows it on both subtitle lines. Non-empty metadata that
     * differs from the station category, ignoring case, is taken as a song title and sent to the
     * artwork search. Otherwise the station logo is shown. For example, metadata "Pop" with
     * category "pop" keeps the logo, while "Artist - Song" starts an artwork lookup.
     */
    public void changeSongName(String moreInform) {
        Constant.metadata = moreInform;
        if (txt_song != null) {
            txt_song.setText(moreInform);
        }
        if (txt_song_expand != null) {
            txt_song_expand.setText(moreInform);
        }
        if (!TextUtils.isEmpty(Constant.metadata) && !Constant.metadata.equalsIgnoreCase(category)) {
            setAlbumArtworkFromItunes(Constant.metadata, logoUrl);

        } else {
            setlogo();
        }
    }

    /**
     * With a running service, initNewContext passes this activity to it, and the panel copies the
     * service's play state and starts the seek bar loop. Without one, the panel is drawn as
     * stopped from the list entry, if any.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * Asks for both permissions together when either is missing, with request code 1. The call is
     * limited to API 23 and above, where runtime permission requests exist. Earlier versions grant
     * permissions at install.
     */
    public void checkPermission() {

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                }
                return;
            }
        }
    }

    /**
     * Returns at once for live stations and after onDestroy has cleared is_app_open, which also
     * ends the loop. Otherwise it sets the bar from the player position and the station's parsed
     * duration, the elapsed-time text, and the buffered percentage as secondary progress. It posts
     * itself again in one second only while the service reports playing. removeCallbacks first
     * keeps at most one pending run even when several callers start the loop. Any exception, such
     * as a missing player or service, is printed and stops the loop.
     */
    public void seekBarUpdate() {
        try {
            if (Constant.radio_type || !Constant.is_app_open) {
                return;
            }
            if (seek_bar_song == null) {
                try {
                    seek_bar_song = findViewById(R.id.seek_bar_song);
                } catch (Exception e) {
                    return;
                }
            }

            seek_bar_song.setProgress(Tools.getProgressPercentage(
                    Constant.simpleExoPlayer.getCurrentPosition(),
                    Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
            txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
            Log.e("duration", "" + Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
            seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());

            if (RadioPlayerService.getInstance().isPlaying()) {
                seekHandler.removeCallbacks(run);
                seekHandler.postDelayed(run, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loop body for seekHandler. It only re-enters seekBarUpdate, which decides whether to
     * schedule the next tick.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            try {
                seekBarUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * While buffering, spinners replace the play controls in both the expanded and the collapsed
     * layout. INVISIBLE rather than GONE keeps their space, so the surrounding layout does not
     * jump. Exceptions from missing views are printed and ignored.
     */
    public void setBuffer(Boolean is_buffer) {
        try {
            if (is_buffer) {
                progressBar.setVisibility(View.VISIBLE);
                lyt_player_expand.setVisibility(View.INVISIBLE);
                progressBarCollapse.setVisibility(View.VISIBLE);
                lyt_play_collapse.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                lyt_player_expand.setVisibility(View.VISIBLE);
                progressBarCollapse.setVisibility(View.INVISIBLE);
                lyt_play_collapse.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a popup with a vertical bar mapped one to one onto the music stream volume, from 0 to
     * the stream maximum, starting at the current level. Each progress change, including ones not
     * made by the user, sets the volume at once. Flags 0 means no system volume UI is shown. Thumb
     * and track take the two colours from shared preferences, and focusable lets a tap outside or
     * back dismiss the popup.
     */
    public void changeVolume() {
        final RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.lyt_volume, null);

        ImageView img_volume_max = layout.findViewById(R.id.img_volume_max);
        ImageView img_volume_min = layout.findViewById(R.id.img_volume_min);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);
        VerticalSeekBar seek_bar_volume = layout.findViewById(R.id.seek_bar_volume);
        seek_bar_volume.getThumb().setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        seek_bar_volume.getProgressDrawable().setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);

        final AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        seek_bar_volume.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seek_bar_volume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

        seek_bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // set background drawable to the popup window
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // set the inflated view to the popup window
        popupWindow.setContentView(layout);
        // show the popup window
        popupWindow.showOnAnchor(img_volume, 1, 0);
    }


    /**
     * Lets the user pick 1 to 120 minutes, starting at 1, with the label updated while dragging.
     * Cancel does nothing. The bar is added in code into the layout's frame, since it is built
     * from the shared preference colours.
     */
    public void openTimeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View lyt_select_time = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(lyt_select_time);

        final TextView txt_minutes = lyt_select_time.findViewById(R.id.txt_minutes);
        txt_minutes.setText("1 " + getString(R.string.min));
        FrameLayout frameLayout = lyt_select_time.findViewById(R.id.frameLayout);

        final IndicatorSeekBar indicatorSeekBar = IndicatorSeekBar.with(this)
                .min(1).max(120).progress(1)
                .thumbColor(sharedPref.getSecondColor())
                .indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())
                .build();

        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                txt_minutes.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        frameLayout.addView(indicatorSeekBar);

        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // get time for sleep timer
                String min = String.valueOf(indicatorSeekBar.getProgress() / 60);
                String sec = String.valueOf(indicatorSeekBar.getProgress() % 60);
                if (min.length() == 1) {
                    min = "0" + min;
                }
                if (sec.length() == 1) {
                    sec = "0" + sec;
                }
                String duration = min + ":" + sec;
                long mills = tools.convertToMilliSeconds(duration);

                long sleepTime = System.currentTimeMillis() + mills;
                // The random request code, 0 to 99, is stored with the end time so openTimeDialog
                // can rebuild a matching PendingIntent and cancel this alarm.
                int id = new Random().nextInt(100);
                sharedPref.setSleepTime(true, sleepTime, id);

                // receive broadcast after time alarm
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // From KitKat on, set may be delivered late, so setExact is used to fire at the
                // chosen time. RTC_WAKEUP fires against wall-clock time even if the device is
                // asleep.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, sleepTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, sleepTime, pendingIntent);
                }

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the time left on the running timer with a live countdown. Stop rebuilds the
     * PendingIntent from the same receiver class and the stored request code, so it matches the
     * one scheduled. It then cancels both the intent and the alarm and marks the timer off in
     * preferences.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View lyt_time = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(lyt_time);

        final TextView txt_time = lyt_time.findViewById(R.id.txt_time);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
                sharedPref.setSleepTime(false, 0, 0);
            }
        });

        // Writes the first countdown value and queues the next tick before the dialog is shown.
        // Later ticks go on only while txt_time is on screen.
        updateTimer(txt_time, sharedPref.getSleepTime());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Formats the time left as hh:mm:ss, e.g. 3,725,000 ms gives 01:02:05. Re-runs every second
     * while the timer is on and its dialog shown, re-reading the stored end time. Stops once the
     * end time has passed or the dialog is closed.
     */
    private void updateTimer(final TextView txtTime, final long futureTime) {

        long timeLeft = futureTime - System.currentTimeMillis();
        if (timeLeft > 0) {
            txtTime.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(timeLeft),
                    TimeUnit.MILLISECONDS.toMinutes(timeLeft) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeLeft) % TimeUnit.MINUTES.toSeconds(1)

            ));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sharedPref.getIsSleepTimeOn() && txtTime.isShown()) {
                        updateTimer(txtTime, sharedPref.getSleepTime());
                    }
                }
            }, 1000);

        }
    }

    /**
     * Asks the server for a package name. A different value shows a dialog that cannot be
     * dismissed, and its OK button finishes the activity. A JSON error or network failure only
     * logs, so the app keeps running offline.
     */
    private void validate() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://radio-app.example/pt/services/api.php?get_package_name", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String KEY_PACKAGE_NAME = response.getString("package_name");
                            if ("com.Calteto.Portugal".equals(KEY_PACKAGE_NAME)) {
                                Log.d("PACKAGE_NAME", "Package Name Validated : " + KEY_PACKAGE_NAME);

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(MainActivity.this.getResources().getString(R.string.msg_oops));
                                builder.setMessage(MainActivity.this.getResources().getString(R.string.msg_validate));

                                builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.option_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainActivity.this.finish();
                                    }
                                });

                                builder.setCancelable(false);

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                Log.d("PACKAGE_NAME", "Package Name Refused");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("INFO", "Do Nothing");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("INFO", "Do Nothing");
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Back presses unwind in order: open drawer, then expanded panel, then fragment back stack,
     * then the exit dialog. The action bar title is set from the tag of the fragment at index
     * count minus one before the base class pops. With no panel layout the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (slidingUpPanelLayout != null) {
                if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    if (fragmentManager.getBackStackEntryCount() != 0) {
                        String tag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                        getSupportActionBar().setTitle(tag);
                        super.onBackPressed();
                    } else {

                        exitDialog();

                    }
                }
            }
        }
    }

    /**
     * Quit finishes the activity and, if the player service is running, sends it STOP. Minimize
     * goes to the home screen and leaves playback running. Cancel only closes the dialog.
     */
    public void exitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage(getResources().getString(R.string.message));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                MainActivity.this.finish();
                if (isServiceRunning(RadioPlayerService.class)) {

                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction("com.Calteto.Portugal.action.STOP");
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                MainActivity.this.minimizeApp();
            }
        });
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Same three choices as exitDialog, with a native ad above them. The ad loads while the dialog
     * is open, the template is filled and shown on load and hidden on failure. The dialog cannot
     * be dismissed by back or an outside tap, so the user must pick a button.
     */
    public void exitDialogWithNativeAd() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View nativeAdExitDialog = inflater.inflate(R.layout.custom_exit_dialog, null);
        TemplateView template = nativeAdExitDialog.findViewById(R.id.my_template);

        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                        template.setVisibility(View.VISIBLE);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        template.setVisibility(View.GONE);
                    }
                }).build();
        adLoader.loadAd(GDPR.getAdRequest(this));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(nativeAdExitDialog);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                MainActivity.this.finish();
                if (isServiceRunning(RadioPlayerService.class)) {
                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction("com.Calteto.Portugal.action.STOP");
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                MainActivity.this.minimizeApp();
            }
        });
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Do nothing
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Starts the home screen as a new task, which sends this task to the background without
     * finishing it.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Clears is_app_open before super, so any pending seekBarUpdate tick returns without touching
     * this activity's views.
     */
    @Override
    protected void onDestroy() {
        Constant.is_app_open = false;
        super.onDestroy();
    }

    /**
     * Starts the mobile ads SDK with the app id resource and requests a banner with the consent
     * bundle as network extras. The banner is hidden when loading fails and shown when an ad
     * arrives.
     */
    public void loadBannerAd() {
        MobileAds.initialize(MainActivity.this, getResources().getString(R.string.admob_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(this)).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares the class name against every service the system reports as running. Only the name
     * is matched, not the process or package.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the window so the keyboard stays hidden when it next gains focus, and hides any open
     * keyboard through the focused view's window token. If nothing has focus, only the mode is
     * set.
     */
    public void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
