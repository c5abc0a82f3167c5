/*
 * Shows a paged list of radio stations fetched from a remote API, with a shimmer placeholder
 * during the first load, swipe-to-refresh, retry buttons and a per-item popup to share, toggle a
 * favorite or send a report email. The first load waits until the fragment is both visible and
 * created: onCreateView and setUserVisibleHint each try it, and isLoaded stops a second call.
 * mCurrentPage is shared by the scroll listener, the refresh path and the task callbacks. Page 1
 * rebuilds the adapter, while later pages append to it and to the shared Constant.item_radio list.
 * Favorites go to the local DatabaseHandler and, for logged-in users, are also sent to the server.
 */
package com.Calteto.Portugal.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.adapters.AdapterRadio;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.RadioTask;
import com.Calteto.Portugal.utils.Tools;
import com.Calteto.Portugal.utils.pagination.PaginationScrollListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentRadio extends Fragment {

    RecyclerView recyclerView;
    /**
     * Replaced by a new instance each time a first page returns items; later pages append through
     * addItems on whichever instance it holds at that moment.
     */
    public static AdapterRadio adapterRadio;
    ArrayList<ItemRadio> arrayList_radio_latest;

    /**
     * isVisible holds the last visibility hint and isLoaded makes the initial load run once,
     * whichever of onCreateView or setUserVisibleHint sees both conditions first; isLoaded is
     * never reset here.
     */
    Boolean isVisible = false;
    Boolean isLoaded = false;

    private DatabaseHandler databaseHandler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Title given to the favorite menu item when a popup was last opened; the click handler
     * compares it with the two option strings to choose between adding and removing.
     */
    private CharSequence favoriteOption = null;

    ShimmerFrameLayout lyt_shimmer;
    Button btn_empty_retry;
    Button btn_failed_retry;
    RelativeLayout lyt_content;
    View lyt_empty;
    View lyt_failed;
    Tools tools;
    RadioTask radioTask;
    RelativeLayout lyt_parent;
    /**
     * isLoading keeps the scroll listener from asking for another page until onEnd clears it;
     * mCurrentPage == 1 means the response replaces the list instead of extending it.
     */
    private boolean isLoading = false;
    private int mCurrentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_radio, container, false);

        lyt_parent = root_view.findViewById(R.id.lyt_parent);
        tools = new Tools(getActivity());

        arrayList_radio_latest = new ArrayList<>();
        lyt_shimmer = root_view.findViewById(R.id.shimmer_view_container);
        lyt_content = root_view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = root_view.findViewById(R.id.lyt_empty);
        lyt_failed = root_view.findViewById(R.id.lyt_no_network);

        btn_empty_retry = root_view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root_view.findViewById(R.id.btn_failed_retry);

        recyclerView = root_view.findViewById(R.id.recyclerView);

        //set data and list adapter
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // loadMoreItems sets isLoading before bumping the page, so further scroll events are
        // ignored until the response arrives. isLastPage reports true while Constant.item_radio is
        // empty, so paging cannot start before a first page has seeded it.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                mCurrentPage += 1;
                loadRadios();
            }

            @Override
            public boolean isLastPage() {
                return Constant.item_radio.size() <= 0;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // load radios from the API once the fragment is visible
        if (isVisible && !isLoaded) {
            loadRadios();
            isLoaded = true;
        }

        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });

        // on swipe list
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page is reset to 1 before the delayed reload so loadRadios treats the
                // response as a fresh first page; the notify calls run 2000 ms later on the
                // current adapter, right after the request starts and before its result arrives.
                showRefresh(true);
                mCurrentPage = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshRadio();
                        adapterRadio.notifyDataSetChanged();
                        adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
                    }
                }, 2000);
            }
        });

        setHasOptionsMenu(true);
        return root_view;
    }

    /**
     * Clears the list and reloads without touching mCurrentPage, so the retry buttons request
     * whatever page is current.
     */
    private void onRefreshRadio() {
        arrayList_radio_latest.clear();
        loadRadios();
    }

    /**
     * With no network it only shows the failed layout and sends nothing. Otherwise it starts a
     * RadioTask whose callbacks fill the list, shows the activity's loading indicator, and adds
     * the page parameter only for pages after the first.
     */
    private void loadRadios() {
        if (tools.isNetworkAvailable()) {
            radioTask = new RadioTask(new RadioTask.RadioListListener() {
                @Override
                public void onStart() {
                    // Callbacks can arrive after the fragment is detached; the getActivity check
                    // skips all UI work in that case.
                    if (getActivity() != null) {
                        if (mCurrentPage == 1) {
                            arrayList_radio_latest.clear();
                            showRefresh(true);
                        }
                    }
                }

                @Override
                public void onEnd(String success, ArrayList<ItemRadio> arraylist_radios) {
                    if (getActivity() != null) {
                        // Example: a first load of 10 items moves Constant.item_radio from 0 to 10
                        // and passes item 0 to changeText. A later refresh with 10 items leaves it
                        // at 10, because it is seeded only while empty. A page 2 of 5 items then
                        // makes both the local list and item_radio 15 long.
                        if (mCurrentPage == 1) {
                            arrayList_radio_latest.addAll(arraylist_radios);
                            showRefresh(false);
                            if (arraylist_radios.size() > 0) {
                                adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                                recyclerView.setAdapter(adapterRadio);
                                if (Constant.item_radio.size() == 0) {
                                    Constant.item_radio.addAll(arrayList_radio_latest);
                                    ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                                }
                                // Has to follow the adapter creation, because the overflow
                                // listener is set on the new instance and a fresh adapter starts
                                // without it.
                                addFavorite();
                                lyt_empty.setVisibility(View.GONE);
                            } else {
                                lyt_empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            arrayList_radio_latest.addAll(arraylist_radios);
                            adapterRadio.addItems(arraylist_radios);
                            Constant.item_radio.addAll(arraylist_radios);
                        }
                        // Cleared on both the first-page and later-page paths so the scroll
                        // listener can ask for the next page.
                        isLoading = false;
                        MainActivity.hideLoading();
                    }
                }
            });
            ((MainActivity) getActivity()).showLoading();
            if (mCurrentPage == 1) {
                radioTask.execute("http://api.radio-app.example/pt/services/api.php?get_recent_radio&api_key=YOUR_API_KEY");
            } else {
                radioTask.execute("http://api.radio-app.example/pt/services/api.php?get_recent_radio&api_key=YOUR_API_KEY&page=" + mCurrentPage);
            }
            lyt_failed.setVisibility(View.GONE);
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener shows the popup and then sets the favorite item's title from a database lookup
     * for that radio. That title is stored in favoriteOption, which the menu click handler reads
     * later. databaseHandler is created on each overflow click, and that instance is the one the
     * add and remove branches use.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final ItemRadio obj, int pos) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_share:
                                // Html.fromHtml turns the stored name and the share text resource
                                // into plain strings before they go into the text-only share
                                // intent.
                                String name = Html.fromHtml(obj.getRadio_name()).toString();
                                String strContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n\n" + strContent + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                return true;
                            case R.id.menu_context_favorite:
                                // Adding sends type 0 and removing sends type 1 to
                                // callApiForAddOrRemoveFavor. Both branches write the local
                                // database first and then call updateFav.
                                if (favoriteOption.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                                    if (((MainActivity) getActivity()).sharedPref.isLogined()) {
                                        callApiForAddOrRemoveFavor(obj.getRadio_id(), 0);
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                } else if (favoriteOption.equals(getString(R.string.option_unset_favorite))) {
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    if (((MainActivity) getActivity()).sharedPref.isLogined()) {
                                        callApiForAddOrRemoveFavor(obj.getRadio_id(), 1);
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                }
                                return true;
                            case R.id.menu_context_report:
                                // Subject and body pass through Uri.encode so spaces and symbols
                                // in the radio name survive inside the mailto URI.
                                Uri uri = Uri.parse("mailto:" + getString(R.string.report_email_address) + "?subject=" + Uri.encode(obj.getRadio_name() + " " + getString(R.string.email_subject)) + "&body=" + Uri.encode(obj.getRadio_name() + " " + obj.getRadio_id() + " " + getString(R.string.email_message)));
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(uri);
                                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();

                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> getfavRadio = databaseHandler.getFavRow(obj.getRadio_id());
                // With no stored row the item offers to set the favorite; with a matching row it
                // offers to unset it. If a row is returned whose id does not match, neither branch
                // runs and favoriteOption keeps its previous value.
                if (getfavRadio.size() == 0) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    favoriteOption = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else {
                    if (getfavRadio.get(0).getRadio_id().equals(obj.getRadio_id())) {
                        popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                        favoriteOption = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isAdded() && !isLoaded) {
            loadRadios();
            isLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other fragments put in the shared options menu, so only the
        // search action from this fragment's menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // FragmentSearch is added over the parent fragment, which is hidden rather than removed,
        // and both are put on the back stack under the menu_search string so Back brings the
        // parent back.
        if (id == R.id.search) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentTransaction fft = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentSearch();
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setExitTransition(new Slide(Gravity.TOP));
            fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fft.hide(getParentFragment());
            fft.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            fft.addToBackStack(getString(R.string.menu_search));
            fft.commit();
            return true;
        }

        if (id == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }

    /**
     * Toggles between the shimmer placeholder and the content layout, and keeps the swipe spinner
     * in step with them.
     */
    private void showRefresh(boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the shimmer and hides the placeholder before the fragment goes away.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Uses the item at the shared Constant.position, not the radio chosen in the popup, when
     * telling the activity to update its favorite display.
     */
    private void updateFav() {
        ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(Constant.position));
    }

    /**
     * Type 0 selects the add endpoint and any other value the delete endpoint. The stored email is
     * URI-encoded into the query, and only the base URL is logged, not the full query.
     */
    private String getAddFavorURL(String radioId, int type) {
        String baseUrl = "";
        if (type == 0) {
            baseUrl = "http://api.radio-app.example/pt/api/Add_Favorites";
        } else {
            // Remove
            baseUrl = "http://api.radio-app.example/pt/api/Del_Favorites";
        }
        String url = baseUrl + "?radio_id=" + radioId + "&email=" + Uri.encode(((MainActivity) getActivity()).sharedPref.getEmail()) + "&api_key=YOUR_API_KEY";
        Log.e("favUrl", baseUrl);
        return url;
    }

    /**
     * The server call runs only with a network connection, and its onEnd just hides the loading
     * indicator. Without a network a message is shown, but the local database change made by the
     * caller stays in place.
     */
    public void callApiForAddOrRemoveFavor(String radioId, int type) {
        if (tools.isNetworkAvailable()) {
            new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onEnd(String success, String message) {
                    MainActivity.hideLoading();
                }

                @Override
                public void onStart() {
                }
            }).execute(getAddFavorURL(radioId, type));
            ((MainActivity) getActivity()).showLoading();
        } else {
            ((MainActivity) getActivity()).showMessage(R.string.internet_not_connected);
        }
    }
}
