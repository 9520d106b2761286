package com.fenvotro.nusaresearchApp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.adapters.QuickTypesViewPagerAdapter;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.fragments.CreateQuickSurveyFragment;

import java.util.Objects;

/**
 * Quick surveys by category, one tab each, with a button that opens the create screen. Answering
 * and creating open in R.id.fragment_outer above the tabs.
 */
public class QuickSurveyActivity extends AppCompatActivity {

    String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_survey);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here and
        // the second call below relies on that.
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a title extra the quick survey group header is used, as PubPriSurveyActivity does.
        actionBarTitle = getIntent().getStringExtra("title");
        // An empty title extra counts as missing as well.
        if (actionBarTitle == null || actionBarTitle.isEmpty()) {
            actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[2];
        }
        setTitle(actionBarTitle);

        ViewPager viewPager = findViewById(R.id.quick_types_viewpager);
        viewPager.setAdapter(new QuickTypesViewPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab titles come from the adapter's page titles, one tab per category page.
        tabLayout.setupWithViewPager(viewPager);

        // Being on the back stack is what lets back and Up close the create screen instead of
        // going home; popping it plays the slide-out animation.
        findViewById(R.id.btn_create_quick_survey).setOnClickListener(view -> getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_outer, CreateQuickSurveyFragment.newInstance())
                .commit());
    }

    @Override
    public void onBackPressed() {
        // As in PubPriSurveyActivity: an open fragment is closed first, otherwise the user goes
        // to the home page.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        Utils.startHomePage(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back. Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
