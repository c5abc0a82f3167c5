/*
 * Shows the app's version on the About screen. While the view is built, the toolbar becomes the
 * activity's action bar and the installed version name is read from the package manager. The
 * navigation drawer is hooked to the toolbar in onActivityCreated, once the activity exists.
 */
package com.Calteto.Portugal.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;

public class FragmentAbout extends Fragment {

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_about, container, false);
        toolbar = root_view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_title_about);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        TextView txt_version = root_view.findViewById(R.id.txt_version);
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txt_version.setText(getString(R.string.fragment_about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
    }
}
