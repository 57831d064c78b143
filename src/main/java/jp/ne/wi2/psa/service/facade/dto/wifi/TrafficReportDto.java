/*
 * Holds the period and target month parameters for the usage report call.
 */
package jp.ne.wi2.psa.service.facade.dto.wifi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 利用状況取得APIのパラメータを保持するDto
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficReportDto {

    // 取得期間（月）
    public int period;
    // 取得対象月（yyyyMM）
    public String target_month;
	// 取得対象期間（月）
	private Date targetDate;
	// ホーム画面用の取得期間
	public static final int HOME_PERIOD = 1;
	// 利用状況画面用の取得期間
	public static final int REPORT_PERIOD = 6;


    /**
     * 取得対象期間（月）
     */
	public String getTargetMonth() {
        // Takes the current month from the device clock, stores the Date for getTargetDate and
        // also sets target_month; getTargetDate returns null until this runs.
        Calendar c = new GregorianCalendar();
		targetDate = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.JAPAN);

		return target_month = sdf.format(c.getTime());
	}

	/**
	 * 取得対象期間の日時
	 */
	public Date getTargetDate() {
        return targetDate;
	}
}
