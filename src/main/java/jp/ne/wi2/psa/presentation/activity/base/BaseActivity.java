package jp.ne.wi2.psa.presentation.activity.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Keeps the newest intent, so that getIntent() in a subclass's onNewIntent reads the one just
     * delivered.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Applies the downloaded Wi-Fi profile when the member may have it parsed (terms agreed and,
     * from Android 10 on, the Wi-Fi tutorial shown).
     *
     * @param regist true removes the suggestions added before
     */
    public void checkProfile(boolean regist) {
        if (ProfileUtil.canParseProfile()) {
            ProfileParser.parseProfileAsync(regist);
        }
    }
}
