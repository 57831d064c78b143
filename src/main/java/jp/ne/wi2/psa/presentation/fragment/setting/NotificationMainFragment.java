/*
 * Shows a notification screen with a back-button header and two tabs in a pager that cannot be
 * swiped. Tab 0 holds a new NotificationAdPushListFragment and tab 1 the NotificationListFragment
 * returned by getNotificationFragment. A caller may call setCurrentPageIndex before the view is
 * built, and onViewCreated then wires the adapter, pager and TabLayout and opens that page. The
 * pager adapter and getNotificationFragment share the cached listFragment, so outside callers and
 * tab 1 get the same instance.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.NonSwipeableViewPager;

public class NotificationMainFragment extends Fragment {

    private String LOG_TAG = NotificationMainFragment.class.getSimpleName();

    private NotificationListFragment listFragment;

    // ViewPager
    private NonSwipeableViewPager viewPager;
    private NotificationPagerAdapter notificationPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Page to open when the view is created. It stays 0 (the first tab) unless setCurrentPageIndex
     * is called first, and changing it later does not move a pager that already exists.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_main, container, false);

        CustomTextView headerTitle = rootView.findViewById(R.id.notification_header).findViewById(R.id.header_title);
        headerTitle.setText(R.string.notification_list);

        rootView.findViewById(R.id.notification_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Pops the top back-stack entry, returning to the screen that added this one.
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.tabLayout = view.findViewById(R.id.tabLayout);

        // The child fragment manager ties the pages to this fragment's lifecycle. With this
        // behavior only the visible page is resumed and the other is held at started.
        notificationPagerAdapter = new NotificationPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(notificationPagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        // Guards against an index past the last page. With two pages, index 1 selects the second
        // tab, while index 2 is skipped and the pager stays on its first page.
        if (notificationPagerAdapter.getCount() > currentIndex) {
            viewPager.setCurrentItem(currentIndex);
            tabLayout.getTabAt(currentIndex).select();
        }
    }

    public void setCurrentPageIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Returns the one list fragment shared with tab 1. After a recreation the pager restores its
     * pages in the child manager, so a restored instance is reused instead of a duplicate being
     * built, and a new one is made only when none is found. If several match, the last one in the
     * list wins.
     */
    public NotificationListFragment getNotificationFragment() {
        // getHost() is non-null only while this fragment is attached, which is when its child
        // fragment manager can be queried.
        if (listFragment == null && getHost() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof NotificationListFragment) {
                    listFragment = (NotificationListFragment) fragment;
                }
            }
        }
        if (listFragment == null) {
            listFragment = new NotificationListFragment();
        }

        return listFragment;
    }


    /**
     * ViewPagerのAdapter
     */
    private class NotificationPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixed page count. getItem and getPageTitle handle positions 0 and 1, and any other
         * position would get an empty Fragment and an empty title.
         */
        private int PAGE_COUNT = 2;

        public NotificationPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new NotificationAdPushListFragment();
                    break;
                case 1:
                    fragment = getNotificationFragment();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence tabTitle = "";

            switch (position) {
                case 0:
                    tabTitle = ResourceUtil.getString(R.string.notification_sub_list1);
                    break;
                case 1:
                    tabTitle = ResourceUtil.getString(R.string.notification_sub_list2);
                    break;
            }
            return tabTitle;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
