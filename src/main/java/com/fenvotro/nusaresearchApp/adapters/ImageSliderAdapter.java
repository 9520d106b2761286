/*
 * Feeds banner pages to a ViewPager, building one ImageSliderFragment per banner from its image,
 * link and name. setImage replaces the banner list and refreshes the pager, and getCount follows
 * that list's size.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvotro.nusaresearchApp.fragments.ImageSliderFragment;
import com.fenvotro.nusaresearchApp.pojo.Banner;

import java.util.ArrayList;

public class ImageSliderAdapter extends FragmentStatePagerAdapter {
    ArrayList<Banner> banners = new ArrayList<>();

    public ImageSliderAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Keeps the passed list itself, so it must not be null: getCount reads its size.
     */
    public void setImage(ArrayList<Banner> banner){
        this.banners = banner;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // With no banners getCount is zero and this yields null.
        if(banners.size() > 0){
            Banner b = banners.get(position);
             // Every link gets "?fromApp" appended before it reaches the fragment; a link "x"
             // becomes "x?fromApp".
             fragment = ImageSliderFragment.newInstance(b.getImage(), b.getLink()+"?fromApp", b.getName());

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return banners.size();
    }


}
