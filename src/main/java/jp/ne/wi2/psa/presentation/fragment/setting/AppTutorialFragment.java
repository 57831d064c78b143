/*
 * Shows a three-page image tutorial in a ViewPager under a header whose back button pops the back
 * stack. The pager starts hidden and becomes visible either when this fragment's enter animation
 * ends or when displayPager is called. The nested adapter creates all three page fragments up
 * front and serves them by position, and this fragment listens to page changes only to log them.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CustomTextView;

public class AppTutorialFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String LOG_TAG = "AppTutorialFragment";
    /**
     * Assigned in onCreateView and read later by the animation listener and by displayPager, so
     * both assume the view has already been created.
     */
    ViewPager pager;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(LOG_TAG,"onPageScrolled position="+position+"positionOffset="+positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(LOG_TAG, "onPageSelected() position=" + position);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_tutorial, container, false);
        ((CustomTextView) view.findViewById(R.id.app_tutorial_header).findViewById(R.id.header_title)).setText(R.string.about_app_function);
        view.findViewById(R.id.app_tutorial_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Back returns to whatever fragment transaction opened this screen.
                getFragmentManager().popBackStack();
            }
        });
        // The pages live inside this fragment, so they are managed by the child fragment manager
        // rather than the one that holds this fragment.
        AppTutorialPagerAdapter adapter = new AppTutorialPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.app_tutorial_view_pager);
        // Kept hidden so the pages do not show during the enter transition; onCreateAnimation or
        // displayPager reveals it.
        pager.setVisibility(View.GONE);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // With only three pages, a limit of 3 on each side keeps every page attached once it has
        // been created.
        pager.setOffscreenPageLimit(3);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves a fixed list of three tutorial pages; getItem returns the same instances built in the
     * constructor, so only positions 0 to 2 are valid.
     */
    private class AppTutorialPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<AppTutorialInnerFragment> fragments = new ArrayList<AppTutorialInnerFragment>();

        public AppTutorialPagerAdapter(FragmentManager fm) {
            super(fm);
            // Index i becomes the page number passed to AppTutorialInnerFragment.init, which maps
            // 0, 1 and 2 to the three tutorial images.
            for (int i = 0; i < 3; i++) {
                fragments.add(AppTutorialInnerFragment.init(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Hard-coded to match the three fragments added in the constructor; changing one
            // without the other would make getItem go out of range.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter hands no saved page state back to the framework.
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // A nextAnim of 0 means no animation resource was given, so the default transition applies
        // and the pager stays hidden until displayPager is called.
        if (0 == nextAnim) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(LOG_TAG, "Animation started.");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(LOG_TAG, "Animation repeating.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(LOG_TAG, "Animation ended.");
                // Reveals the pager only after the enter animation has finished, so the pages
                // appear once the screen has slid into place.
                pager.setVisibility(View.VISIBLE);
            }
        });

        return anim;
    }

    /**
     * Lets the caller show the pager when no enter animation ran; it needs onCreateView to have
     * set pager first.
     */
    public void displayPager(){
        pager.setVisibility(View.VISIBLE);
    }

}
