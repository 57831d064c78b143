package jp.ne.wi2.psa.presentation.activity.home;

import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity {
}
