/*
 * Shows one category's radio stations as a paged list. Each page is fetched as JSON with Volley,
 * parsed with Gson and written into a list that the adapter shares. The category id and title come
 * from the fragment arguments. Scrolling to the end asks for the next page, while pull-to-refresh,
 * the retry buttons and search changes start again from page one. A non-empty search query
 * switches fetchData to a search request whose array sits inside an object. The fields isLoading,
 * hasmore and mCurrentPage are read and written by both the scroll listener and the response
 * handlers. Each request toggles the shimmer, content, empty and failed layouts through
 * showRefresh and visibility calls, and every row's overflow menu offers favorites, sharing and an
 * email report.
 */
package com.Calteto.Portugal.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.WrapContentLinearLayoutManager;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.activities.MyApplication;
import com.Calteto.Portugal.adapters.AdapterCategoryDetail;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.Tools;
import com.Calteto.Portugal.utils.pagination.PaginationScrollListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryDetail extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Holds the title that the overflow click handler last gave the popup's favorite item; the
     * menu click handler compares it with the two option strings to choose between adding and
     * removing.
     */
    private CharSequence favoriteOption = null;
    /**
     * The same list instance is handed to the adapter, so clear and addAll here change what the
     * adapter shows once notifyDataSetChanged or the filter runs.
     */
    private List<ItemRadio> radioList;
    private AdapterCategoryDetail adapterCategoryDetail;
    private Toolbar toolbar;
    private MainActivity mainActivity;
    private DatabaseHandler databaseHandler;
    View lyt_failed;
    Button btn_failed_retry, btn_empty_retry;
    String cid, category_name;
    SearchView searchView;
    RecyclerView recyclerView;
    /**
     * Empty means plain category browsing; any other value makes fetchData use the search request
     * and is also passed to the adapter filter.
     */
    String searchText = "";

    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    View lyt_empty;
    Tools tools;
    /**
     * isLoading is set by the scroll listener before a page request and cleared when a response
     * arrives; hasmore false makes isLastPage true so scrolling stops asking for pages;
     * mCurrentPage is the 1-based page put into the URL.
     */
    private boolean isLoading = false;
    private boolean hasmore = true;
    private int mCurrentPage = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, otherwise the cast throws ClassCastException; the
        // toolbar, favorites and loading calls all rely on it.
        mainActivity = (MainActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_category_detail, container, false);
        // The arguments must carry both keys; cid is used unencoded in every list and search URL.
        cid = getArguments().getString("category_id");
        category_name = getArguments().getString("category_name");
        toolbar = inflateView.findViewById(R.id.toolbar);
        // Runs after category_name is read because setupToolbar uses it as the toolbar title.
        setupToolbar();
        tools = new Tools(getActivity());
        setHasOptionsMenu(true);
        lyt_shimmer = inflateView.findViewById(R.id.shimmer_view_container);

        lyt_content = inflateView.findViewById(R.id.lyt_content);
        swipeRefreshLayout = inflateView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // The shimmer placeholder shows before the first request; lyt_shimmer, lyt_content and
        // swipeRefreshLayout must already be found because showRefresh touches all three.
        showRefresh(true);

        lyt_empty = inflateView.findViewById(R.id.lyt_empty);
        lyt_failed = inflateView.findViewById(R.id.lyt_no_network);
        btn_empty_retry = inflateView.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = inflateView.findViewById(R.id.btn_failed_retry);

        recyclerView = inflateView.findViewById(R.id.recyclerView);

        radioList = new ArrayList<>();
        adapterCategoryDetail = new AdapterCategoryDetail(getActivity(), radioList);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterCategoryDetail);
        // Sets isLoading before raising the page so the listener does not start a second load
        // while this one runs; for example, after page 1 is shown, scrolling to the end requests
        // page 2.
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                mCurrentPage += 1;
                fetchData();
            }

            @Override
            public boolean isLastPage() {
                return !hasmore;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Starts the page 1 request straight away, then wires both retry buttons to refreshData.
        fetchData();
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Also resets the page here because refreshData only does so after its delay and
                // only when the network is up.
                mCurrentPage = 1;
                refreshData();
            }
        });
        return inflateView;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }

    /**
     * Clears the shared list and shows the shimmer at once, then waits 1500 ms before checking the
     * network; if there is no network it ends the shimmer and shows the failed layout instead of
     * fetching.
     */
    private void refreshData() {
        radioList.clear();
        showRefresh(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tools.isNetworkAvailable()) {
                    mCurrentPage = 1;
                    fetchData();
                } else {
                    showRefresh(false);
                    lyt_failed.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);
    }

    private void fetchData() {
        if (TextUtils.isEmpty(searchText)) {
            // The category request returns a bare JSON array; cid and the page number are
            // concatenated without encoding.
            String url = "http://app.radio-api.example/pt/services/api.php?category_id=" + cid + "&page=" + mCurrentPage + "&api_key=YOUR_API_KEY";
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Clearing the flag lets the scroll listener ask for the next page
                            // again.
                            isLoading = false;
                            if (response == null) {
                                lyt_failed.setVisibility(View.VISIBLE);
                                return;
                            }
                            List<ItemRadio> items = new Gson().fromJson(response.toString(), new TypeToken<List<ItemRadio>>() {
                            }.getType());
                            // Page 1 with no items shows the empty layout and stops paging. Page 1
                            // with items replaces the list. A later page with items is appended. A
                            // later page with none sets hasmore false, so after page 3 returns []
                            // the listener treats page 3 as the last.
                            if (items.size() == 0 && mCurrentPage == 1) {
                                lyt_empty.setVisibility(View.VISIBLE);
                                hasmore = false;
                            } else if (items.size() > 0 && mCurrentPage == 1) {
                                radioList.clear();
                                radioList.addAll(items);
                                // Runs the adapter filter again with the current searchText after
                                // the list changes.
                                adapterCategoryDetail.getFilter().filter(searchText);
                                adapterCategoryDetail.notifyDataSetChanged();
                                // The overflow listener is registered again only when page 1 loads
                                // successfully.
                                addFavorite();
                                lyt_empty.setVisibility(View.GONE);
                                hasmore = true;
                            } else if (mCurrentPage > 1 && items.size() > 0) {
                                radioList.addAll(items);
                                adapterCategoryDetail.getFilter().filter(searchText);
                                adapterCategoryDetail.notifyDataSetChanged();
                                hasmore = true;
                            } else {
                                hasmore = false;
                            }
                            lyt_failed.setVisibility(View.GONE);
                            showRefresh(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any Volley error the failed layout is shown and the shimmer is stopped.
                    lyt_failed.setVisibility(View.VISIBLE);
                    showRefresh(false);
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
        } else {
            // The query is percent-encoded with Uri.encode and the category goes in the id
            // parameter, not category_id.
            String url = "http://app.radio-api.example/pt/services/api.php?search=" + Uri.encode(searchText) + "&id=" + cid + "&page=" + mCurrentPage + "&api_key=YOUR_API_KEY";
            // After Uri.encode the query has no raw spaces, so this only turns literal spaces
            // elsewhere in the URL, such as in cid, into %20.
            String finalUrl = url.replaceAll(" ", "%20");
            // A GET with an empty JSONObject body; the response is an object, not a bare array.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, finalUrl, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isLoading = false;
                    if (response == null) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        // The station array is read from the RadioPortugal key; if the key is
                        // missing a JSONException is thrown, which the catch below turns into the
                        // failed layout.
                        JSONArray jsonArray = response.getJSONArray("RadioPortugal");
                        List<ItemRadio> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ItemRadio>>() {
                        }.getType());
                        // Unlike the category branch, an empty first search page also clears the
                        // list and filters again, so earlier results are not left on screen.
                        if (items.size() == 0 && mCurrentPage == 1) {
                            radioList.clear();
                            adapterCategoryDetail.getFilter().filter(searchText);
                            lyt_empty.setVisibility(View.VISIBLE);
                            hasmore = false;
                        } else if (items.size() > 0 && mCurrentPage == 1) {
                            radioList.clear();
                            radioList.addAll(items);
                            adapterCategoryDetail.getFilter().filter(searchText);
                            adapterCategoryDetail.notifyDataSetChanged();
                            addFavorite();
                            lyt_empty.setVisibility(View.GONE);
                            hasmore = true;
                        } else if (mCurrentPage > 1 && items.size() > 0) {
                            radioList.addAll(items);
                            adapterCategoryDetail.getFilter().filter(searchText);
                            adapterCategoryDetail.notifyDataSetChanged();
                            hasmore = true;
                        } else {
                            hasmore = false;
                        }
                        lyt_failed.setVisibility(View.GONE);
                        showRefresh(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        lyt_failed.setVisibility(View.VISIBLE);
                        showRefresh(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    lyt_failed.setVisibility(View.VISIBLE);
                    showRefresh(false);
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Registers the overflow handler. Each click builds a popup, shows it, opens a DatabaseHandler
     * and sets the favorite item's title from the database lookup. That title is recorded in
     * favoriteOption, which the menu click handler later reads.
     */
    public void addFavorite() {
        adapterCategoryDetail.setOnItemOverflowClickListener(new AdapterCategoryDetail.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final ItemRadio obj, int position) {

                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // Adding sends status 0 to the server call and removing sends 1,
                                // matching getAddFavorURL.
                                if (favoriteOption.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                                    // The local database is always updated; the server is only
                                    // told when the user is logged in.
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
                            case R.id.menu_context_share:
                                // Html.fromHtml strips markup, so the shared text is the plain
                                // station name, a blank line, the share text, a blank line and a
                                // store link built from this app's package name.
                                String sub = Html.fromHtml(obj.getRadio_name()).toString();
                                String msg = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, sub + "\n\n" + msg + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                intent.setType("text/plain");
                                startActivity(intent);
                                return true;
                            case R.id.menu_context_report:
                                // Builds a mailto URI whose subject and body are encoded
                                // separately; the body carries the station name and id.
                                Uri uri = Uri.parse("mailto:" + getString(R.string.report_email_address)
                                        + "?subject=" + Uri.encode(obj.getRadio_name() + " " + getString(R.string.email_subject))
                                        + "&body=" + Uri.encode(obj.getRadio_name() + " " + obj.getRadio_id() + " " + getString(R.string.email_message)));
                                Intent send = new Intent(Intent.ACTION_SENDTO);
                                send.setData(uri);
                                startActivity(Intent.createChooser(send, "Send Email"));
                                return true;
                        }
                        // Returning false leaves unhandled menu items to other handlers.
                        return false;
                    }
                });
                popupMenu.show();
                // The handler is created here, on each overflow click, which always comes before
                // any menu item in that popup can be tapped.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());
                if (data.size() == 0) {
                    final Menu menu = popupMenu.getMenu();
                    MenuItem menuItem = menu.findItem(R.id.menu_context_favorite);
                    menuItem.setTitle(R.string.option_set_favorite);
                    favoriteOption = menuItem.getTitle();
                } else if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    final Menu menu = popupMenu.getMenu();
                    MenuItem menuItem = menu.findItem(R.id.menu_context_favorite);
                    menuItem.setTitle(R.string.option_unset_favorite);
                    favoriteOption = menuItem.getTitle();
                }
            }
        });
    }


    /**
     * Inflates the search menu and links its SearchView to the activity's searchable
     * configuration. A submitted query restarts at page 1, so the page-1 branch of fetchData
     * replaces the list with search results.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded SearchView take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = query;
                mCurrentPage = 1;
                fetchData();
                // Returning false lets SearchView carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // reload the unfiltered list when the query is cleared
                if (TextUtils.isEmpty(query)) {
                    searchText = "";
                    mCurrentPage = 1;
                    fetchData();
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Passes every item to the default handling; the search item is handled by its own listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the toolbar has already been set as the support action bar
        // when the drawer is attached to it.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(category_name);
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * true hides the content and runs the shimmer placeholder with the refresh spinner; false
     * reverses all three.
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
        // Stops the shimmer and refresh spinner before the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Passes MainActivity the entry of the shared Constant.item_radio list at index
     * Constant.position.
     */
    private void updateFav() {
        ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(Constant.position));
    }

    /**
     * Status 0 picks the Add_Favorites endpoint and any other value picks Del_Favorites. The
     * stored email is encoded but the radio id is not; for example, status 1 gives a Del_Favorites
     * URL.
     */
    private String getAddFavorURL(String id, int status) {
        String url = "";
        if (status == 0) {
            url = "http://app.radio-api.example/pt/api/Add_Favorites?radio_id=" + id + "&email=" + Uri.encode(((MainActivity) getActivity()).sharedPref.getEmail()) + "&api_key=YOUR_API_KEY";
        } else {
            url = "http://app.radio-api.example/pt/api/Del_Favorites?radio_id=" + id + "&email=" + Uri.encode(((MainActivity) getActivity()).sharedPref.getEmail()) + "&api_key=YOUR_API_KEY";
        }
        return url;
    }

    /**
     * When online, OtherTask fetches the URL and its onEnd hides the loading indicator, which is
     * shown right after the task starts. When offline, only a message is shown, and the local
     * database change made before this call stays in place.
     */
    public void callApiForAddOrRemoveFavor(String id, int status) {
        if (tools.isNetworkAvailable()) {
            new OtherTask(new OtherTask.RadioListListener() {

                public void onStart() {
                }

                public void onEnd(String success, String message) {
                    MainActivity.hideLoading();
                }
            }).execute(getAddFavorURL(id, status));
            ((MainActivity) getActivity()).showLoading();
        } else {
            ((MainActivity) getActivity()).showMessage(R.string.internet_not_connected);
        }
    }
}
