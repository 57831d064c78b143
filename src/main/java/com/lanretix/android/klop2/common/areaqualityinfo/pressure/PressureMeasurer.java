/*
 * Collects barometer readings into a growing, time-stamped list while the sensor listener is
 * registered. On request it picks the reading nearest a given GPS time and scores how well a
 * straight line fits the readings leading up to it. start registers the first pressure sensor at a
 * 200 ms period and stop unregisters it; the anonymous listener appends each event with its clock
 * time and its time since the list's first entry. getPressureData finds the nearest sample, walks
 * back in 200 ms steps gathering up to ten distinct samples, fits pressure against elapsed time by
 * least squares and reports the root mean square of the residuals as the trend. It returns null
 * until at least one reading has arrived.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanretix.android.klop2.common.areaqualityinfo.data.PressureData;
import com.lanretix.android.klop2.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 気圧情報を取得する
 */
public class PressureMeasurer {
    private static final String TAG = "PressureMeasurer";
    /**
     * Used twice: as the sensor sampling period, converted to microseconds for registerListener,
     * and as the millisecond step getPressureData subtracts when walking back through samples.
     */
    public static final int PRESSURE_EXTRACT_INTERVAL = 200; // 気圧計の取得頻度：200ミリ秒
    /**
     * Below this count, calculationRegressionTrend adds 90 to the score.
     */
    private static final int PRESSURE_SAMPLE_MIN = 5; // 気圧のデータ個数(最小値)
    /**
     * Caps how many samples the backward walk in getPressureData collects.
     */
    private static final int PRESSURE_SAMPLE_MAX = 10;   // 気圧のデータ個数(最大値)

    private final SensorManager mSensorManager;
    private final SensorEventListener mPressureListener;
    /**
     * Holds every reading since construction in arrival order. The listener appends and
     * getPressureData reads. Nothing here removes entries, so a stop followed by a start keeps
     * appending, and elapsedTime stays measured from the very first reading.
     */
    final private List<PressureTimeData> mPressureTimeDataList;

    public PressureMeasurer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mPressureTimeDataList = new ArrayList<>();

        mPressureListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                PressureTimeData pressureTimeData = new PressureTimeData();
                // The stamp comes from the system clock in epoch milliseconds at delivery, not
                // from event.timestamp, and getPressureData compares these stamps directly with
                // gpsTime.
                pressureTimeData.time = Calendar.getInstance().getTimeInMillis(); // 現在時刻
                pressureTimeData.pressure = event.values[0];   // 気圧(hPa)
                Log.d(TAG, "onSensorChanged(): 時刻 = " + pressureTimeData.time + " 気圧 = " + pressureTimeData.pressure + "hPa");
                // The first reading is the origin of the elapsed-time axis; readings at 1000, 1200
                // and 1400 ms get elapsedTime 0, 200 and 400.
                if (mPressureTimeDataList.size() == 0) {
                    pressureTimeData.elapsedTime = 0;
                } else {
                    pressureTimeData.elapsedTime = pressureTimeData.time - mPressureTimeDataList.get(0).time; // 現在時刻から最初の気圧計の取得した時間
                }

                mPressureTimeDataList.add(pressureTimeData);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
    }

    /**
     * 気圧情報の取得開始
     */
    public void start() {
        Log.d(TAG, "start(): 気圧情報取得開始");

        // With no pressure sensor nothing is registered and the list stays empty, so
        // getPressureData keeps returning null.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);

        if (sensors.isEmpty()) {
            Log.d(TAG, "start(): No sensor found");
            return;
        }

        // The last argument is a sampling period in microseconds, so 200 * 1000 asks for about one
        // event every 200 ms; the platform treats it as a hint.
        mSensorManager.registerListener(mPressureListener, sensors.get(0), PRESSURE_EXTRACT_INTERVAL * 1000);
    }

    /**
     * 気圧情報の取得終了
     */
    public void stop() {
        Log.d(TAG, "stop(): 気圧情報取得終了");
        if (mPressureListener != null) {
            mSensorManager.unregisterListener(mPressureListener);
        }
    }

    /**
     * GPS時刻に近い気圧の値と回帰分析した結果を取得
     *
     * @param gpsTime : GPS時刻
     * @return PressureData : GPS時刻に近い気圧の値と回帰分析した結果
     */
    public PressureData getPressureData(long gpsTime) {
        Log.d(TAG, "getPressureData(): gpsTime = " + gpsTime);
        if (mPressureTimeDataList == null || mPressureTimeDataList.isEmpty()) {
            Log.d(TAG, "getPressureData(): mPressureTimeDataList empty");
            return null;
        }

        // getNearGpsTimePosition returns -1 only for an empty list, which the check above already
        // excludes.
        final int pos = getNearGpsTimePosition(gpsTime);
        if (pos == -1) {
            Log.d(TAG, "getPressureData(): invalid position");
            return null;
        }

        PressureData ret = new PressureData();
        ret.pressure = mPressureTimeDataList.get(pos).pressure; // GPS時刻に近い気圧の値をコピー

        // Each step of the backward walk moves the target time 200 ms earlier and takes whichever
        // stored sample is nearest to it. The walk stops at ten samples, or when the nearest
        // sample has the same time as the one just added, which happens once the target passes the
        // oldest reading. Example: readings at 0, 200, ..., 1000 ms and gpsTime 1010 give 1000,
        // 800, 600, 400, 200 and 0; target -200 then maps to 0 again, so six samples remain,
        // newest first.
        long time = mPressureTimeDataList.get(pos).time;
        int position = pos;
        List<PressureTimeData> pressureTimeDataArray = new ArrayList<>(); // 最大10個を使う、プールしている個数が10未満の場合は、プールしている分だけ使う
        while (pressureTimeDataArray.size() < PRESSURE_SAMPLE_MAX && position != -1) {
            PressureTimeData pressureTimeData = mPressureTimeDataList.get(position);
            if (pressureTimeDataArray.size() == 0 || pressureTimeDataArray.get(pressureTimeDataArray.size() - 1).time != pressureTimeData.time) {
                pressureTimeDataArray.add(pressureTimeData);
            } else {
                break;
            }
            time -= PRESSURE_EXTRACT_INTERVAL;
            position = getNearGpsTimePosition(time);
        }

        // Newest-first order is harmless here because the fit uses only sums over the samples.
        PressureTimeData[] pressureTimeDataForRegression = pressureTimeDataArray.toArray(new PressureTimeData[0]);
        ret.trend = calculationRegressionTrend(pressureTimeDataForRegression); // 回帰分析結果

        Log.d(TAG, "getPressureData(): pos = " + position + ", pressure = " + ret.pressure + ", pressureTrend = " + ret.trend);
        return ret;
    }

    /**
     * GPS時刻に近い気圧の位置を取得する
     *
     * @param gpsTime GPS時刻
     * @return 最も近い気圧データの位置、データがない場合は-1
     */
    private int getNearGpsTimePosition(long gpsTime) {
        // A linear scan over the whole list. The strict less-than keeps the earliest index on
        // ties: samples at 1000 and 1200 with gpsTime 1100 give the one at 1000. An empty list
        // leaves -1.
        int ret = -1;
        long poor = Long.MAX_VALUE; // 最小値を見つける場合、長整数の最大値

        for (int i = 0; i < mPressureTimeDataList.size(); i++) { // 一番古い気圧計の値からGPS時刻との小差値を計算する、小差値の最小値を見つけ出す
            long difGap = Math.abs(mPressureTimeDataList.get(i).time - gpsTime);    // 小差値
            if (difGap < poor) {    // 最小値を更新する場合
                poor = difGap;
                ret = i;    // 更新した最小値で取得した位置
            }
        }

        Log.d(TAG, "getNearGpsTimePosition(): " + ret);
        return ret;
    }

    /**
     * 単回回帰分析-傾向値計算
     *
     * @param arrayPpressureTimeData : 気圧の計算配列
     * @return double
     */
    private double calculationRegressionTrend(PressureTimeData[] arrayPpressureTimeData) {
        // Fits pressure = a * elapsedTime + b by ordinary least squares from running sums, then
        // scores the fit by the root mean square of the residuals; the slope itself is not
        // returned. Two or fewer samples give the fixed value 90.
        int sampleCount = arrayPpressureTimeData.length;
        Log.d(TAG, "calculationRegressionTrend(): sampleCount = " + sampleCount);
        if (sampleCount <= 2) {
            Log.d(TAG, "calculationRegressionTrend(): Small number of data.");
            return 90; // 不十分数の時、90を返す
        }

        double YseriesSum = 0.0;
        double elapsedTimeSum = 0.0;
        double pressureSum = 0.0;
        double pressureElapsedTimeSum = 0.0;
        double elapsedtimeSquareed = 0.0;
        double N = 0.0;

        for (int i = 0; i < sampleCount; ++i) {
            N += 1;
            elapsedTimeSum += arrayPpressureTimeData[i].elapsedTime; // 経過時間の総和
            pressureSum += arrayPpressureTimeData[i].pressure; // 気圧の総和
            // calcMUL and calcDIV go through BigDecimal built from each double's decimal string
            // and round results to 12 places away from zero.
            double elapsedTimeSquare = calcMUL(arrayPpressureTimeData[i].elapsedTime, arrayPpressureTimeData[i].elapsedTime); // 経過時間の二乗を計算
            elapsedtimeSquareed += elapsedTimeSquare; // 経過時間の二乗の総和
            double pressureElapsedTime = calcMUL(arrayPpressureTimeData[i].elapsedTime, arrayPpressureTimeData[i].pressure); // 経過時間 * 気圧
            pressureElapsedTimeSum += pressureElapsedTime; // 経過時間 * 気圧の総和
        }

        /**
         * 傾き = (経過時間 * 気圧の総和 - 経過時間の総和 * 気圧の総和 / N)
         *      / (経過時間の二乗の総和 - 経過時間の総和 * 経過時間の総和 / N)
         */
        double a = calcDIV(pressureElapsedTimeSum - calcDIV(elapsedTimeSum * pressureSum, N), elapsedtimeSquareed - calcDIV(elapsedTimeSum * elapsedTimeSum, N)); // 傾向を計算
        // With the slope a from the line above, pressureSum - a * elapsedTimeSum is N times the
        // intercept, which the next step divides by N.
        YseriesSum = pressureSum - a * elapsedTimeSum;

        /**
         * 切片 = (気圧の総和 - 傾き * 経過時間の総和) / N
         * 傾き * 経過時間 + 切片 - 気圧 = 誤差
         */
        double b = calcDIV(YseriesSum, N); // 切片を計算

        // Each residual is fitted minus measured; its sign does not matter because
        // pressureDispersion squares it.
        double errorArray[] = new double[sampleCount];
        for (int i = 0; i < sampleCount; ++i) {
            errorArray[i] = a * arrayPpressureTimeData[i].elapsedTime + b - arrayPpressureTimeData[i].pressure; // 誤差を計算
        }

        double ret = pressureDispersion(sampleCount, errorArray); // 分散を計算

        // 集計した対象の気圧のデータ個数が最小値に不足の場合、分散値に90を加算する
        if (sampleCount < PRESSURE_SAMPLE_MIN) {
            // With 3 or 4 samples the score is therefore at least 90, and a residual RMS of 10 or
            // more becomes negative infinity. Four samples with RMS 0.4 give 90.4; RMS 12 gives
            // 102, which becomes negative infinity.
            ret = ret + 90;
            if (ret >= 100) {
                ret = Double.NEGATIVE_INFINITY;
            }
        }

        Log.d(TAG, "calculationRegressionTrend(): ret after = " + ret);
        return ret;
    }

    /**
     * 分散を計算する
     *
     * @param sampleCount データ個数
     * @param errorArray 誤差の配列
     * @return 誤差の二乗平均平方根
     */
    private double pressureDispersion(int sampleCount, double[] errorArray) {
        double errorSquareSum = 0.0;
        // The caller returns early for two or fewer samples, so this guard is never taken when
        // called from calculationRegressionTrend.
        if (sampleCount <= 2) {
            Log.d(TAG, "pressureDispersion(): Small number of data.");
            return 0.0;
        }

        for (int i = 0; i < sampleCount; ++i) {
            errorSquareSum += Math.pow(errorArray[i], 2); // 誤差の二乗の総和を計算
        }
        // Takes the mean of the squared residuals, then its square root; residuals 1, -1, 1, -1
        // give 4 / 4 = 1, whose root is 1.
        double ret = errorSquareSum / sampleCount; // 平均値からルートする
        ret = Math.sqrt(ret);

        return ret;
    }

    /**
     * 乗法演算
     *
     * @param Val1 被乗数
     * @param Val2 乗数
     * @return 乗算結果
     */
    private double calcMUL(double Val1, double Val2) {
        // A float pressure widened to double keeps the float's binary error, so its string can
        // carry more digits than the sensor value appeared to have.
        BigDecimal b1 = new BigDecimal(Double.toString(Val1));
        BigDecimal b2 = new BigDecimal(Double.toString(Val2));
        BigDecimal multiply = b1.multiply(b2);
        // Keeps 12 decimals and rounds any longer product away from zero: 0.0000001 * 0.0000001 =
        // 1E-14 becomes 0.000000000001.
        multiply = multiply.setScale(12, BigDecimal.ROUND_UP);
        // Converts back through the string form, so the result is the double nearest the rounded
        // decimal.
        return Double.parseDouble(multiply.toString());
    }

    /**
     * 割り算
     *
     * @param Val1 割られる数
     * @param Val2 割る数
     * @return 除算結果
     */
    private double calcDIV(double Val1, double Val2) {
        try {
            BigDecimal b1 = new BigDecimal(Double.toString(Val1));
            BigDecimal b2 = new BigDecimal(Double.toString(Val2));
            // The quotient is rounded to 12 decimals away from zero, so 1 / 3 gives
            // 0.333333333334. A zero divisor throws ArithmeticException, and a NaN or infinite
            // argument cannot be parsed by BigDecimal; both are caught below and yield 0.0.
            BigDecimal BigValue = b1.divide(b2, 12, BigDecimal.ROUND_UP);
            return Double.parseDouble(BigValue.toString());
        } catch (Exception e) {
            Log.e(TAG, "calcDIV(): Exception in calcDIV(double, double).", e);
            return 0.0;
        }
    }
}
