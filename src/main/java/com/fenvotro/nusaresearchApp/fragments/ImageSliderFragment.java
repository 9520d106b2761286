/*
 * Shows one banner image and opens its link in a WebViewFragment when tapped. newInstance stores
 * url, link and title in the arguments, and onCreate copies them into fields. onCreateView then
 * loads the image and sets the tap handler.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;

public class ImageSliderFragment extends Fragment {
    /**
     * Argument keys, which keep the values across re-creation of the fragment.
     */
    private static final String IMAGE_URL = "url";
    private static final String LINK = "link";
    private static final String TITLE = "title";

    private String url;
    private String link;
    private String title;

    public static ImageSliderFragment newInstance(String url, String link, String title) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, url);
        bundle.putString(LINK, link);
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and are passed on as null.
        if (getArguments() != null) {
            url = getArguments().getString(IMAGE_URL);
            link = getArguments().getString(LINK);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.banner);
        LoadImage.load(url, bannerImageView, R.drawable.ic_abstract);

        // The whole view takes the tap, not only the image.
        view.setOnClickListener(v -> {
            WebViewFragment webViewFragment =
                    WebViewFragment.newInstance(link,title);
            // The four animations are enter, exit, pop-enter and pop-exit, with none on exit and
            // pop-enter. The back-stack entry means back returns to the slider.
            requireActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_fade_in_right, 0,0, R.anim.slide_fade_out_right)
                    .addToBackStack(null)
                    .replace(R.id.fragment_outer, webViewFragment)
                    .commit();
        });

        return view;
    }
}
