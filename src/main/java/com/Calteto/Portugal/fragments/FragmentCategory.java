/*
 * Fetches the category list with one Volley request on the app-wide queue each time its view is
 * built, shows it with AdapterCategory, and on a tap opens FragmentCategoryDetail above the tab
 * screen. The progress bar is hidden whichever way the request ends. It must sit inside a parent
 * fragment, because openCategory works through getParentFragment.
 */
package com.Calteto.Portugal.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MyApplication;
import com.Calteto.Portugal.adapters.AdapterCategory;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class FragmentCategory extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_category, container, false);
        progressBar = root_view.findViewById(R.id.progressBar);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The answer must be a JSON array of objects with the "category_id" and "category_name"
        // keys that AdapterCategory reads.
        JsonArrayRequest request = new JsonArrayRequest("http://app.radio-api.example/pt/services/api.php?get_category&api_key=YOUR_API_KEY",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setAdapter(new AdapterCategory(response, new AdapterCategory.OnItemClickListener() {
                            @Override
                            public void onItemClick(String category_id, String category_name) {
                                openCategory(category_id, category_name);
                            }
                        }));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The answer can arrive after the fragment has left its activity; getActivity is
                // then null and the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
        return root_view;
    }

    private void openCategory(String category_id, String category_name) {
        // Passed as arguments, so the detail fragment gets both values back even after it is
        // recreated.
        Bundle args = new Bundle();
        args.putString("category_id", category_id);
        args.putString("category_name", category_name);
        Fragment fragment = new FragmentCategoryDetail();
        fragment.setArguments(args);
        fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
        fragment.setExitTransition(new Slide(Gravity.TOP));

        // Uses the manager that holds the parent tab screen, so the detail goes into the
        // activity's fragment_container beside it rather than into the pager.
        FragmentTransaction fft = getParentFragment().getFragmentManager().beginTransaction();
        fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hiding the parent instead of replacing it keeps its view and pager state. Popping the
        // back stack shows it again and calls its onHiddenChanged(false).
        fft.hide(getParentFragment());
        fft.add(R.id.fragment_container, fragment, category_name);
        // The category name serves as both the tag and the back-stack name, so two categories with
        // the same name share both.
        fft.addToBackStack(category_name);
        fft.commit();
    }
}
