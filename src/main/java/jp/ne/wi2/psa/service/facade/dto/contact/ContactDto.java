/*
 * Holds one contact request as public string fields that JSON serialization writes under their own
 * snake_case names. JSON keys with no matching field are ignored when reading, and fields left
 * unset stay null.
 */
package jp.ne.wi2.psa.service.facade.dto.contact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * お問い合わせDTO
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactDto extends BaseDto {
    public String user_id;
    public String email;
    public String carrier;
    public String model;
    public String os_type;
    public String os_version;
    public String app_version;
    public String contact_item;
    public String contact_text;
    public String use_date;
    public String use_place;
    public String use_ssid;
    public String other_device_info;
}
