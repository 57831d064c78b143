package jp.ne.wi2.psa.presentation;

import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;

/**
 * A screen that checks the required app version when it is resumed (PSAApp.onActivityResumed).
 */
public interface IVersionable {
    void showForcedDialog(VersionVo vo);

    void showOptionalDialog(VersionVo vo);
}
