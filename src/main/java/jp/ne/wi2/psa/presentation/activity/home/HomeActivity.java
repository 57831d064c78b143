package jp.ne.wi2.psa.presentation.activity.home;

import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;

public class HomeActivity extends BaseActivity {
    public static void finishActivity() {}
    public static void removeHomeFragment() {}
    public void moveInternalURL(String url) {}
    public void setUnreadMessageBadge(int count) {}
}
