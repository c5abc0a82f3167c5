/*
 * Shows the stored favourite stations. Each time the view is built, it reads all of them from
 * DatabaseHandler on the main thread, lists them with a plain AdapterRadio, and reveals lyt_empty
 * when there are none. The list is not reloaded while the view lives, so changes appear the next
 * time the view is built.
 */
package com.Calteto.Portugal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.adapters.AdapterRadio;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.DatabaseHandler;

import java.util.List;

public class FragmentFavorite extends Fragment {

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_favorite, container, false);
        toolbar = root_view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_title_favorite);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        List<ItemRadio> favorites = new DatabaseHandler(getActivity()).getAllData();
        RecyclerView recyclerView = root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No overflow listener is set here, so these rows show no overflow button.
        recyclerView.setAdapter(new AdapterRadio(getActivity(), favorites));
        if (favorites.size() == 0) {
            root_view.findViewById(R.id.lyt_empty).setVisibility(View.VISIBLE);
        }
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Drawer setup waits until the activity is created; onCreateView already made the toolbar
        // the action bar.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
    }
}
