/*
 * A three-page FragmentPagerAdapter for area, home and menu pages that keeps a reference to each
 * live page fragment. instantiateItem stores the fragment the base class returns and destroyItem
 * clears it, so the Init methods and homeRefresh act only on pages that currently exist. getItem
 * reuses a held fragment or creates a new one. Position 0 is the area web page opened at the area
 * search URL, 1 the home status page and 2 the menu.
 */
package jp.ne.wi2.psa.view;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.presentation.fragment.WebViewAreaFragment;
import jp.ne.wi2.psa.presentation.fragment.home.HomeTopStatusFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.MenuFragment;

/**
 * カスタムフラグメントページアダプター
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * These are public, non-final ints, while the switches below use the literals 0 to 2, so
     * changing them does not move any page.
     */
    public static int TAB_INDEX_AREA = 0;
    public static int TAB_INDEX_HOME = 1;
    public static int TAB_INDEX_MENU = 2;

    private WebViewAreaFragment areaFragment;
    private HomeTopStatusFragment homeFragment;
    private MenuFragment menuFragment;

    public CustomFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Reloads the area web view at its starting URL; does nothing while that page is not
     * instantiated.
     */
    public void InitArea(){
        if (areaFragment != null && areaFragment.getWebView() != null){
            areaFragment.getWebView().loadUrl(ResourceUtil.getString(R.string.url_area_search));
        }
    }

    public void InitHome(){
        // This call runs even when homeFragment is null. popBackStack is asynchronous, so the pop
        // on the home page's child stack happens after this method returns.
        HomeActivity.removeHomeFragment();
        if(homeFragment != null){
            homeFragment.getChildFragmentManager().popBackStack();
        }
        homeRefresh();
    }

    public void InitMenu(){
        if (menuFragment != null){
            menuFragment.sendMessageInitMenu();
        }
    }

    /**
     * super runs first so the base class detaches the fragment before the reference is dropped.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        switch (position) {
            case 0:
                areaFragment = null;
                break;
            case 1:
                homeFragment = null;
                break;
            case 2:
                menuFragment = null;
                break;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After state restore this can be a fragment the FragmentManager recreated rather than one
        // from getItem; the casts rely on the page order 0 area, 1 home, 2 menu.
        Object fragment = super.instantiateItem(container, position);
        switch (position) {
            case 0:
                areaFragment = (WebViewAreaFragment) fragment;
                break;
            case 1:
                homeFragment = (HomeTopStatusFragment) fragment;
                break;
            case 2:
                menuFragment = (MenuFragment) fragment;
                break;
        }
        return fragment;
    }

    /**
     * The base class calls this only when no fragment for the page exists yet; positions past 2
     * get an empty Fragment.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = areaFragment != null ? areaFragment :
                        (areaFragment = WebViewAreaFragment.newInstance(ResourceUtil.getString(R.string.url_area_search)));
                break;
            case 1:
                fragment = homeFragment != null ? homeFragment : (homeFragment = new HomeTopStatusFragment());
                break;
            case 2:
                fragment = menuFragment != null ? menuFragment : (menuFragment = new MenuFragment());
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void homeRefresh() {
        if (homeFragment != null) {
            homeFragment.Refresh();
        }
    }
}
