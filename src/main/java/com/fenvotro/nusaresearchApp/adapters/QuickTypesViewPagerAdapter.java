/*
 * Builds a tabbed pager of quick survey lists: one page per string in the quick_types array, each
 * titled by that string and backed by a QuickSurveyListFragment made for its index.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.fragments.QuickSurveyListFragment;

public class QuickTypesViewPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] tabs;

    public QuickTypesViewPagerAdapter(Context context, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        tabs = context.getResources().getStringArray(R.array.quick_types);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The page index goes to the fragment, so tab order must match the order of quick_types.
        return QuickSurveyListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
