/*
 * Holds the account fields sent to the account subscribe and update calls, with nested SNS token
 * and permission objects. The constructor creates both nested objects so callers can set fields
 * such as sns.type or permission.analysis without a null check; they are inner classes, so each
 * one belongs to its outer AccountDto.
 */
package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDto extends BaseDto {
    public int menuId;
    // 生年月日（yyyyMMdd）
    public String birthday;
    // 性別
    public String gender;
    // パーミッション情報
    public PermissionDto permission;
    // 確認コード
    public String code;
    // メールアドレス
    public String email;
    // SNSのアクセストークン
    public SnsDto sns;
    // パスワード
    public String password;
    // 仮メールアドレス
    public String temp_email;
    // サービスID
    public int service_id;
    // メールアドレス確認状態
    public Integer email_conf_flag;

    public AccountDto() {
        this.sns = new SnsDto();
        this.permission = new PermissionDto();
    }

    public class SnsDto {
        public String type;
        public String token;
    }

    public class PermissionDto {
        public Integer advertisement;
        public Integer analysis;
    }

}
