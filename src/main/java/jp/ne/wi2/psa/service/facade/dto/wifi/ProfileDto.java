/*
 * Names which profile kind to request from the profile call; the enum maps each kind to a
 * lowercase string available through getString.
 */
package jp.ne.wi2.psa.service.facade.dto.wifi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDto extends BaseDto {
    // 取得するプロファイルの種類

	public ProfileType type;

    public ProfileDto(ProfileType type) {

        this.type = type;
    }

    public enum ProfileType {
        BASIC("auspbasic"),
        EXTENDED("auspextended"),
        EXTENDED2("auspextended2"),
        EXTENDED3("auspextended3");

        private final String type;

        ProfileType(String inType) {
            this.type = inType;
        }

        /**
         * Returns the mapped string, e.g. EXTENDED2 gives auspextended2.
         */
        public String getString() {

            return this.type;
        }
    }
}
