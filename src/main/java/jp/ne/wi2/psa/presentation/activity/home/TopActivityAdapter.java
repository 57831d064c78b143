/*
 * Supplies a pager with a fixed number of tutorial pages, the count set at construction, each page
 * built by MainTutorialFragment.init from its position.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.ne.wi2.psa.presentation.fragment.home.MainTutorialFragment;

public class TopActivityAdapter extends FragmentPagerAdapter {
    private int PAGE_COUNT;

    public TopActivityAdapter(FragmentManager fm, int PAGE_COUNT) {
        super(fm);
        this.PAGE_COUNT = PAGE_COUNT;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager passes positions from 0 to PAGE_COUNT minus 1, and each one goes straight to
        // the fragment factory.
        return MainTutorialFragment.init(position);
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
