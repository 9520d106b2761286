/*
 * Supplies the pages of a quick-survey screen to a ViewPager: an answer page at position 0 and a
 * result page at position 1, with tab titles from a string array resource. The page count equals
 * that array's length. setData stores a QQuestion and calls notifyDataSetChanged, which makes the
 * pager call getItemPosition for each live fragment. That override pushes the stored question into
 * the fragment through update and then returns the superclass result, so existing pages are
 * refreshed in place rather than rebuilt.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.fragments.QSAnswerFragment;
import com.fenvotro.nusaresearchApp.fragments.QSResultFragment;
import com.fenvotro.nusaresearchApp.pojo.QQuestion;

public class DoQuickViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] tabs;
    private QQuestion qQuestion;
    private static final int QUESTION = 0;
    private static final int RESULT = 1;

    public DoQuickViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        tabs = context.getResources().getStringArray(R.array.tabs_title);
    }

    public void setData(QQuestion qQuestion) {
        this.qQuestion = qQuestion;
        notifyDataSetChanged();
    }

    /**
     * Each call creates a new fragment, and positions other than 0 and 1 get null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case QUESTION:
                return QSAnswerFragment.newInstance();
            case RESULT:
                return QSResultFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Until setData has run, qQuestion is null and nothing is pushed to the fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        QSAnswerFragment answerFragment = null;
        QSResultFragment resultFragment = null;
        if (object instanceof QSAnswerFragment) {
            answerFragment = (QSAnswerFragment) object;
        }
        if (object instanceof QSResultFragment) {
            resultFragment = (QSResultFragment) object;
        }
        if (answerFragment != null && qQuestion != null) {
            answerFragment.update(qQuestion);
        }
        if (resultFragment != null && qQuestion != null) {
            resultFragment.update(qQuestion);
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
