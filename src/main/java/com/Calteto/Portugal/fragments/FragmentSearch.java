/*
 * Runs the radio search screen. A search starts from the keyboard's search action or either retry
 * button, goes through searchAction and, after a short delay, starts a SearchTask for page 1.
 * Scrolling near the end of the list starts further SearchTasks for higher page numbers. Each task
 * fetches JSON in the background, turns the "RadioPortugal" array into ItemRadio objects, and then
 * either builds a new adapter or appends to the current one. The fields isLoading, mCurrentPage
 * and hasmore are shared between the scroll listener and the task to control paging. Each result's
 * overflow menu toggles a favorite (in the local database, and on the server when logged in),
 * reports the station by email, or shares it.
 */
package com.Calteto.Portugal.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.adapters.AdapterRadio;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.services.parser.JSONParser;
import com.Calteto.Portugal.utils.Constant;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.SharedPref;
import com.Calteto.Portugal.utils.Tools;
import com.Calteto.Portugal.utils.pagination.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {

    private MainActivity mainActivity;
    private DatabaseHandler databaseHandler;
    private Toolbar toolbar;

    private EditText et_search;
    private ImageButton bt_clear;
    /**
     * Holds the title given to the favorite menu item when the popup opens; the menu click
     * compares it with the two option strings to decide whether to add or remove.
     */
    private CharSequence favoriteOption = null;

    /**
     * Holds only the items of the latest response, because every SearchTask clears it in
     * onPreExecute; on later pages it therefore carries just the new page, which is appended to
     * the adapter.
     */
    ArrayList<ItemRadio> itemRadios;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    Tools tools;
    SharedPref sharedPref;

    AdapterRadio adapterRadio;
    /**
     * isLoading is true from loadMoreItems until a response arrives, mCurrentPage is the page of
     * the latest request (1 for a fresh search), and hasmore turns false once a later page comes
     * back empty.
     */
    private boolean isLoading = false;
    private int mCurrentPage = 1;
    private boolean hasmore = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other host fails this cast when the fragment
        // attaches.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        et_search = view.findViewById(R.id.et_search);
        // Together with showKeyboard at the end of this method, this opens the screen ready for
        // typing.
        et_search.requestFocus();
        et_search.setFocusable(true);
        bt_clear = view.findViewById(R.id.bt_clear);
        // The clear button stays hidden until textWatcher sees non-blank text.
        bt_clear.setVisibility(View.GONE);
        et_search.addTextChangedListener(textWatcher);

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires textWatcher, which hides this button again; the result
                // list is left as it is.
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FragmentSearch.hideKeyboard(getActivity());
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        sharedPref = new SharedPref(getActivity());
        tools = new Tools(getActivity());
        itemRadios = new ArrayList<>();
        progressBar = view.findViewById(R.id.progressBar);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The flag is set before the task starts, so isLoading() already returns true
                // while the listener keeps firing during the same scroll.
                isLoading = true;
                mCurrentPage += 1;
                // The query is re-read from the field rather than remembered from the search that
                // produced page 1.
                final String query = et_search.getText().toString().trim();
                // The page parameter is only sent from page 2 onward; the first request in
                // searchAction sends none.
                new SearchTask().execute("http://radio.example/pt/services/api.php?search2=" + Uri.encode(query) + "&api_key=YOUR_API_KEY&page=" + mCurrentPage);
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

        // Both retry buttons rerun the whole search from page 1.
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAction();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAction();
            }
        });

        showKeyboard(getActivity());
        return view;
    }

    /**
     * Searches only when the network is up and the trimmed query is non-empty; otherwise it shows
     * the failed layout or a toast and sends no request.
     */
    private void searchAction() {
        if (tools.isNetworkAvailable()) {
            final String query = et_search.getText().toString().trim();
            if (!query.equals("")) {
                // The Handler binds to the calling thread's looper, and this method is only called
                // from UI callbacks, so the runnable and AsyncTask.execute both run on the UI
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // this method will be running on UI thread
                        mCurrentPage = 1;
                        new SearchTask().execute("http://radio.example/pt/services/api.php?search2=" + Uri.encode(query) + "&api_key=YOUR_API_KEY");
                    }
                }, 250);
            } else {
                // A query of only spaces trims to empty and ends up here.
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_search_input), Toast.LENGTH_SHORT).show();
            }
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.menu_search));
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * The context must be an Activity; a cast failure, a null context or any other exception is
     * caught and printed, so this call never throws. Without a focused view, only the soft-input
     * mode is changed.
     */
    public static void hideKeyboard(Context ctx) {
        try {
            ((Activity) ctx).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((Activity) ctx).getCurrentFocus() != null && ((Activity) ctx).getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideKeyboard this is not guarded, so a null context throws. toggleSoftInput flips the
     * keyboard's state, showing it when it is hidden.
     */
    public static void showKeyboard(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * One instance per request, since an AsyncTask can only be executed once; all callback methods
     * except doInBackground run on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clearing on the UI thread before the fetch ensures the list holds only this
            // response's items.
            itemRadios.clear();
            lyt_empty.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The raw response body is handed unchanged to onPostExecute for parsing.
            return JSONParser.okHttpGET(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A detached fragment has no activity, so the response is dropped.
                if (getActivity() != null) {
                    isLoading = false;
                    // A body that is not JSON, a missing "RadioPortugal" key or a missing field in
                    // any item throws, and the catch block shows the failed layout.
                    JSONObject parent_obj = new JSONObject(result);
                    JSONArray radioArray = parent_obj.getJSONArray("RadioPortugal");
                    if (TextUtils.isEmpty(result) || radioArray.length() == 0) {
                        // An empty first page shows the empty layout, while an empty later page
                        // ends paging: for example, an empty page 3 sets hasmore false, isLastPage
                        // returns true, and no page 4 is requested.
                        if (mCurrentPage == 1) {
                            setEmpty();
                            hasmore = true;
                        } else {
                            hasmore = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        hasmore = true;

                        // looping through json and adding to radio list
                        for (int i = 0; i < radioArray.length(); i++) {
                            // Every item must carry all five string fields read below.
                            JSONObject radioObj = radioArray.getJSONObject(i);
                            String radio_id = radioObj.getString("radio_id");
                            String radio_name = radioObj.getString("radio_name");
                            String radio_image = radioObj.getString("radio_image");
                            String radio_url = radioObj.getString("radio_url");
                            String category_name = radioObj.getString("category_name");
                            ItemRadio objItem = new ItemRadio(radio_id, radio_name, radio_image, radio_url, category_name);
                            itemRadios.add(objItem);
                        }

                        // The adapter has to exist before addFavorite installs the overflow
                        // listener on it.
                        setAdapterToRecyclerView();   //set data and list adapter
                        addFavorite();
                    }
                }
            } catch (Exception e) {
                lyt_failed.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Page 1 replaces the adapter with a new one over itemRadios, and later pages are appended
     * through addItems. setEmpty then judges visibility by itemRadios, which holds only the
     * current page.
     */
    public void setAdapterToRecyclerView() {
        // set data and list adapter
        if (mCurrentPage == 1) {
            adapterRadio = new AdapterRadio(getActivity(), itemRadios);
            recyclerView.setAdapter(adapterRadio);
        } else if (adapterRadio != null) {
            adapterRadio.addItems(itemRadios);
        }
        setEmpty();
    }

    /**
     * Attaches the overflow-menu listener to the current adapter; it runs after every non-empty
     * page so that each new page-1 adapter gets it too.
     */
    public void addFavorite() {
        // on item overflow clicked
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int position) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent share;
                        switch (menuItem.getItemId()) {

                            case R.id.menu_context_favorite:
                                // favoriteOption is assigned after popupMenu.show() in the same
                                // call, and a menu click arrives later on the UI thread, so it is
                                // set by the time this branch runs.
                                if (favoriteOption.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                                    if (((MainActivity) getActivity()).sharedPref.isLogined()) {
                                        // An action of 0 means add and 1 means remove;
                                        // getAddFavorURL maps these to the two endpoints.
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
                                // Subject and body are URI-encoded so that spaces and symbols in
                                // the station name survive; ACTION_SENDTO with mailto data offers
                                // only email apps.
                                Uri email_uri = Uri.parse("mailto:" + getString(R.string.report_email_address) + "?subject=" + Uri.encode(obj.getRadio_name() + " " + getString(R.string.email_subject)) + "&body=" + Uri.encode(obj.getRadio_name() + " " + obj.getRadio_id() + " " + getString(R.string.email_message)));
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(email_uri);
                                startActivity(Intent.createChooser(intent, getString(R.string.choose_email)));
                                return true;

                            case R.id.menu_context_share:
                                // Html.fromHtml turns markup and entities in the name into plain
                                // text for the share message.
                                String body = Html.fromHtml(obj.getRadio_name()).toString();
                                String sub = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, body + "\n\n" + sub + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                share.setType("text/plain");
                                startActivity(share);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
                // databaseHandler is only assigned here, when a popup opens, which always happens
                // before its favorite item can be clicked.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> fav_row = databaseHandler.getFavRow(obj.getRadio_id());
                // No stored row means the station is offered as a new favorite; a first row whose
                // id matches offers removal instead. The title is read back so that the click
                // handler can compare it.
                if (fav_row.size() == 0) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    favoriteOption = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else if (fav_row.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    favoriteOption = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    /**
     * Always hides the progress bar, then shows the list when the current item list is non-empty
     * and the empty layout otherwise.
     */
    public void setEmpty() {
        progressBar.setVisibility(View.GONE);
        if (itemRadios.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_empty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only toggles the clear button; typing never starts a search.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (s.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Passes MainActivity the item at Constant.position in the static Constant.item_radio list,
     * not the item the menu was opened for.
     */
    private void updateFav() {
        ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(Constant.position));
    }

    /**
     * Action 0 selects Add_Favorites and any other value selects Del_Favorites; the stored email
     * is URI-encoded, while radio_id is appended as it is.
     */
    private String getAddFavorURL(String radio_id, int action) {
        String baseUrl = "http://radio.example/pt/api/Add_Favorites";
        if (action != 0) { //when unfav
            baseUrl = "http://radio.example/pt/api/Del_Favorites";
        }
        String url = baseUrl + "?radio_id=" + radio_id + "&email=" + Uri.encode(((MainActivity) getActivity()).sharedPref.getEmail()) + "&api_key=YOUR_API_KEY";
        // Logs only the base URL and the radio id, leaving out the email and the key.
        Log.e("favUrl", baseUrl + "?radio_id=" + radio_id);
        return url;
    }

    /**
     * The local database has already changed before this runs. Online, it starts OtherTask and
     * shows MainActivity's loading indicator, which onEnd hides whatever the outcome; offline, it
     * only shows a message and no server call is retried.
     */
    public void callApiForAddOrRemoveFavor(String radio_id, int action) {
        if (tools.isNetworkAvailable()) {
            new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String result) {
                    MainActivity.hideLoading();
                }
            }).execute(getAddFavorURL(radio_id, action));
            ((MainActivity) getActivity()).showLoading();
        } else {
            ((MainActivity) getActivity()).showMessage(R.string.internet_not_connected);
        }
    }
}
