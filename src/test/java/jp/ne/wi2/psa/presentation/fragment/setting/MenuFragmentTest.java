package jp.ne.wi2.psa.presentation.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;

/** The menu tab shows the menu list; its licences row opens the credits; tapping the tab again goes back. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Test
    public void menuOpensTheCreditsAndTheTabGoesBackToTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fragmentManager = home.getSupportFragmentManager();
        MenuFragment menu = new MenuFragment();
        // commitNow attaches the fragment synchronously; the idle that follows runs any work it
        // posted, such as placing the list in menu_container.
        fragmentManager.beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentManager.findFragmentById(R.id.menu_container) instanceof MenuListFragment);

        home.findViewById(R.id.menu_copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // content_text is looked up from the activity, so it is found in whichever fragment now
        // holds it.
        TextView credits = home.findViewById(R.id.content_text);
        assertEquals(home.getString(R.string.copyright_text), credits.getText().toString());

        // Called as a second tap on the menu tab would trigger it, and handled through the posted
        // message, hence the idle.
        menu.sendMessageInitMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentManager.findFragmentById(R.id.menu_container) instanceof MenuListFragment);
        // A back stack of zero shows the credits were popped rather than covered, so Back cannot
        // return to them.
        assertEquals(0, fragmentManager.getBackStackEntryCount());
    }
}
