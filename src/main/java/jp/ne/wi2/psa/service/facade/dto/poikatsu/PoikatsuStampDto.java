/*
 * Carries one stamp_id for a stamp request, built only from the StampId enum, which maps WIFI to
 * "0" and BONUS to "1".
 */
package jp.ne.wi2.psa.service.facade.dto.poikatsu;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PoikatsuStampDto {

	// スタンプID(0：WiFi　1：ボーナス)
	public String stamp_id;

	public PoikatsuStampDto(StampId stampId) {
		this.stamp_id = stampId.stampId;
	}

	public enum StampId {
		WIFI("0"),
		BONUS("1");

		private final String stampId;

		private StampId(String stampId) {
			this.stampId = stampId;
		}
	}
}
