/*
 * Main screen: a two-page pager (recent stations and categories) tied to a TabLayout whose labels
 * come from getPageTitle. The pages are children of this fragment through getChildFragmentManager,
 * which lets FragmentCategory reach this screen with getParentFragment. Its toolbar becomes the
 * action bar when the view is created, and again whenever the fragment is shown after being
 * hidden.
 */
package com.Calteto.Portugal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

public class FragmentTabLayout extends Fragment {

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        toolbar = root_view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        ViewPager viewPager = root_view.findViewById(R.id.view_pager);
        TabLayout tabLayout = root_view.findViewById(R.id.tab_layout);

        // 1-arg constructor: BEHAVIOR_SET_USER_VISIBLE_HINT, FragmentRadio loads on setUserVisibleHint(true)
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new FragmentRadio();
                }
                return new FragmentCategory();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_recent : R.string.tab_categories);
            }
        });
        // Runs after setAdapter because the tabs are built from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // shown again after the search or a category: its toolbar is the action bar again
        if (!hidden) {
            ((MainActivity) getActivity()).setSupportActionBar(toolbar);
            ((MainActivity) getActivity()).setupNavigationDrawer(toolbar);
        }
    }
}
